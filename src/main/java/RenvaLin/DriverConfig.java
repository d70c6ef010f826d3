package RenvaLin;

/** Driver-wide configuration: the capabilities of the provider the driver serves. */
final class DriverConfig {
  static final CapabilityMap properties = ExcelProvider.capabilities;

  private DriverConfig() {
  }
}
