/*
 * Key and value fixed at construction, with a settable label and enabled flag that start as null
 * and false.
 */
package RenvaLin;

class NameValuePair
{
  private String label;
  private boolean enabled;
  private String key;
  private String value;

  public String getKey()
  {
    return this.key;
  }

  public String getValue() {
    return this.value;
  }

  public String getLabel()
  {
    return this.label;
  }

  public void setLabel(String value)
  {
    this.label = value;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  public void setEnabled(boolean value)
  {
    this.enabled = value;
  }

  public NameValuePair(String key, String value)
  {
    this.key = key;
    this.value = value;
  }
}
