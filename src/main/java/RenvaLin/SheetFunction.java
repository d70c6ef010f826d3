package RenvaLin;

/** A worksheet function known by name only (AbstractExcelFunction): its value is #NAME?. */
abstract class SheetFunction extends AbstractExcelFunction {
}
