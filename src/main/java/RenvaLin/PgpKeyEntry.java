/*
 * Holds one key pair looked up from a key ring: the public key, the secret key, a passphrase, and
 * the ids used to find them. The constructors, loadKey and loadKeyBytes build a fresh
 * KeyRingStore, load it, find the entry by id and copy its keys and state in, failing with code
 * 114 when the entry is absent. The secret key is loaded lazily: setPassphrase arms keyState, and
 * the next getSecretKey call unlocks the key through the public key. Because of this, hasSecretKey
 * and isEmpty can trigger that work. Signing and verification refresh both keys first, then
 * delegate to the secret or public key.
 */
package RenvaLin;

import java.util.Vector;

public class PgpKeyEntry extends BaseState implements PgpKeyHolder {
    private PgpKey publicKey;
    private PgpKey secretKey;
    /**
     * Replaced by initKeyRing on every load; while null, selectKey does nothing and findSubKey
     * returns null.
     */
    private KeyRingStore keyRing;

    // 0: no passphrase, 1: secret key still to be loaded, 2: loaded, 4: not found, 8: loading failed
    private int keyState;

    private KeyCallback callback;
    private BufferList userId = new BufferList();
    private UserIdCallback decryptor;
    private BufferList keyId = new BufferList();
    /**
     * Scratch buffer reused by describe; each call clears and rebuilds it, so only the returned
     * String stays stable.
     */
    private BufferList outputBuffer = new BufferList();
    private BufferList passphraseBuffer = new BufferList();
	
	public PgpKeyEntry() 
	{
        publicKey = null;
        secretKey = null;
        keyRing = null;
        callback = null;
        decryptor = null;
        keyState = 0;
	}

    /**
     * Searches for the entry "*" through the two-argument constructor.
     */
    public PgpKeyEntry(String keyId) {
        this(keyId, "*");
    }

    /**
     * Passes keyId as the public keyring name and subKeyId as the entry to find, with null for the
     * secret keyring and the third argument.
     */
    public PgpKeyEntry(String keyId, String subKeyId) {
        loadKey(keyId, null, null, subKeyId);
    }

    /**
     * A null array is passed with length 0.
     */
    public PgpKeyEntry(byte[] pubKey, byte[] secKey, String keyId) {
        loadKeyBytes(
                pubKey, pubKey == null ? 0 : pubKey.length,
                secKey, secKey == null ? 0 : secKey.length,
                keyId);
    }

    /**
     * The order matters: the id is stored, a new ring is created with the current callback and
     * loaded, and only then is it searched. On a miss, code 114 is thrown after keyId has already
     * been overwritten.
     */
    public void loadKey(String publickeyringname, String secretkeyringname, String password, String keyEntry) {
        keyId.set(keyEntry);
        initKeyRing();
        loadKeyRingEntry(publickeyringname, secretkeyringname, password);
        PgpKeyEntry k = findInKeyRing(keyEntry);
        if (k == null) {
            throw new CompressionException(114, ErrorMessages2.getMessage(114) );
        }
        copyFrom(k);
    }

    public void loadKeyBytes(byte[] publickeyringname, int publickeyringnamelen, 
    		byte[] secringkeyringname, int secringkeyringnamelen, String keyid) {
        keyId.set(keyid);
        initKeyRing();
        loadKeyRingBytes(publickeyringname, publickeyringnamelen, secringkeyringname, secringkeyringnamelen);
        PgpKeyEntry k = findInKeyRing(keyid);
        if (k == null) {
            throw new CompressionException(114, ErrorMessages2.getMessage(114));
        }
        copyFrom(k);
    }

    public String getKeyId() {
        return keyId.get();
    }

    /**
     * Appends the key id of the preferred key (secret key first), formatted by
     * ErrorMessages2.formatKeyId, and not the key material. An empty entry appends nothing.
     */
    public void exportPublicKey(BufferList strBuf) {
        if (isEmpty()) {
            return;
        }
        BufferList temp = new BufferList();
        PgpKey mpk = pickKey(true);
        mpk.writeKeyId(temp, true);
        ErrorMessages2.formatKeyId(temp);
        strBuf.append(temp.get(), temp.length());
    }

    public String getUserId() {
        return userId.get();
    }

    public void setUserId(String id) {
        userId.set(id);
    }

    public String getFingerprint() {
        if (isEmpty()) {
            return "";
        }
        PgpKey pk = pickKey(true);
        return pk.getFingerprint();
    }

    public int getBitLength() {
        if (isEmpty()) {
            return 0;
        }
        PgpKey pk = pickKey(true);
        return pk.getBitLength();
    }

    /**
     * Goes through getSecretKey, so the first call after setPassphrase may load the secret key.
     */
    public boolean hasSecretKey() {
        return getSecretKey() != null;
    }

    public boolean hasPublicKey() {
        return publicKey != null;
    }

    public int getKeyAlgorithm() {
        if (isEmpty()) {
            return 0;
        }
        PgpKey pk = pickKey(true);
        return pk.getAlgorithm(false);
    }

    public int getKeyFlags() {
        if (isEmpty()) {
            return 0;
        }
        // Prefers the public key here, unlike getKeyAlgorithm, which prefers the secret key.
        PgpKey pk = pickKey(false);
        return pk.getFlags();
    }

    public void exportSecretKey(BufferList strBuf) {
        if (isEmpty()) {
            return;
        }
        PgpKey pk = pickKey(true);
        pk.export(strBuf);
    }

    /**
     * With a callback set, the choice is handed to it and this entry stays unchanged. Otherwise,
     * with a loaded ring, the entry is looked up and copied in, throwing 114 on a miss. With
     * neither, nothing happens.
     */
    public void selectKey(String keyEntry) {
        if (callback != null) {
            callback.onKeySelected(keyEntry);
        } else if (keyRing != null) {
            keyId.set(keyEntry);
            PgpKeyEntry k = findInKeyRing(keyEntry);
            if (k == null) {
                throw new CompressionException(114, ErrorMessages2.getMessage(114));
            }
            copyFrom(k);
        }
    }

    public String getPublicKeyText() {
        BufferList temp = new BufferList();
        writePublicKey(temp);
        return temp.get();
    }

    public int getPublicKeyFlags() {
        if (isEmpty()) {
            return 0;
        }
        PgpKey mpk = pickKey(false);
        return mpk.getPublicFlags();
    }

    public String getSecretKeyText() {
        BufferList temp = new BufferList();
        writeSecretKey(temp);
        return temp.get();
    }

    public void writeUserIdData(BufferList packetBuf) {
        // There is no isEmpty guard here, so an entry with no keys makes pickKey throw code 508.
        PgpKey mpk = pickKey(true);
        mpk.writeUserIdData(packetBuf);
    }

    public void writePublicKeyData(BufferList packetBuf) {
        PgpKey mpk = pickKey(true);
        mpk.writePublicKeyData(packetBuf);
    }

    public void writeSubkeyData(BufferList packetbuf) {
        PgpKey mpk = pickKey(true);
        mpk.writeSubkeyData(packetbuf);
    }

    public void writePublicKey(BufferList strBuf) {
        if (isEmpty()) {
            return;
        }
        PgpKey mpk = pickKey(false);
        mpk.writePublic(strBuf);
    }

    public void writeSecretKey(BufferList strBuf) {
        if (isEmpty()) {
            return;
        }
        PgpKey mpk = pickKey(false);
        mpk.writeSecret(strBuf);
    }

    public boolean isEmpty() {
        // Calls getSecretKey, so checking for emptiness can itself load the secret key.
        return getSecretKey() == null && publicKey == null;
    }

    public void addKeyPacket(byte packet, PacketWriter2 handler, int pgpOption) {
        refreshKeys();
        if (!hasSecretKey()) {
            throw new CompressionException(114, "The secret key is not available in the current key." );
        }
     
        // The key id passed on depends on pgpOption through resolveKeyId.
        getSecretKey().addKeyPacket(packet, handler, resolveKeyId(pgpOption), pgpOption);
    }

    public void signDetached(EncryptionTarget dataOutput, byte format, SignatureInput dataInput, int struPGPOption, boolean isAsciiArmored) {
        refreshKeys();
        // A null dataOutput returns silently, before the secret-key check is made.
        if (dataOutput == null) {
            return;
        }

        if (!hasSecretKey()) {
            throw new CompressionException(114,
                    "The secret key is not available in the current key."
            );
        }
        BufferList userIdSb = new BufferList();
        // Resolves the user id first; it may be passed through the decryptor and is also written
        // into the secret key.
        writeSignedUserId(userIdSb);
        getSecretKey().signDetached(dataOutput, format, userIdSb.get(), dataInput, resolveKeyId(struPGPOption), struPGPOption, isAsciiArmored);
    }

    public boolean verifySignature(SignatureInput dataInput, String sigData, EncryptionTarget targetFileStream){
        refreshKeys();
        if (dataInput == null || targetFileStream == null) {
            return false;
        }
        // Throws only when neither key exists; with only a secret key, ensurePublicKey derives the
        // public key first.
        if (!hasPublicKey() && !hasSecretKey()) {
            throw new CompressionException(114,
                    "The public key is not available in the current key."
            );
        }
        return ensurePublicKey().verifySignature(dataInput, sigData, targetFileStream);
    }

    PgpKeyEntry findSubKey(String subKeyId) {
        // Returns null when no ring is loaded, where findInKeyRing would throw code 508.
        if (keyRing == null) {
            return null;
        }
        return findInKeyRing(subKeyId);
    }

    void signData(PgpSignatureEntry dataInput) {
        refreshKeys();
        if (dataInput == null) {
            return;
        }
        if (!hasSecretKey()) {
            throw new CompressionException(114,
                    "The secret key is not available in the current key."
            );
        }
        BufferList userIdSb = new BufferList();
        writeSignedUserId(userIdSb);
        getSecretKey().signData(dataInput, userIdSb.get());
    }

    void verifyData(PgpSignatureEntry dataInput, int struPGPOption) {
        refreshKeys();
        if (dataInput == null) {
            return;
        }
        if (!hasPublicKey() && !hasSecretKey()) {
            throw new CompressionException(114,
                    "The public key is not available in the current key."
            );
        }
        ensurePublicKey().verifyData(dataInput, resolveKeyId(struPGPOption), struPGPOption);
    }

    void writeSignedUserId(BufferList userId) throws CompressionException {
        refreshKeys();
        // The decryptor receives the exported secret key text, the key id text and a one-element
        // array holding the user id. Whatever it leaves in result[0] becomes both the secret key's
        // user id and the output. Callers check hasSecretKey first, because getSecretKey() is
        // dereferenced on both paths.
        if (decryptor != null) {
            userId.set( getUserId() );
            String result[] = new String[] {userId.get()};
            BufferList temp = new BufferList(), temp2 = new BufferList();
            exportSecretKey(temp);
            exportPublicKey(temp2);
            decryptor.decrypt(temp.get(), temp2.get(), result);
            getSecretKey().setUserId(result[0]);
            userId.set(result[0]);
        } else {
            getSecretKey().setUserId(getUserId());
            userId.set( getUserId() );
        }
    }

    /**
     * Derives a public key from the secret key the first time it is needed and caches it; returns
     * null when neither key exists.
     */
    PgpKey ensurePublicKey() {
        if (this.publicKey == null) {
            if (hasSecretKey()) {
                this.publicKey = new PgpKey();
                getSecretKey().extractPublicKey(this.publicKey);
            }
        }
        return this.publicKey;
    }

    void setPublicKey(PgpKey mpk) {
        publicKey = mpk;
    }

    void setPassphrase(String passphrase) {
        // A non-empty passphrase sets keyState to 1, so the next getSecretKey call loads the
        // secret key. An empty one sets 0, which cancels a pending load but keeps an already
        // loaded key.
        passphraseBuffer.set(passphrase);
        if (passphraseBuffer.length() > 0) {
            keyState = 1;
        } else {
            keyState = 0;
        }
    }

    PgpKey getSecretKey() {
        loadSecretKey();
        return secretKey;
    }

    void setSecretKey(PgpKey msk) {
        secretKey = msk;
    }

    void setCallback(KeyCallback handler) {
        callback = handler;
    }

    void setDecryptor(UserIdCallback handler) {
        decryptor = handler;
    }

    boolean hasUserId(String userId) {
        // Reads the fields directly, so unlike hasSecretKey it never triggers loading the secret
        // key.
        if (secretKey != null && secretKey.hasUserId(userId)) {
            return true;
        }
        if (publicKey != null && publicKey.hasUserId(userId)) {
            return true;
        }
        return false;
    }

    boolean hasSubKeyId(String subKeyId) {
        if (secretKey != null && secretKey.hasSubKeyId(subKeyId)) {
            return true;
        }
        if (publicKey != null && publicKey.hasSubKeyId(subKeyId)) {
            return true;
        }
        return false;
    }

    // Secret key first when asked for, otherwise public key first.
    private PgpKey pickKey(boolean isSecretKeyFirst) throws CompressionException {
        // Reads the fields directly without loading the secret key; when both are null, code 508
        // is thrown.
        if (isSecretKeyFirst) {
            if (secretKey != null) {
                return secretKey;
            }
            if (publicKey != null) {
                return publicKey;
            }
        } else {
            if (publicKey != null) {
                return publicKey;
            }
            if (secretKey != null) {
                return secretKey;
            }
        }
        throw new CompressionException(508, "No PGPKey, should not happen!");
    }

    private String resolveKeyId(int option) {
        // Example: option 99 returns the stored key id; any other value, such as 0, returns "*".
        if (option != 99) {
            return "*";
        }
        return getKeyId();
    }

    private void copyFrom(PgpKeyEntry cachedKeyRing) {
        // Copies only the keys, keyState and passphrase; this entry's userId, keyId, callback and
        // decryptor are kept.
        setSecretKey(cachedKeyRing.secretKey);
        setPublicKey(cachedKeyRing.publicKey);
        keyState = cachedKeyRing.keyState;
        passphraseBuffer.assign(cachedKeyRing.passphraseBuffer);
    }

    private void refreshKeys() {
        if (publicKey != null) {
            publicKey.refresh();
        }
        if (secretKey != null) {
            secretKey.refresh();
        }
    }

    private void loadSecretKey() {
        // Runs only in state 1. Every path below leaves state 1 (2 loaded, 4 not found, 8 failed),
        // so the lookup is tried at most once per setPassphrase. It relies on publicKey being set.
        if (this.keyState != 1) {
            return;
        }
        BufferList temp = new BufferList();
        try {
            this.publicKey.locateSecretKey(passphraseBuffer.get(), temp);
            if (ErrorMessages2.isNotEmpty(temp.get())) {
                secretKey = new PgpKey();
                secretKey.loadSecretKey(publicKey, temp.get(), passphraseBuffer.get());
                keyState = 2;
            } else {
                keyState = 4;
            }
        } catch (CompressionException ex) {
            // The failure is reported to the callback with code 117 and the located key text, and
            // is not rethrown. Without a callback, only keyState records it.
            if (callback != null) {
                BufferList temp2 = new BufferList();
                temp2.set("Failed to load GPG2 private key \"");
                temp2.append(temp.get());
                temp2.append("\". Error: ");
                temp2.append(CompressionException.messageOf(ex));
                callback.onError(117, temp2.get());
            }
            keyState = 8;
        }
    }

    void initKeyRing() {
        // Each call replaces the ring and passes it the current callback; a callback set
        // afterwards does not reach this ring.
        keyRing = new KeyRingStore();
        keyRing.setCallback(callback);
    }

    void loadKeyRingEntry(String publickeyringname, String secringkeyringname, String keysubid) {
        if (keyRing == null) {
            throw new CompressionException(508, "keyring is null, should not happen!");
        }
        keyRing.loadFiles(publickeyringname, secringkeyringname, keysubid);
    }

    void loadKeyRingBytes(byte[] publickeyringname, int publickeyringnamelen, byte[] secringkeyringname, int secringkeyringnamelen) {
        if (keyRing == null) {
            throw new CompressionException(508, "keyring is null, should not happen!");
        }
        keyRing.loadBytes(publickeyringname, publickeyringnamelen, secringkeyringname, secringkeyringnamelen);
    }

    PgpKeyEntry findInKeyRing(String keyUserId) {
        // Throws code 508 if called before initKeyRing.
        if (keyRing == null) {
            throw new CompressionException(508, "keyring is null, should not happen!");
        }
        return keyRing.findKey(keyUserId);
    }

    public String describe(boolean isForPrinting, boolean showPublicKey, boolean showSecretKey) {
        // Rebuilds the shared buffer: a "[KeyId: ...]" line, then the optional secret and public
        // sections, each line ending in CR LF. exportPublicKey runs first and may load the secret
        // key before the secret section reads the field.
        outputBuffer.clear();

        outputBuffer.append("[KeyId: ");
        exportPublicKey(outputBuffer);
        outputBuffer.append("]\r\n");
        if (showSecretKey) {
            if (secretKey != null) {
                outputBuffer.append(">Secret Key:\r\n");
                Vector closures = new Vector();
                PgpKey.collectDetails(secretKey, false, closures);
                KeyPrinter.print(outputBuffer, closures, isForPrinting);
            } else {
                outputBuffer.append(">No Secret Key\r\n");
            }
        }
        if (showPublicKey) {
            if (publicKey != null && showPublicKey) {
                outputBuffer.append(">Public Key:\r\n");
                Vector closures = new Vector();
                PgpKey.collectDetails(publicKey, false, closures);
                KeyPrinter.print(outputBuffer, closures, isForPrinting);
            } else {
                outputBuffer.append(">No Public Key\r\n");
            }
        }
        return outputBuffer.get();
    }

    @Override
    public String toString() {
        return describe(true, true, true);
    }
}
