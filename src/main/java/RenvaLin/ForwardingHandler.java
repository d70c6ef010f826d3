package RenvaLin;

/**
 * Default implementation of EventHandler that forwards all calls to the
 * EventListener interface.
 */
public class ForwardingHandler implements EventHandler {
  private TextEngine engine = null;
  private EventListener listener = null;

  
  /**
   * Instantiates a new forwarding handler with no listener; the source to read
   * is the ForwardingHandler object itself. 
   */
  public ForwardingHandler() {
    this(null);
  }

  /**
   * Instantiates a new forwarding handler for the listener 
   * implementation of the EventListener interface. The source to read
   * is the ForwardingHandler object itself. 
   *
   * @param listener The listener implementation.
   */
  public ForwardingHandler(EventListener listener) {
    this(listener, null);
  }

  /**
   * Instantiates a new forwarding handler for the listener 
   * implementation of the EventListener interface, and source to read.
   *
   * @param listener The listener implementation.
   * @param eventSource The source to read; when null, this handler itself.
   */
  public ForwardingHandler(EventListener listener, Object eventSource) {
    this.listener = listener;
    try {
      // The engine reports to this handler, which forwards each event to the listener.
      engine = new TextEngine(this, eventSource == null ? this : eventSource);
      // Events are suppressed while the initial settings are applied, so no listener hears them.
      engine.suppressEvents = true;
      engine.setActive(false);
      engine.setMode(0);
      engine.setText("");
      engine.setLevel(0);
      engine.setPrefix("");
    } catch (DecodeException e) {}
    // Events are re-enabled whether or not setup failed.
    engine.suppressEvents = false;
  }

  
  /**
   * Passes the string to the engine and returns the engine's result.
   *
   * @param source The input to process.
   * @return The processed string.
   */
  public String readString(String source) {
    try {
      return engine.process(source);
    } catch (DecodeException de) {
      // Rethrown as EngineException, which callers need not declare.
      throw new EngineException(de);
    }
  }
  
  

  // EventHandler implementation
  
  @Override
  public void handleTaggedValue(String value, String tag, int severity, String context) {
    // Each handler does nothing when there is no listener.
    if (listener != null)
      listener.onTaggedValue(value, tag, severity, context);
  }

  @Override
  public void handleParameter(String name, String type, String direction) {
    if (listener != null)
      listener.onParameter(name, type, direction);
  }

  @Override
  public void handleReset() {
    if (listener != null)
      listener.onReset();
  }

  @Override
  public void handleFunction(String value, String functionName, int type, String functionCategory) {
    if (listener != null)
      listener.onFunction(value, functionName, type, functionCategory);
  }

  @Override
  public void handleMessage(int eventId, String message) {
    if (listener != null)
      listener.onMessage(eventId, message);
  }

  @Override
  public void handleAlias(String alias, String value) {
    if (listener != null)
      listener.onAlias(alias, value);
  }

  @Override
  public void handleAttribute(String attrName, String attrValue, String tableName, String desc) {
    if (listener != null)
      listener.onAttribute(attrName, attrValue, tableName, desc);
  }

  @Override
  public void handleInParams(String value, String tag, String inParams) {
    if (listener != null)
      listener.onInParams(value, tag, inParams);
  }

  @Override
  public void handleCommand(String name, String command, String desc) {
    if (listener != null)
      listener.onCommand(name, command, desc);
  }

  @Override
  public void handleSql(String sql) {
    if (listener != null)
      listener.onSql(sql);
  }

  @Override
  public void handleStep(String step, String options, String msg, String endpoint) {
    if (listener != null)
      listener.onStep(step, options, msg, endpoint);
  }

  @Override
  public void handleSummary(int step, String options, int isCustomFields, String aliasSummary, String columnSummary, String options2, String endpoint, int isGrouped) {
    if (listener != null)
      listener.onSummary(step, options, isCustomFields, aliasSummary, columnSummary, options2, endpoint, isGrouped);
  }
  
}
