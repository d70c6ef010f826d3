/*
 * A package-private BaseAdapter that adds no behaviour of its own.
 */
package RenvaLin;

class DefaultAdapter extends BaseAdapter
{

    DefaultAdapter()
    {
    }
}
