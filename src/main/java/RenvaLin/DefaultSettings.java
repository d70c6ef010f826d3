/*
 * Settings object built from the inherited DEFAULTS table.
 */
package RenvaLin;

class DefaultSettings extends SettingsBase {
    public DefaultSettings() { super(DEFAULTS); }
}
