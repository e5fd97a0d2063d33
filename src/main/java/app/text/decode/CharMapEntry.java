/*
 * Immutable pair of a byte code and its decoded char, ordered by char alone while equality needs
 * both fields.
 */
package app.text.decode;

final class CharMapEntry implements Comparable
{
  public final byte code;
  public final char ch;
  
  CharMapEntry(byte code, char ch)
  {
    this.code = code;
    this.ch = ch;
  }
  
  public int compareChars(CharMapEntry entry)
  {
    // Subtracting two chars cannot overflow because both lie in 0..65535, so the sign gives the
    // order.
    return this.ch - entry.ch;
  }
  
  public int compareTo(Object o)
  {
    return compareChars((CharMapEntry)o);
  }
  
  public boolean equals(Object o)
  {
    return ((o instanceof CharMapEntry)) && (((CharMapEntry)o).ch == this.ch) && (((CharMapEntry)o).code == this.code);
  }
  
  public int hashCode()
  {
    return this.ch;
  }
  
  public String toString()
  {
    return "0x" + Integer.toHexString(this.ch & 0xFFFF) + "->0x" + Integer.toHexString(this.code & 0xFF);
  }
}
