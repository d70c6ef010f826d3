package RenvaLin;

import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;

import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * The RSA padding policy of a component: PSS signatures (UsePSS, RequirePSS) and OAEP encryption
 * (UseOAEP, RequireOAEP, OAEPRSAHashAlgorithm, OAEPMGF1HashAlgorithm, OAEPParams as hex), turned into
 * the JCA names and parameters; keyName names the key to use.
 */
class RsaPaddingPolicy extends SecurityPolicy {
    private boolean usePss;
    private boolean useOaep;
    private boolean requirePss;
    private boolean requireOaep;
    private String oaepHash = "SHA256";
    private String oaepMgf1Hash = "SHA256";
    private byte[] oaepParams = new byte[0];
    private String keyName = "";

    public RsaPaddingPolicy(Object owner, Object context) {
        super(owner, context);
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName == null ? "" : keyName;
    }

    public String getKeyName() {
        return keyName;
    }

    @Override
    protected String config(OptionSet o) throws CompressionException {
        if (o.is("UsePSS")) {
            if (o.isQuery())
                return "" + usePss;
            usePss = o.getBoolean();
        } else if (o.is("UseOAEP")) {
            if (o.isQuery())
                return "" + useOaep;
            useOaep = o.getBoolean();
        } else if (o.is("RequirePSS")) {
            if (o.isQuery())
                return "" + requirePss;
            requirePss = o.getBoolean();
        } else if (o.is("RequireOAEP")) {
            if (o.isQuery())
                return "" + requireOaep;
            requireOaep = o.getBoolean();
        } else if (o.is("OAEPRSAHashAlgorithm")) {
            if (o.isQuery())
                return oaepHash;
            oaepHash = hashName(o.getValue());
        } else if (o.is("OAEPMGF1HashAlgorithm")) {
            if (o.isQuery())
                return oaepMgf1Hash;
            oaepMgf1Hash = hashName(o.getValue());
        } else if (o.is("OAEPParams")) {
            if (o.isQuery())
                return StringUtil2.toHex(oaepParams);
            oaepParams = Hex.decode(o.getValue());
        } else {
            return super.config(o);
        }
        return "";
    }

    private static String hashName(String name) {
        String n = name == null ? "" : name.toUpperCase().replace("-", "");
        if (!(n.equals("SHA1") || n.equals("SHA224") || n.equals("SHA256") || n.equals("SHA384") || n.equals("SHA512")))
            throw new CompressionException(202, "Unsupported hash algorithm \"" + name + "\".");
        return n;
    }

    private static String jca(String hash) {
        return "SHA-" + hash.substring(3);
    }

    /** The JCA cipher transformation of RSA encryption. */
    public String getCipherTransformation() {
        return useOaep || requireOaep ? "RSA/ECB/OAEPPadding" : "RSA/ECB/PKCS1Padding";
    }

    /** The OAEP parameters, or null for PKCS #1 v1.5 padding. */
    public OAEPParameterSpec getOaepParameters() {
        if (!(useOaep || requireOaep))
            return null;
        return new OAEPParameterSpec(jca(oaepHash), "MGF1", new MGF1ParameterSpec(jca(oaepMgf1Hash)), new PSource.PSpecified(oaepParams));
    }

    /** The JCA signature name for a hash (SHA256withRSA, or RSASSA-PSS with getPssParameters). */
    public String getSignatureAlgorithm(String hash) {
        return usePss || requirePss ? "RSASSA-PSS" : hashName(hash) + "withRSA";
    }

    public AlgorithmParameterSpec getPssParameters(String hash) {
        String h = jca(hashName(hash));
        int len = h.endsWith("512") ? 64 : h.endsWith("384") ? 48 : h.endsWith("256") ? 32 : h.endsWith("224") ? 28 : 20;
        return new PSSParameterSpec(h, "MGF1", new MGF1ParameterSpec(h), len, 1);
    }

    /** Refuses a padding the policy does not allow: pss/oaep tell whether the data used them. */
    public void checkPadding(boolean pss, boolean oaep) throws CompressionException {
        if (requirePss && !pss)
            throw new CompressionException(273, "The policy requires RSA-PSS signatures.");
        if (requireOaep && !oaep)
            throw new CompressionException(273, "The policy requires RSA-OAEP encryption.");
    }
}
