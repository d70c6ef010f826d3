package RenvaLin;

class ResettingNode extends AbstractRecord
{

    public ResettingNode()
    {
        enabled = false;
    }

    @Override
    protected void reset()
    {
        clear();
    }
}
