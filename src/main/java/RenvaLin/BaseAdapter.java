package RenvaLin;

class BaseAdapter extends BaseHandlerCore
{
}
