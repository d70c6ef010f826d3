package RenvaLin;

class KerberosAuthStub extends PrefixRecord {
}
