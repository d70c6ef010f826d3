/*
 * Holds per-operation state around a Codec: a padding choice, an integer state, a closed flag and
 * a running counter. The padding flag is read only when a codec is built, so setPadding must come
 * before initCodec or setCodec. One of those two must run before update, process, processAad or
 * getOutput, which all forward to the codec.
 */
package RenvaLin;

class CipherState {
   private boolean closed = false;
   private long counter = 0L;
   public Codec codec;
   private int state;
   private boolean paddingEnabled = true;

   public void setPadding(boolean padding) {
      this.paddingEnabled = padding;
   }

   public void initCodec(int mode) throws Exception {
      this.codec = Codec.create(mode, this.paddingEnabled);
   }

   public void setCodec(Codec templateCodec) throws Exception {
      this.codec = templateCodec.copy(this.paddingEnabled);
   }

   public int getState() {
      return this.state;
   }

   public void setState(int state) {
      this.state = state;
   }

   public void reset() {
      // Marks the state closed and restarts counting; the codec and padding flag are left as they
      // are.
      this.closed = true;
      this.counter = 0L;
   }

   public boolean isClosed() {
      return this.closed;
   }

   public long nextCounter() {
      // Post-increment returns the current value, so a fresh or reset state yields 0, then 1, 2
      // and so on.
      return this.counter++;
   }

   public void update(byte[] data) throws KeyException {
      this.codec.update(data);
   }

   public void process(byte[] input, byte[] output) throws KeyException {
      this.codec.process(input, output);
   }

   public void processAad(byte[] data) {
      this.codec.updateAad(data);
   }

   public byte[] getOutput() {
      return this.codec.getResult();
   }
}
