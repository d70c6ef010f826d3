package RenvaLin;

class ValueTypeRecord extends BaseRecord
{
    public ValueTypeRecord()
    {
        setType(0x11);
    }

}
