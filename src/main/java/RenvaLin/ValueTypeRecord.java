package RenvaLin;

class ValueTypeRecord extends BaseRecord
{
    public ValueTypeRecord()
    {
        setTag(toTag(0x11));
    }

}
