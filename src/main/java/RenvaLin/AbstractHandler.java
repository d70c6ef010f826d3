/*
 * Declares two hooks for subclasses: an index-and-strings validation check and a column transform.
 */
package RenvaLin;

abstract class AbstractHandler
{
  protected abstract boolean validate(int index, String decBytes, String user_WorkbookPasswordDlg, String workbookProtectionVisibleMessrc, String devp_hash);
  protected abstract  Column transform(Column column);
}
