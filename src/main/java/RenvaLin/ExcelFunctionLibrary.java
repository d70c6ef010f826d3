/*
 * Adds nothing to PowerFunction2 and only exposes it under this public name.
 */
package RenvaLin;

public class ExcelFunctionLibrary extends PowerFunction2 {
}
