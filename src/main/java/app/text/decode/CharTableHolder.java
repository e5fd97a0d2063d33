/*
 * Builds a TableDecoder on the first getTable call and reuses it; synchronized so concurrent first
 * calls share one.
 */
package app.text.decode;

class CharTableHolder
{
  private final char[] table;
  private TableDecoder cached;
  
  CharTableHolder(char[] table)
  {
    this.table = table;
  }
  
  public synchronized TableDecoder getTable()
  {
    if (this.cached == null) {
      this.cached = new TableDecoder(this.table);
    }
    return this.cached;
  }
}
