/*
 * Checks command-line tokens against a CommandSyntax, stores values on the syntax's ParsedArgument
 * objects and returns a SynonymTable of the arguments seen. It finishes by requiring at least one
 * value for every required argument.
 */
package RenvaLin;

/**
 * Command line argument parser.
 *
 */
public class CommandLineArgsParser
{
	
	


		/**
		 * @label syntax
		 * @associates <{Syntax}>
		 * @supplierCardinality 0..1
		 * @directed
		 */
      private CommandSyntax syntax;

		/**
		 * Current result.
		 * @supplierCardinality 0..1
		 * @directed
		 * @label defaultResult
		 */
		
		private SynonymTable r;
		
    public SynonymTable parse(CommandSyntax syntax,String[] args) throws ConfigException
    {
        // The ParsedArgument objects belong to the syntax and keep their values between calls, so
        // they are cleared first.
        for (ParsedArgument p : syntax.getArguments())
           p.clearValues();

        this.syntax = syntax;

        r = new SynonymTable();

        if (args == null) args = new String[0];

        for (int i = 0; i < args.length; i++)
        {
            String arg = args[i];
            // Tokens without a leading dash are skipped here; a value token is consumed by the i++
            // below and never reaches this test.
            if (!(arg.startsWith("--") || arg.startsWith("-"))) continue;
            String fullarg = arg;

            /*
             * Is this a valid argument?
             */
            if (!syntax.hasArgument(fullarg))
                throw new ConfigException(
                		"CommandLineParser",
                     StringUtil.format(ParserMessages.INVALID_ARGUMENT,new String[]{fullarg}));
                
            ParsedArgument argument = this.syntax.getArgument(fullarg);

            /*
             * Do we need a value?
             */
            if (argument.isRepeatable())
            {
               String ss = i < args.length - 1 ? args[i + 1] : null;

               /*
                * The next token is taken as the value unless it is
                * itself a known argument.
                */
               if (ss != null && (!ss.startsWith("--") && !ss.startsWith("-") || !syntax.hasArgument(ss)))
               {
                  // Only repeatable arguments take a value. With "-o" repeatable, "-o out.txt"
                  // adds "out.txt" and "-o -5" adds "-5" when "-5" is not defined, while "-o -v"
                  // with "-v" defined adds nothing.
                  argument.addValue(ValueParser.parse(ss));
                  i++;
               }
               else
               {
                  // With no usable value, an argument whose value is not optional fails with a
                  // missing-value error.
                  if (!argument.isValueOptional())
                  {
                     throw new ConfigException(
                        "CommandLineParser",
                        StringUtil.format(ParserMessages.MISSING_VALUE,new String[]{fullarg}));
                  }
               }
            }

            // An argument given more than once is added to the table only once.
            if (!r.hasAlias(fullarg)) r.addEntry(argument);
        }

                /*
         * Is anything missing that we need?
         */
        for (ParsedArgument argument : this.syntax.getArguments())
        {
            // A required argument fails unless it collected at least one value.
            if (!argument.isRequired()) continue;
            if (0 != argument.getValues().size()) continue;

            throw new ConfigException(
                "CommandLineParser",
                StringUtil.format(ParserMessages.MISSING_VALUE,new String[]{argument.getDisplayName()}));
        }

        return r;
    }
}
