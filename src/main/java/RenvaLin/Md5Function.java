package RenvaLin;

/** 
 * MD5
 * <br><br>
 * Computes the passed value with the MD5 algorithm.
 */

public class Md5Function extends DigestFunction implements Function 
{
  @Override
  public String evaluate(String value, String[] auxValues) throws ProviderException 
  {
    // auxValues are passed to digest unchanged; only the algorithm name is fixed here.
    return digest(value, auxValues, "MD5");
  }
}
