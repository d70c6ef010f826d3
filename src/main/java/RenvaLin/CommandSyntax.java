package RenvaLin;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The arguments a command line accepts, each known by its short name ("-v") and its long
 * name ("--verbose"); CommandLineArgsParser checks a command line against it.
 */
public class CommandSyntax {
    private final Vector<ParsedArgument> arguments = new Vector<ParsedArgument>();
    private final Hashtable<String, ParsedArgument> byName = new Hashtable<String, ParsedArgument>();

    /** Adds an argument under its primary and its alternate name. */
    public CommandSyntax addArgument(ParsedArgument argument) {
        arguments.add(argument);
        if (argument.getPrimaryName() != null)
            byName.put(argument.getPrimaryName(), argument);
        if (argument.hasAlternateName())
            byName.put(argument.getAlternateName(), argument);
        return this;
    }

    public Collection<ParsedArgument> getArguments() {
        return arguments;
    }

    /** Whether the name, with or without its leading hyphens, names an argument. */
    public boolean hasArgument(String name) {
        return getArgument(name) != null;
    }

    /** The argument the name stands for, or null. */
    public ParsedArgument getArgument(String name) {
        String n = NameUtil.normalize(name);
        return n == null ? null : byName.get(n);
    }
}
