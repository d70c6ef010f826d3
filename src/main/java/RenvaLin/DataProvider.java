package RenvaLin;

/** Opens connections to a data source: the data source text, the user and password, and the protocol mode. */
interface DataProvider {
  ProviderConnection connect(String dataSource, String user, String password, String mode) throws Exception;
}
