/*
 * Callback receiving one column name and its attribute value per call.
 */
package RenvaLin;

interface NameValueHandler {
    public void accept(String columnName, String attributeValue);
}
