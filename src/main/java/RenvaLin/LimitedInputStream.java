/*
 * Input stream over a source that first skips a number of bytes and then yields at most a limit of
 * bytes, where -1 means no limit.
 */
package RenvaLin;

import java.io.IOException;
import java.io.InputStream;

class LimitedInputStream extends InputStream {
   private InputStream source;
   private long remaining;
   private IOException skipError = null;
   private boolean closeSource = true;

   LimitedInputStream(InputStream source, long skip, long limit, boolean closeSource) {
      this.source = source;

      try {
         long skipped = 0L;
         while (skipped < skip) {
            long n = source.skip(skip - skipped);
            // skip may return 0 before the end, so reading one byte tells a stall from the end of
            // the stream; that byte counts as skipped.
            if (n <= 0L) {
               if (source.read() == -1) {
                  break;
               }
               n = 1L;
            }
            skipped += n;
         }
         if (skipped != skip) {
            // Too few bytes to skip, or an IOException while skipping, is kept and thrown from
            // every read.
            this.skipError = new IOException();
         }
      } catch (IOException e) {
         this.skipError = e;
      }

      this.remaining = limit;
      this.closeSource = closeSource;
   }

   @Override
   public int read() throws IOException {
      if (this.skipError != null) {
         throw this.skipError;
      } else if (this.remaining == -1L) {
         return this.source.read();
      } else if (this.remaining > 0L) {
         // Example: a limit of 2 returns two source bytes, then -1 on each later call.
         --this.remaining;
         return this.source.read();
      } else {
         return -1;
      }
   }

   @Override
   public void close() throws IOException {
      if (this.closeSource) {
         this.source.close();
      }

   }
}
