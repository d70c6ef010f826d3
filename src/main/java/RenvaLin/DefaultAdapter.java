package RenvaLin;

class DefaultAdapter extends AbstractAdapter
{

    DefaultAdapter()
    {
    }
}
