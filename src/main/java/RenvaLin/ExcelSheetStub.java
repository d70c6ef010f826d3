/*
 * Concrete BaseSheet subclass that adds no members of its own.
 */
package RenvaLin;

public class ExcelSheetStub extends BaseSheet {
}
