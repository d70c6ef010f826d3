/*
 * Builds a remoting protocol by name; only MYSQL, matched case-insensitively, is created, and any
 * other name, TDS included, ends in a not-supported error.
 */
package RenvaLin;

class ProtocolFactory extends ProtocolFactoryBase {
  
  public static String MYSQL_PROTOCOL = "MYSQL";
  public static String TDS_PROTOCOL = "TDS";

  @Override
  public Protocol createProtocol(String aUrl, String aProtocolName, RemoteConnection aConection) throws ProviderException {

    if (aProtocolName.equalsIgnoreCase(MYSQL_PROTOCOL)) {
      Protocol oProtocol = new MySqlProtocol();
      ((MySqlProtocol)oProtocol).setConnection(aConection);
      ((MySqlProtocol)oProtocol).initialize();
      // The connection is attached and initialize called before open, so the caller gets an
      // already opened protocol.
      oProtocol.open(aUrl, new ProtocolOptions());
      return oProtocol;
    }

    throw Messages.create("",
                 Messages.format("The {0} protocol is not supported in this version of {1}.",
                                                new Object[] { aProtocolName, (aProtocolName + " Remoting JDBC") } )
                , new Object[] {});
  }
}
