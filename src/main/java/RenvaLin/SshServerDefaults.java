package RenvaLin;

class SshServerDefaults extends DefaultsBase {

  public SshServerDefaults() {
    setDefaultCount(10);
  }

}
