package RenvaLin;

class RsaSpecAdapter extends DataRecord 
{
}
