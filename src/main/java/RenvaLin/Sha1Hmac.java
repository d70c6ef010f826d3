package RenvaLin;

/** HMAC-SHA1 with its key set. */
class Sha1Hmac extends MacEngine {
    public Sha1Hmac(byte[] key) throws KeyException {
        super("HmacSHA1");
        init(key);
    }
}
