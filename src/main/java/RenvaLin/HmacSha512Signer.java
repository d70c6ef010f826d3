package RenvaLin;

/**
 * Function that uses the HmacSHA512 algorithm on a string value and key(s) to produce a hash value
 */
public class HmacSha512Signer extends KeyedHashBase implements Function {
    @Override
    public String evaluate(String data, String[] params) throws ProviderException {
        // This only picks the algorithm; data and params go unchanged to computeHmac.
        return computeHmac(data, params, KeyedHashBase.HashAlgorithm.HmacSHA512);
    }
}
