package RenvaLin;

/**
 * Asked for the user id to sign with: gets the exported secret key, the key id and the user id
 * (result[0]), and may replace result[0].
 */
interface UserIdCallback {
    void decrypt(String secretKey, String keyId, String[] result);
}
