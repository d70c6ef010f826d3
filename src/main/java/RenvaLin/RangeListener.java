/*
 * Callback interface that receives a start and an end position as longs.
 */
package RenvaLin;

public abstract interface RangeListener
{
  public abstract void onRange(long start, long end);
}
