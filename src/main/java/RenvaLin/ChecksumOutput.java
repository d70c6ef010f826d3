/*
 * Sink that takes byte ranges through write and reports a checksum as a long.
 */
package RenvaLin;

interface ChecksumOutput {
   void write(byte[] buffer, int offset, int length);

   long getChecksum();
}
