package RenvaLin;

/** DSA domain parameters p, q, g with the public key y and private key x, as unsigned big-endian bytes. */
class DsaKeyParameters {
    public byte[] p;
    public byte[] q;
    public byte[] g;
    public byte[] y;
    public byte[] x;
}
