/*
 * Wraps another endpoint, keeping its own host for display while handing access checks to the
 * delegate. The constructor's host goes to the base name. The host field used by toString and
 * getAddress is set separately through setHost.
 */
package RenvaLin;

final class HostPortEndpoint extends EndpointBase {
   private final EndpointBase delegate;
   private String host;
   private int port;

   public HostPortEndpoint(String host, EndpointBase delegate) {
      super(host, null);
      this.delegate = delegate;
   }

   public void setHost(String host) {
      this.host = host;
   }

   @Override
   public void setPort(int port) {
   }

   @Override
   public void register(PrivilegeType privilegeType) {
   }

   @Override
   public boolean accepts(PrivilegeType privilegeType) throws Exception {
      return this.delegate.accepts(privilegeType);
   }

   @Override
   public EndpointBase unwrap() {
      return this;
   }

   @Override
   public String toString() {
      return this.getName() + "@" + this.host + ":" + this.port;
   }

   public String getAddress() {
      return this.host + ":" + this.port;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return this.unwrap();
   }
}
