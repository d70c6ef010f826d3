package RenvaLin;

/**
 * An operation that the provider runs by name (ExcelProvider.operations,
 * FunctionLoader.loadOperation): it reads its input from the context and
 * writes its output records to it.
 */
public interface LicenseTask {
  String getName();

  void execute(Connection2 context) throws ConfigException;
}
