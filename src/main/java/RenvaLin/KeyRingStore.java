package RenvaLin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

/**
 * The keys of OpenPGP key rings (files or bytes, binary or armored): public keys paired with the
 * secret keys of the same fingerprint. findKey selects a key by key id, fingerprint or user id
 * ("*": the first key). A KeyEventListener hears of every key added.
 */
class KeyRingStore {
    private final Vector entries = new Vector();
    private KeyCallback callback;
    private KeyEventListener listener;
    private String passphrase = "";

    public void setCallback(KeyCallback callback) {
        this.callback = callback;
    }

    public void setListener(KeyEventListener listener) {
        this.listener = listener;
    }

    /** Loads a public key ring file and an optional secret key ring file; the passphrase is set on secret keys. */
    public void loadFiles(String publicRing, String secretRing, String passphrase) {
        this.passphrase = passphrase == null ? "" : passphrase;
        byte[] pub = read(publicRing);
        byte[] sec = read(secretRing);
        loadBytes(pub, pub.length, sec, sec.length);
    }

    private byte[] read(String path) {
        if (StringUtil2.isEmpty(path))
            return new byte[0];
        try {
            return Files.readAllBytes(Paths.get(path));
        } catch (IOException e) {
            String message = "Cannot read the key ring " + path + ": " + e.getMessage();
            if (callback != null)
                callback.onError(116, message);
            throw new CompressionException(e, 116, message);
        }
    }

    public void loadBytes(byte[] publicRing, int publicLength, byte[] secretRing, int secretLength) {
        Vector pub = PgpKey.parseRing(publicRing == null ? null : ByteArrays.copyRange(publicRing, 0, publicLength));
        Vector sec = PgpKey.parseRing(secretRing == null ? null : ByteArrays.copyRange(secretRing, 0, secretLength));
        // a "public" ring may hold secret keys too
        for (int i = pub.size() - 1; i >= 0; i--)
            if (((PgpKey) pub.get(i)).isSecret())
                sec.add(0, pub.remove(i));
        for (int i = 0; i < pub.size(); i++) {
            PgpKey p = (PgpKey) pub.get(i);
            PgpKey s = take(sec, p.getFingerprint());
            add(p, s);
        }
        for (int i = 0; i < sec.size(); i++) {
            PgpKey s = (PgpKey) sec.get(i);
            PgpKey p = new PgpKey();
            s.extractPublicKey(p);
            add(p, s);
        }
    }

    private static PgpKey take(Vector keys, String fingerprint) {
        for (int i = 0; i < keys.size(); i++)
            if (((PgpKey) keys.get(i)).getFingerprint().equals(fingerprint))
                return (PgpKey) keys.remove(i);
        return null;
    }

    private void add(PgpKey pub, PgpKey sec) {
        PgpKeyEntry e = new PgpKeyEntry();
        e.setPublicKey(pub);
        if (sec != null) {
            pub.setSecretSource(sec.binary(false));
            e.setSecretKey(sec);
            if (passphrase.length() > 0)
                e.setPassphrase(passphrase);
        }
        if (pub.getUserIds().size() > 0)
            e.setUserId((String) pub.getUserIds().get(0));
        entries.add(e);
        if (listener != null)
            listener.onKeyAdded(sec != null ? "sec" : "pub", pub.getFingerprint(), pub.getBitLength(),
                    PgpKey.algorithmName(pub.getAlgorithm(false)));
    }

    /** The key of a key id, fingerprint or user id ("*" or empty: the first); null when none matches. */
    public PgpKeyEntry findKey(String id) {
        for (int i = 0; i < entries.size(); i++) {
            PgpKeyEntry e = (PgpKeyEntry) entries.get(i);
            if (StringUtil2.isEmpty(id) || id.equals("*") || e.hasSubKeyId(id) || e.hasUserId(id)) {
                if (callback != null)
                    callback.onKeySelected(e.getFingerprint());
                return e;
            }
        }
        return null;
    }

    public int size() {
        return entries.size();
    }

    public PgpKeyEntry get(int index) {
        return (PgpKeyEntry) entries.get(index);
    }
}
