package RenvaLin;

/** The events of a ForwardingHandler, as a user of it implements them. */
public interface EventListener {
  void onTaggedValue(String value, String tag, int severity, String context);

  void onParameter(String name, String type, String direction);

  void onReset();

  void onFunction(String value, String functionName, int type, String functionCategory);

  void onMessage(int eventId, String message);

  void onAlias(String alias, String value);

  void onAttribute(String attrName, String attrValue, String tableName, String desc);

  void onInParams(String value, String tag, String inParams);

  void onCommand(String name, String command, String desc);

  void onSql(String sql);

  void onStep(String step, String options, String msg, String endpoint);

  void onSummary(int step, String options, int isCustomFields, String aliasSummary, String columnSummary, String options2, String endpoint, int isGrouped);
}
