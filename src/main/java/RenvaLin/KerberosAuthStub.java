package RenvaLin;

class KerberosAuthStub extends BaseKerberosAuth {
}
