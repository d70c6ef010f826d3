package RenvaLin;

/** One saved hash state of a DigestState: the chaining words and the number of bytes hashed. */
class StateSlot {
  public int[] words = new int[8];
  public long count;
}
