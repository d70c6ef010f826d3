package RenvaLin;

public class ExcelEndpoint extends ScriptFunctionBase
  implements Function
{
}
