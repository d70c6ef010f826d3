/*
 * A record that starts marked not present and clears itself when reset.
 */
package RenvaLin;

class ResettingNode extends AbstractRecord
{

    public ResettingNode()
    {
        present = false;
    }

    @Override
    protected void reset()
    {
        clear();
    }
}
