/*
 * Builds a provider implementation named BCFIPS from the parameter and initializes it before
 * configure returns.
 */
package RenvaLin;

/**
 * BCFIPS provider initializer.
 */
public class BcfipsInitializer extends BaseProvider
{

  /**
   * @see BaseProvider#configure
   */
  @Override
  public void configure(String param) throws KeyException
  {
    provider = new BcfipsProviderImpl(param, "BCFIPS");
    provider.initialize();
  }

}
