/*
 * A concrete AbstractExcelFunction that adds only a no-argument constructor.
 */
package RenvaLin;

public class ExcelFunctionBase extends AbstractExcelFunction
{
    public ExcelFunctionBase()
    {
        super();
    }
}
