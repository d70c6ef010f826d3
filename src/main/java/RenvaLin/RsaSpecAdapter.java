package RenvaLin;

class RsaSpecAdapter extends AsymmetricKeySpec 
{
}
