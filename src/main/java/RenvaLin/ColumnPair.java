/*
 * Pairs two column descriptions with an int of flags; hasFlag is true when the masked bits form a
 * positive value.
 */
package RenvaLin;

class ColumnPair
{
  public ColumnInfo first;
  public ColumnInfo   second;
  public int flags;

  public ColumnPair( ColumnInfo first, ColumnInfo second, int flags )
  {
    this.first = first;
    this.second = second;
    this.flags = flags;
  }

  public boolean hasFlag( int flag )
  {
    return ( flags & flag ) > 0;
  }
}
