/*
 * Passes the first argument, and the remaining arguments as a list of names, to one XmlFlattener
 * shared by all calls of this class.
 */
package RenvaLin;

public class FlattenXmlFunction extends ScalarFunction
    implements Function
{

    private static final XmlFlattener flattener = new XmlFlattener();

    public FlattenXmlFunction()
    {
    }

    @Override
    public String evaluate(String args[])
        throws ProviderException
    {
        if(args.length < 2)
            throw ExceptionMessages.newException("FLATTENXML", "You must set at least two parameters.", new Object[0]);
        // At least one name is needed; args {x, a, b} yield names {a, b}.
        String names[] = new String[args.length - 1];
        for(int i = 1; i < args.length; i++)
            names[i - 1] = args[i];

        return flattener.flatten(args[0], names);
    }

}
