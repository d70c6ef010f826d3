package RenvaLin;

public class DefaultExcelEngine
  extends FunctionBase
  implements Function
{}
