/*
 * Implements both PageRenderer callbacks with empty bodies, so error and finish notifications are
 * accepted and ignored.
 */
package RenvaLin;

class NoOpRenderer implements PageRenderer {
   @Override
   public void onError(RenderContext visitor, EntityContext context) throws ProviderException {
   }

   @Override
   public void onFinish(RenderContext visitor) throws ProviderException {
   }
}
