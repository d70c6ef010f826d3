package RenvaLin;

import java.security.Signature;

/**
 * Signs and verifies with a key algorithm (DSA, ECDSA, RSA, EdDSA) through the JCA: the hash
 * algorithm named at each call (SHA1, SHA-256, sha384...) makes the JCA name, e.g. SHA256withDSA;
 * EdDSA hashes by itself and ignores it.
 */
class SignatureEngine {
    private final String keyAlgorithm;
    private SignatureParams params;

    public SignatureEngine(String keyAlgorithm) {
        this.keyAlgorithm = keyAlgorithm == null ? "" : keyAlgorithm.toUpperCase();
    }

    public void initialize(SignatureParams p) throws KeyException {
        if (p == null)
            throw new KeyException("No key parameters were given.");
        if (p.privateKey == null && p.publicKey == null)
            throw new KeyException(keyAlgorithm + ": the parameters hold no key.");
        params = p;
    }

    public void reset() {
        params = null;
    }

    /** The JCA signature name for a hash algorithm. */
    public String jcaName(String hashAlgorithm) throws KeyException {
        if (keyAlgorithm.startsWith("ED"))
            return keyAlgorithm.equals("EDDSA") ? "EdDSA" : keyAlgorithm.equals("ED448") ? "Ed448" : "Ed25519";
        String h = hashAlgorithm == null ? "" : hashAlgorithm.toUpperCase().replace("-", "").replace("_", "");
        if (h.length() == 0 || h.equals("SHA"))
            h = "SHA1";
        if (!(h.equals("SHA1") || h.equals("SHA224") || h.equals("SHA256") || h.equals("SHA384") || h.equals("SHA512")
                || (h.equals("MD5") && keyAlgorithm.equals("RSA")) || h.equals("NONE")))
            throw new KeyException("Unsupported hash algorithm for " + keyAlgorithm + ": " + hashAlgorithm + ".");
        String name = h + "with" + (keyAlgorithm.equals("EC") ? "ECDSA" : keyAlgorithm);
        if (params != null && params.p1363 && (keyAlgorithm.equals("DSA") || keyAlgorithm.equals("ECDSA") || keyAlgorithm.equals("EC")))
            name += "inP1363Format";
        return name;
    }

    private Signature signature(String hashAlgorithm) throws Exception {
        String name = jcaName(hashAlgorithm);
        return StringUtil2.isEmpty(params.provider) ? Signature.getInstance(name) : Signature.getInstance(name, params.provider);
    }

    // Keys of this package's own classes (EdDsaPublicKey...) as keys of the provider, through their encodings.
    private java.security.Key providerKey(java.security.Key key) throws Exception {
        if (key.getClass().getName().startsWith("java.") || key.getClass().getName().startsWith("sun.")
                || !getClass().getPackage().equals(key.getClass().getPackage()))
            return key;
        java.security.KeyFactory f = StringUtil2.isEmpty(params.provider) ? java.security.KeyFactory.getInstance(key.getAlgorithm())
                : java.security.KeyFactory.getInstance(key.getAlgorithm(), params.provider);
        if (key instanceof java.security.PrivateKey)
            return f.generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(key.getEncoded()));
        return f.generatePublic(new java.security.spec.X509EncodedKeySpec(key.getEncoded()));
    }

    public byte[] sign(byte[] data, String hashAlgorithm) throws KeyException {
        if (params == null || params.privateKey == null)
            throw new KeyException(keyAlgorithm + ": cannot sign without a private key.");
        try {
            Signature s = signature(hashAlgorithm);
            s.initSign((java.security.PrivateKey) providerKey(params.privateKey));
            s.update(data);
            return s.sign();
        } catch (KeyException e) {
            throw e;
        } catch (Exception e) {
            throw new KeyException(keyAlgorithm + " signing failed: " + e.getMessage());
        }
    }

    public boolean verify(byte[] data, String hashAlgorithm, byte[] signature) throws KeyException {
        if (params == null || params.publicKey == null)
            throw new KeyException(keyAlgorithm + ": cannot verify without a public key.");
        try {
            Signature s = signature(hashAlgorithm);
            s.initVerify((java.security.PublicKey) providerKey(params.publicKey));
            s.update(data);
            return s.verify(signature);
        } catch (KeyException e) {
            throw e;
        } catch (java.security.SignatureException e) {
            return false;
        } catch (Exception e) {
            throw new KeyException(keyAlgorithm + " verification failed: " + e.getMessage());
        }
    }
}
