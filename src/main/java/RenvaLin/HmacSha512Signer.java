package RenvaLin;

/**
 * Function that uses the HmacSHA512 algorithm on a string value and key(s) to produce a hash value
 */
public class HmacSha512Signer extends KeyedHashBase implements Function {
    @Override
    public String evaluate(String stx, String[] flst) throws ProviderException {
        return computeHmac(stx, flst, KeyedHashBase.HashAlgorithm.HmacSHA512);
    }
}
