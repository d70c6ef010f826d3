package RenvaLin;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.Oid;

/** The digest algorithms of signed B2B messages: their names (as in MIC headers) and their DER-encoded OIDs. */
public class AlgorithmNames {
	private static final String[][] ALGORITHMS = {
		{ "sha1", "1.3.14.3.2.26" },
		{ "md5", "1.2.840.113549.2.5" },
		{ "sha-224", "2.16.840.1.101.3.4.2.4" },
		{ "sha-256", "2.16.840.1.101.3.4.2.1" },
		{ "sha-384", "2.16.840.1.101.3.4.2.2" },
		{ "sha-512", "2.16.840.1.101.3.4.2.3" },
	};

	/** The name of the algorithm of a DER-encoded OID; "" for none, the dotted OID for one without a name. */
	public static String toName(byte[] oidDer) {
		if (oidDer == null || oidDer.length == 0)
			return "";
		String dotted;
		try {
			dotted = new Oid(oidDer).toString();
		} catch (GSSException e) {
			throw new CompressionException(e, 209, "Invalid algorithm identifier.");
		}
		for (String[] a : ALGORITHMS)
			if (a[1].equals(dotted))
				return a[0];
		return dotted;
	}

	/** The DER-encoded OID of a named algorithm ("sha256", "SHA-256" and "sha-256" are one) or of a dotted OID. */
	public static byte[] toOid(String name) {
		String n = name == null ? "" : name.trim().toLowerCase();
		String dotted = null;
		for (String[] a : ALGORITHMS)
			if (a[0].equals(n) || a[0].replace("-", "").equals(n.replace("-", "")))
				dotted = a[1];
		if (dotted == null && n.matches("[0-9]+(\\.[0-9]+)+"))
			dotted = n;
		if (dotted == null)
			throw new CompressionException(209, "Unknown signature algorithm '" + name + "'.");
		try {
			return new Oid(dotted).getDER();
		} catch (GSSException e) {
			throw new CompressionException(e, 209, "Invalid algorithm identifier " + dotted + ".");
		}
	}
}
