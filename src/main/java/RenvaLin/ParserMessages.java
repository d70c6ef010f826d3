package RenvaLin;

/** Messages of the command-line parser and its option builder; {0} is the argument. */
public class ParserMessages {
    public static final String INVALID_ARGUMENT = "Unrecognized argument: {0}";
    public static final String MISSING_VALUE = "Missing value for argument: {0}";
    public static final String MISSING_LONG_OPTION = "An option must have a long name.";
    public static final String MISSING_NAME = "An option must have a name or a long name.";
}
