package RenvaLin;

class BeginFrame extends BaseRecord
{
    public BeginFrame()
    {
        setTag(toTag(0x11));
    }

}
