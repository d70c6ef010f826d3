/*
 * Client object that owns an As4Config, fills it with default settings at construction, and relays
 * property callbacks to an optional As4Listener. The config receives this client as its writer,
 * and as owner either the given owner or the client itself. Setting lookups go through the config.
 * Every put call is forwarded unchanged when a listener is present and dropped otherwise.
 */
package RenvaLin;

public class As4Client implements PropertyWriter {
   private As4Config config;
   private As4Listener listener;

   public As4Client() {
      this(null);
   }

   public As4Client(As4Listener listener) {
      this(listener, null);
   }

   public As4Client(As4Listener listener, Object owner) {
      this.config = null;
      this.listener = null;
      this.listener = listener;

      try {
         this.config = new As4Config(this, owner == null ? this : owner);
         // The initializing flag is raised while the defaults are assigned and lowered afterwards,
         // even if a setter throws.
         this.config.initializing = true;
         this.config.setConnected(false);
         this.config.setAgreementRef("");
         this.config.setConversationId("");
         this.config.setMessageId("");
         this.config.setEncryptionAlgorithm("AES128GCM");
         this.config.setToId("");
         this.config.setFromId("");
         this.config.setRefToMessageId("");
         this.config.setTimeout(0);
         this.config.setLocalPort(0);
         this.config.setProfile("");
         this.config.setUrl("");
         this.config.setService("http://docs.oasis-open.org/ebxml-msg/as4/200902/service");
         this.config.setAction("http://docs.oasis-open.org/ebxml-msg/as4/200902/action");
         this.config.setServiceType("");
         this.config.setSignatureAlgorithm("sha-256");
      } catch (CompressionException e) {
         ;
      }

      this.config.initializing = false;
   }

   public String getSetting(String setting) {
      try {
         // A CompressionException from the lookup is rethrown unchecked as As4RuntimeException, so
         // callers need no throws clause.
         return this.config.applySetting(setting);
      } catch (CompressionException e) {
         throw new As4RuntimeException(e);
      }
   }

   @Override
   public void putInt(int code, String value) {
      // With no listener, this and the other put methods do nothing.
      if (this.listener != null) {
         this.listener.putInt(code, value);
      }

   }

   @Override
   public void putString(String name, String value) {
      if (this.listener != null) {
         this.listener.putString(name, value);
      }

   }

   @Override
   public void putTriple(String first, String second, String third, String fourth) {
      if (this.listener != null) {
         this.listener.putTriple(first, second, third, fourth);
      }

   }

   @Override
   public void putBytes(String first, String second, String third, byte[] data) {
      if (this.listener != null) {
         this.listener.putBytes(first, second, third, data);
      }

   }

   @Override
   public void putArrays(String first, String[] names, String second, boolean[] flags) {
      if (this.listener != null) {
         this.listener.putArrays(first, names, second, flags);
      }

   }
}
