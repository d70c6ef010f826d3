/*
 * RAND returns a double from a fresh Random, seeded by the single argument converted to int or,
 * with no argument, by the current millisecond time.
 */
package RenvaLin;

import java.util.Random;

/**
 * Returns a random number between 0 and 1.
 */
public class RandomFunction extends BaseSqlFunction
{

	/**
	 * Constructs the RAND function.
	 */
	public RandomFunction()
	{
		super("RAND",java.sql.Types.DOUBLE,0,1);
	}

	@Override
	public Object evaluate(EvalContext2 ctx, Object[] args) throws Exception
	{
		checkArgs(args);
		if(args.length == 0)
			return clockRandom();
		int value = converter.asInt(args[0],0);
		// Each call builds a new Random, so the same seed always yields the same value.
		return randomFromSeed(value);
	}

	@Override
	public boolean isVolatile()
	{
		return false;
	}

	private double randomFromSeed(long seed)
	{
		return new Random(seed).nextDouble();
	}

	/**
	 * Two calls within the same millisecond return the same value.
	 */
	private double clockRandom()
	{
		return randomFromSeed(System.currentTimeMillis());
	}

}
