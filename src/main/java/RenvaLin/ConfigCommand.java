package RenvaLin;

/**
 * A configuration setting or query of a workbook component: "Name=value" sets, "Name" queries,
 * "Name[i]" queries item i of a list. Names are case-insensitive.
 */
class ConfigCommand
{
  private String name;
  private String value = null;
  private int index = -1;
  private String text;

  public ConfigCommand(String args)
  {
    text = args == null ? "" : args;
    int eq = text.indexOf('=');
    String left = (eq < 0 ? text : text.substring(0, eq)).trim();
    if (eq >= 0)
      value = text.substring(eq + 1);
    int bracket = left.indexOf('[');
    if (bracket >= 0 && left.endsWith("]"))
    {
      index = StringUtil.toInt(left.substring(bracket + 1, left.length() - 1).trim(), -1);
      if (index < 0)
        throw new ExcelException(517, "Invalid Config: " + text);
      left = left.substring(0, bracket).trim();
    }
    name = left;
  }

  public boolean matches(String option)
  {
    return name.equalsIgnoreCase(option);
  }

  /** True for a query ("Name"), false for a setting ("Name=value"). */
  public boolean isQuery()
  {
    return value == null;
  }

  /** The value as given ("" for a query). */
  public String getValue()
  {
    return value == null ? "" : value;
  }

  public String getString()
  {
    return getValue().trim();
  }

  public int getInt()
  {
    try
    {
      return Integer.parseInt(getString());
    }
    catch (NumberFormatException ex)
    {
      throw new ExcelException(517, "Invalid Config value: " + text);
    }
  }

  public boolean getBoolean()
  {
    String v = getString();
    if (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on"))
      return true;
    if (v.equalsIgnoreCase("false") || v.equals("0") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off"))
      return false;
    throw new ExcelException(517, "Invalid Config value: " + text);
  }

  /** The item index of "Name[i]". */
  public int getIndex()
  {
    if (index < 0)
      throw new ExcelException(517, "Invalid Config: " + text + " (an index is required: " + name + "[i])");
    return index;
  }
}
