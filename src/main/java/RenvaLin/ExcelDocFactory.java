package RenvaLin;

import java.util.Hashtable;

/** What the Excel provider plugs into a result source: its operations and capabilities. */
class ExcelDocFactory {
  public Hashtable<String, Class> getOperations() {
    return ExcelProvider.operations;
  }

  public CapabilityMap getCapabilities() {
    return ExcelProvider.capabilities;
  }
}
