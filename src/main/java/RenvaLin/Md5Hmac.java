package RenvaLin;

/** HMAC-MD5 with its key set. */
class Md5Hmac extends MacEngine {
    public Md5Hmac(byte[] key) throws KeyException {
        super("HmacMD5");
        init(key);
    }
}
