/*
 * Client component named "AS4Client" that serves configuration attributes and relays parser events
 * to its owner. handleAttribute treats each recognised name either as a query, returning the
 * current value as text, or as a set; unknown names go to the superclass. Setting ResponseFile
 * opens the file and takes the headers from ResponseHeaders or else from the file's leading lines.
 * It then applies those headers, hands the stream over as the response stream and runs
 * loadResponse. Event callbacks reach the owner only when the owner implements As4Listener.
 */
package RenvaLin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AS4ClientAdapter extends ClientComponent {
   /**
    * Owner cast to the listener type, or null when the owner does not implement it; every
    * forwarding callback checks for null first.
    */
   private As4Listener listener = null;
   private String postToFile = null;
   /**
    * Reported as "True" or "False" when queried.
    */
   private boolean includeHeaders = true;
   /**
    * Filled by loadResponse from the parsed response; this class only answers queries for it.
    */
   private String messageHeaders = null;
   private String responseFile = null;
   /**
    * Raw header block with CRLF line ends, either set directly or collected from the head of the
    * response file.
    */
   private String responseHeaders = null;

   public AS4ClientAdapter(Object owner, Object context) {
      super("AS4Client", owner, context);
      if (owner instanceof As4Listener) {
         this.listener = (As4Listener)owner;
      }

   }

   @Override
   protected DataCursor openCursor(XmlPushParser writer, CursorOptions options, int offset, int count) {
      // Keeps the opened cursor in the inherited cursor field before returning it.
      this.cursor = super.openCursor(writer, options, offset, count);
      return this.cursor;
   }

   /**
    * Runs the response steps in sequence: prepare, read, process the read data, and only then
    * capture the message headers from the result.
    */
   private void loadResponse() {
      this.prepareResponse();
      this.readResponse();
      this.processResponse(this.getResponseData());
      this.messageHeaders = this.getMessageHeaders();
   }

   @Override
   protected String handleAttribute(OptionSet option) throws CompressionException {
      if (option.is("AuthScheme")) {
         if (option.isQuery()) {
            return this.getAuthScheme() + "";
         }

         this.setAuthScheme(option.getInt());
      } else if (option.is("User")) {
         if (option.isQuery()) {
            return this.getUser() + "";
         }

         this.setUser(option.getValue());
      } else if (option.is("Password")) {
         if (option.isQuery()) {
            return this.getPassword() + "";
         }

         this.setPassword(option.getValue());
      } else if (option.is("PostToFile")) {
         if (option.isQuery()) {
            return this.postToFile;
         }

         this.postToFile = option.getValue();
      } else if (option.is("IncludeHeaders")) {
         if (option.isQuery()) {
            return this.includeHeaders ? "True" : "False";
         }

         this.includeHeaders = option.getBoolean();
      } else {
         // MessageHeaders has only a query form here; its value comes from loadResponse.
         if (option.is("MessageHeaders") && option.isQuery()) {
            return this.messageHeaders;
         }

         if (option.is("ResponseHeaders")) {
            if (option.isQuery()) {
               return this.responseHeaders;
            }

            // Setting ResponseHeaders before ResponseFile keeps the file from being scanned for
            // headers.
            this.responseHeaders = option.getValue();
            return "";
         }

         if (!option.is("ResponseFile")) {
            return super.handleAttribute(option);
         }

         if (option.isQuery()) {
            return this.responseFile;
         }

         InputStream stream = null;
         // The path is stored before the file is opened, so a later ResponseFile query returns it
         // even if opening fails.
         this.responseFile = option.getValue();

         try {
            stream = new FileInputStream(this.responseFile);
            // without explicit headers, read them from the start of the file up to the first empty line
            if (StringUtil2.isEmpty(this.responseHeaders)) {
               this.responseHeaders = "";

               // Example: a file whose first lines are "A: 1", "B: 2" and an empty line yields "A:
               // 1\r\nB: 2\r\n". The loop also stops once no bytes remain.
               do {
                  String line = this.readLine(stream);
                  if (line.length() <= 0) {
                     break;
                  }

                  this.responseHeaders = this.responseHeaders + line;
                  this.responseHeaders = this.responseHeaders + "\r\n";
               } while(stream.available() > 0);
            }

            this.applyResponseHeaders(this.responseHeaders);
            // When the headers came from the file, the stream now sits just after the empty line,
            // so the response is read from there.
            this.responseStream = stream;
            this.loadResponse();
         } catch (Exception e) {
            // Any failure, such as a missing file or an error while loading, is rethrown wrapped
            // in CompressionException.
            throw new CompressionException(e);
         } finally {
            // The stream is closed after loadResponse whether it succeeded or not, so the response
            // has to be consumed inside loadResponse; close errors are ignored.
            if (stream != null) {
               try {
                  stream.close();
               } catch (IOException e) {
               }
            }

         }
      }

      return "";
   }

   @Override
   protected void onStart() {
      super.onStart();
   }

   @Override
   protected void onStop() {
      super.onStop();
   }

   @Override
   public void onTextAttribute(String name, String value) {
      // The superclass sees the attribute first, then the listener.
      super.onTextAttribute(name, value);
      if (this.listener != null) {
         this.listener.onTextAttribute(name, value);
      }

   }

   @Override
   public void onRecord(String name, String type, String id, String value) {
      if (this.listener != null) {
         this.listener.onRecord(name, type, id, value);
      }

      super.onRecord(name, type, id, value);
   }

   @Override
   public void onBinaryRecord(String name, String type, String id, byte[] data) {
      if (this.listener != null) {
         this.listener.onBinaryRecord(name, type, id, data);
      }

      super.onBinaryRecord(name, type, id, data);
   }

   @Override
   public void onWarning(int code, String message) {
      // From here on, events go only to the listener; without one they are dropped.
      if (this.listener != null) {
         this.listener.onWarning(code, message);
      }

   }

   @Override
   public void onInfo(int code, String message) {
      if (this.listener != null) {
         this.listener.onInfo(code, message);
      }

   }

   @Override
   public void onProgress(int percent) {
      if (this.listener != null) {
         this.listener.onProgress(percent);
      }

   }

   @Override
   public void onError(int code, String message) {
      if (this.listener != null) {
         this.listener.onError(code, message);
      }

   }

   @Override
   public void onAttribute(String name, String value) {
      if (this.listener != null) {
         this.listener.onAttribute(name, value);
      }

   }

   @Override
   public void onFieldDetail(String name, String type, String value, String format, String description, boolean required) {
      if (this.listener != null) {
         this.listener.onFieldDetail(name, type, value, format, description, required);
      }

   }

   @Override
   public void onStatus(int status) {
      if (this.listener != null) {
         this.listener.onStatus(status);
      }

   }

   @Override
   public void onChunk(int index, long offset, int length, byte[] data) {
      if (this.listener != null) {
         this.listener.onChunk(index, offset, length, data);
      }

   }

   @Override
   public void onArrayRecord(String name, String[] values, String type, boolean[] flags) {
      if (this.listener != null) {
         this.listener.onArrayRecord(name, values, type, flags);
      }

   }
}
