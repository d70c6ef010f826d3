/*
 * Holds a 64-byte key, a buffer with offset and length, and a fixed count of slots that are all
 * filled at construction.
 */
package RenvaLin;

class DigestState{
  public byte[] buffer = null;
  public byte[] key = new byte[64];
  public int offset = 0;
  public int length = 0;
  public StateSlot[] slots;

  public DigestState( int num ){
    slots = new StateSlot[num];
    for( int ii=0; ii<num; ii++ ){
      slots[ii] = new StateSlot();
    }
  }
}
