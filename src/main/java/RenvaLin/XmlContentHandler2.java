package RenvaLin;

/**
 * Response handler that passes the parsed content on to a table writer.
 *
 */
public class XmlContentHandler2 extends AbstractExporter implements ResponseHandler {
   
   /**
    * The writer to convert XML into tabular data.
    */
   public XmlTableWriter writer;

   /**
    * Creates a content handler.
    */
   public XmlContentHandler2() {
   }

   /**
    * Creates a content handler for the given connection.
    *
    * @param conn the connection.
    * @throws ProviderException if an error occurs.
    */
   public XmlContentHandler2(Connection2 conn) throws ProviderException {
     super(conn);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeText(String text) {
      this.writer.addText(text);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void initialize(Connection2 conn) throws ProviderException {
      // The writer exists only after initialize. writeText, writeChars, writeObject, start and
      // handle depend on it.
      this.writer = new XmlTableWriter(conn);
      this.loadOpSettings(conn);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeObject(Object value) {
      // Values that are not ResponseHandler instances, including null, are ignored.
      if( value != null && value instanceof ResponseHandler) {
         this.writer.addHandler((ResponseHandler)value);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void start() throws ProviderException {
      // The sub-repeat elements are appended on every call, so calling start twice adds them
      // twice.
      super.repeatElementXpaths.addAll(super.subRepeatElements);
      this.writer.setAggregateNames(super.aggregateNames);
      this.writer.setElementNames(super.elementNames);
      // Exactly one xpath goes through the single setter. Zero or several go through the list
      // setter.
      if(super.repeatElementXpaths.size() == 1) {
         this.writer.setRepeatElementXpath(super.repeatElementXpaths.get(0));
      }else {
         this.writer.setRepeatElementXpaths(super.repeatElementXpaths);
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void writeChars(char[] chars, int offset, int length) throws Exception {
      // Only the given range of chars is turned into text.
      this.writer.addCharacters((new String(chars, offset, length)));
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void finish() throws ProviderException {
      // finish is allowed before initialize; with no writer it does nothing.
      if(this.writer != null) {
         this.writer.flush();
      }
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void enterScope(Connection2 conn) throws ProviderException {
      super.depth += 1;
      conn.beginScope();
   }

   /**
    * Gives a record of an enclosing reader to the handlers of this handler's writer.
    */
   @Override
   public void handle(Connection2 conn) throws ProviderException {
      this.writer.handle(conn);
   }
}
