package RenvaLin;

/**
 * Binds the parameter values of a statement: a ? takes the value at its position among the values
 * given; an @name the value given under that name (a QueryParameter or a VariableValue, with or
 * without the @), or else the variable of that name in the statement's scope. A value is a Java
 * value, a TypedValue or a named parameter; a QueryParameter's value is taken as its SQL type.
 */
final class ParameterBinder {
  private ParameterBinder() {
  }

  public static void bind(ArgumentList statement, FieldSpec values, ScriptContext scope) throws ProviderException {
    if (statement == null) {
      return;
    }
    for (FormulaValue2 p : statement.getParameters()) {
      if (p.getIndex() > 0) {
        if (values == null || p.getIndex() > values.size()) {
          throw new ProviderException("Parameter", Messages.format("No value was given for parameter {0}.",
              Integer.valueOf(p.getIndex())));
        }
        p.bind(toValue(values.get(p.getIndex() - 1)));
        continue;
      }
      Object named = find(values, p.getName());
      if (named != null) {
        p.bind(toValue(named));
      } else if (scope != null && scope.getVariable(p.getName()) != null) {
        p.bind(scope.getVariable(p.getName()).getValue());
      }
    }
  }

  private static String bare(String name) {
    String n = name == null ? "" : name.trim();
    return n.startsWith("@") ? n.substring(1) : n;
  }

  private static Object find(FieldSpec values, String name) {
    if (values == null) {
      return null;
    }
    for (Object v : values) {
      String n = v instanceof QueryParameter ? ((QueryParameter) v).getName()
          : v instanceof VariableValue ? ((VariableValue) v).getName() : null;
      if (n != null && bare(n).equalsIgnoreCase(bare(name))) {
        return v;
      }
    }
    return null;
  }

  /** The statement value of a parameter value. */
  public static TypedValue toValue(Object v) {
    if (v instanceof VariableValue) {
      TypedValue t = ((VariableValue) v).getValue();
      return t == null ? new TypedValue(ValueType.NULL, null) : t;
    }
    if (v instanceof QueryParameter) {
      QueryParameter q = (QueryParameter) v;
      Object value = q.getValue() == null ? null : new Converter().convert(q.getValue(), q.getType(), -1, null);
      return TypedValueConverter.toValue(value);
    }
    return TypedValueConverter.toValue(v);
  }

  /**
   * Binds the @name parameters of the statement to the variables of the map, and names the tables
   * the statement reads by an alias of the connection by the tables they stand for.
   */
  public static void bind(ArgumentList statement, Capabilities connection, AliasMap aliases, VariableMap variables)
      throws ProviderException {
    for (FormulaValue2 p : statement.getParameters()) {
      if (p.getIndex() == 0 && variables != null && variables.get(p.getName()) != null) {
        p.bind(variables.get(p.getName()).getValue());
      }
    }
    AbstractBlockState query = statement.getStatement();
    if (aliases != null && query instanceof Formula) {
      ColumnList<QualifiedName> tables = ((Formula) query).getOperands();
      for (int i = 0; tables != null && i < tables.size(); i++) {
        QualifiedName t = tables.get(i);
        if (t.getQuery() == null && aliases.contains(t.getTable())) {
          QualifiedName named = new QualifiedName(t.getCatalog(), t.getSchema(), aliases.resolve(t.getTable()),
              t.hasAlias() ? t.getAlias() : t.getTable());
          named.setJoin(t.getJoin());
          tables.set(i, named);
        }
      }
    }
  }
}
