package RenvaLin;

/** Connection settings the base provider serves (the driver's own data source) rather than a protocol provider. */
interface ProviderBaseSettings {
}
