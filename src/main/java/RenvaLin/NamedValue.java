/*
 * A name/value pair with a scope and a namespace, kept as an XmlNodeBase node. matches and equals
 * compare it with a plain or colon-qualified string, or with another NamedValue by scope and name
 * only; toString renders it as namespace:name="value". The no-argument constructor sets every
 * field to an empty string.
 */
package RenvaLin;

public class NamedValue extends XmlNodeBase
{
  String name;
  String scope;
  String namespace;
  String value;

  public NamedValue(String name, String scope,
                    String namespace, String value)
  {
    this.name = name;
    this.scope = scope;
    this.namespace = namespace;
    this.value = value;
  }

  public NamedValue()
  {
    this.name = "";
    this.scope = "";
    this.namespace = "";
    this.value = "";
  }

  public String getName()
  {
    return name;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public String getValue()
  {
    return value;
  }

  public boolean matches(String value)
  {
    // A qualified name is compared against namespace:name
    if (value.indexOf(':') > 0)
      return (value.equals(namespace+":"+name));
    return (value.equals(name));
  }

  @Override
    public boolean equals(Object value)
  {
    if (value instanceof String)
      return matches((String) value);
    if (value instanceof NamedValue)
      return (scope.equals(((NamedValue)value).scope) &&
              name.equals(((NamedValue)value).name));
    else
      return super.equals(value);
  }

  @Override
    public int hashCode()
  {
    return super.hashCode();
  }

  @Override
    public String toString()
  {
    StringBuffer buf = new StringBuffer();
    if (namespace.length() > 0)
      buf.append(namespace+":");

    char quoteChar;
    // A double quote past the first character of the value switches to single quotes; for example,
    // value a"b renders as id='a"b'.
    if (value.indexOf('"') > 0)
      quoteChar = '\'';
    else
      quoteChar = '"';

    buf.append(name+"="+quoteChar+value+quoteChar);
    return buf.toString();
  }

  @Override
    public Object clone() throws CloneNotSupportedException
  {
    return super.clone();
  }
}
