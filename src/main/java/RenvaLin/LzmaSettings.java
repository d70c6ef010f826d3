/*
 * Configures its base at construction with the fixed arguments 12 and 4.
 */
package RenvaLin;

class LzmaSettings extends AckConfigBase
{
  public LzmaSettings()
  {
    configure(12,4); 
  }
}
