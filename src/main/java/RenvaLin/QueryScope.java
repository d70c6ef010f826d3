package RenvaLin;

import java.util.Hashtable;

/**
 * The scope a statement runs in (the ScriptContext of a query): the prepared statement and its
 * parameter values, the options it runs with, the variables (@name values) it sees, the scope of the
 * query around it (a subquery's parent) and the table it is working on (the frame). Values set for a
 * qualified name (setValue) stand for those names when the statement is evaluated.
 */
public class QueryScope implements ScriptContext {
  private final Selector selector;
  private final ArgumentList statement;
  private final Row parent;
  private FieldSpec parameters;
  private ContextOptions options = new ContextOptions();
  private QualifiedName frame;
  private final Hashtable<String, VariableValue> variables = new Hashtable<String, VariableValue>();
  private final Hashtable<Object, Hashtable<String, Object>> properties = new Hashtable<Object, Hashtable<String, Object>>();
  private final Hashtable<String, Expression2> values = new Hashtable<String, Expression2>();
  private boolean closed;

  public QueryScope(Selector selector, ArgumentList statement, Row parent) {
    this.selector = selector;
    this.statement = statement;
    this.parent = parent;
    if (parent instanceof ScriptContext) {
      ScriptContext p = (ScriptContext) parent;
      options = p.getOptions() == null ? new ContextOptions() : p.getOptions().copy();
    }
  }

  @Override
  public Selector getSelector() {
    return selector;
  }

  @Override
  public ArgumentList getStatement() {
    return statement;
  }

  /** The statement node when it reads or writes rows (SELECT, INSERT ...), else null. */
  public AbstractBlockState getBlockState() {
    return statement == null ? null : statement.getStatement();
  }

  /** The parameter values the statement was bound with, or null. */
  public FieldSpec getParameters() {
    return parameters;
  }

  public void setParameters(FieldSpec parameters) {
    this.parameters = parameters;
  }

  @Override
  public void setOptions(ContextOptions options) {
    this.options = options == null ? new ContextOptions() : options;
  }

  @Override
  public ContextOptions getOptions() {
    return options;
  }

  @Override
  public boolean isOpen() {
    return !closed;
  }

  @Override
  public boolean isClosed() {
    return closed;
  }

  @Override
  public void close() {
    closed = true;
  }

  @Override
  public void setFrame(QualifiedName frame) {
    this.frame = frame;
  }

  @Override
  public QualifiedName getFrame() {
    return frame;
  }

  /** Sets a variable; a name is looked up without its @ and in any case. */
  @Override
  public void setVariable(String name, VariableValue var) {
    String key = key(name);
    if (var == null) {
      variables.remove(key);
    } else {
      variables.put(key, var);
    }
  }

  /** The variable of the name in this scope or, when it has none of the name, in the scopes around it. */
  @Override
  public VariableValue getVariable(String name) {
    VariableValue v = variables.get(key(name));
    if (v == null && parent instanceof ScriptContext) {
      return ((ScriptContext) parent).getVariable(name);
    }
    return v;
  }

  private static String key(String name) {
    String n = name == null ? "" : name.trim();
    return (n.startsWith("@") ? n.substring(1) : n).toLowerCase();
  }

  @Override
  public Row getParent() {
    return parent;
  }

  @Override
  public Hashtable<Object, Hashtable<String, Object>> getProperties() {
    return properties;
  }

  @Override
  public void setValue(QualifiedName name, Expression2 value) {
    if (value == null) {
      values.remove(String.valueOf(name).toLowerCase());
    } else {
      values.put(String.valueOf(name).toLowerCase(), value);
    }
  }

  @Override
  public Expression2 getValue(QualifiedName name) {
    Expression2 v = values.get(String.valueOf(name).toLowerCase());
    if (v == null && parent instanceof ScriptContext) {
      return ((ScriptContext) parent).getValue(name);
    }
    return v;
  }
}
