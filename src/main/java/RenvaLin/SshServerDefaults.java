/*
 * Server defaults that set the connection backlog to 10.
 */
package RenvaLin;

class SshServerDefaults extends DefaultsBase {

  public SshServerDefaults() {
    setBacklog(10);
  }

}
