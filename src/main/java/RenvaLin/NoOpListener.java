package RenvaLin;

class NoOpListener implements PageRenderer {
   @Override
   public void onError(TreeVisitor visitor, EntityContext context) throws ProviderException {
   }

   @Override
   public void onFinish(TreeVisitor visitor) throws ProviderException {
   }
}
