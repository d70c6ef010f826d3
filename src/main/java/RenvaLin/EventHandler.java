package RenvaLin;

/** Receives the events a TextEngine reads from its text. */
public interface EventHandler {
  void handleTaggedValue(String value, String tag, int severity, String context);

  void handleParameter(String name, String type, String direction);

  void handleReset();

  void handleFunction(String value, String functionName, int type, String functionCategory);

  void handleMessage(int eventId, String message);

  void handleAlias(String alias, String value);

  void handleAttribute(String attrName, String attrValue, String tableName, String desc);

  void handleInParams(String value, String tag, String inParams);

  void handleCommand(String name, String command, String desc);

  void handleSql(String sql);

  void handleStep(String step, String options, String msg, String endpoint);

  void handleSummary(int step, String options, int isCustomFields, String aliasSummary, String columnSummary, String options2, String endpoint, int isGrouped);
}
