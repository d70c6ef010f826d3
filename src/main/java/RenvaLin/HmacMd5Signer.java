/*
 * Signs data with HMAC-MD5 by passing the data and keys to computeHmac with the HmacMD5 algorithm.
 */
package RenvaLin;

/**
 * HMAC-MD5 message authentication code (MAC) signer.
 */
public class HmacMd5Signer extends KeyedHashBase implements Function {

  @Override
  public String evaluate(final String data, final String[] privateKeys) throws ProviderException {
    return computeHmac(data, privateKeys, HashAlgorithm.HmacMD5);
  }

}
