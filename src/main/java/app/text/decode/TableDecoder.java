/*
 * Maps each byte to one char using a table for the upper half, and keeps the mapping as a
 * char-sorted entry list.
 */
package app.text.decode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/* 8-bit decoder: bytes 0..127 map to themselves, bytes 128..255 are looked up in the table */
class TableDecoder implements ByteDecoder {
  private final char[] table;
  private final List sortedEntries;
  
  public TableDecoder(char[] table) {
    this.table = ((char[])table.clone());
    
    List entries = new ArrayList(this.table.length);
    for (int i = 0, code = 127; i < this.table.length; i++)
    {
      // Starting at 127, entries get codes -128 (0x80) for table[0] through -1 (0xFF) for
      // table[127].
      code = (byte)++code;
      entries.add(new CharMapEntry((byte) code, this.table[i]));
    }
    Collections.sort(entries);
    this.sortedEntries = Collections.unmodifiableList(entries);
  }
  
  public char lookupChar(byte codePoint)
  {
    // Negative bytes index the table: -128 gives 0, -1 gives 127.
    return codePoint >= 0 ? (char)codePoint : this.table[(codePoint + 128)];
  }
  
  public String decode2(byte[] data)
  {
    char[] charValue = new char[data.length];
    for (int i = 0; i < data.length; i++) {
      charValue[i] = lookupChar(data[i]);
    }
    return new String(charValue);
  }
}
