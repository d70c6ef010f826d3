/*
 * Static numeric helpers: tolerant comparison and rounding, cached powers of ten, gcd, hyperbolic
 * and logarithm functions, and variance and standard deviation built on one shared sum-of-squares
 * routine. It also exposes one shared Random instance.
 */
package RenvaLin;

import java.util.Random;

class MathUtil
{

    /**
     * Exact powers 10^0 through 10^15, used by powerOfTen in place of Math.pow.
     */
    public static final double powersOfTen[] = {
        1.0D, 10D, 100D, 1000D, 10000D, 100000D, 1000000D, 10000000D, 100000000D, 1000000000D, 
        1E+010D, 1E+011D, 1E+012D, 1E+013D, 1E+014D, 1E+015D
    };
    // 2^48: values closer than |a| / 2^48 count as equal
    private static final double QUANTIZE_TOLERANCE_REL = 2.8147497671065598E+014D;
    public static final Random random = new Random();

    public MathUtil()
    {
    }

    /**
     * The tolerance is relative to |a|. When a is 0, only an exact match counts, since the bound
     * is then 0 and the test is strict.
     */
    public static final boolean approxEquals(double a, double b)
    {
        if(a == b)
            return true;
        else
            return Math.abs(a - b) < Math.abs(a) / QUANTIZE_TOLERANCE_REL;
    }

    public static final double ceilingTolerant(double val)
    {
        double res = Math.ceil(val);
        // Corrects a value sitting just above an integer through rounding error:
        // 2.0000000000000004 has ceil 3 but matches 2 within tolerance, so 2 is returned.
        if(approxEquals(val, res - 1.0D))
            return res - 1.0D;
        else
            return res;
    }

    public static final double floorTolerant(double val)
    {
        double res = Math.floor(val);
        // Mirror case: 2.9999999999999996 floors to 2 but matches 3, so 3 is returned.
        if(approxEquals(val, res + 1.0D))
            return res + 1.0D;
        else
            return res;
    }

    public static final double powerOfTen(int exponent)
    {
        // Exponent 3 gives the table entry 1000, while 16 or −1 go through Math.pow.
        if(exponent >= 0 && exponent < powersOfTen.length)
            return powersOfTen[exponent];
        else
            return Math.pow(10D, exponent);
    }

    public static final int gcd(int a, int b)
    {
        // Euclid's algorithm by remainders. gcd(12, 18) steps through (18, 12), (12, 6) and (6, 0)
        // and returns 6, and gcd(0, b) returns b.
        if(a == 0)
            return b;
        for(; b != 0;)
        {
            int tmp = b;
            b = a % b;
            a = tmp;
        }

        return a;
    }

    public static final double acosh(double val)
    {
        // Computes ln(x + √(x²−1)); values below 1 give NaN from the square root.
        return Math.log(Math.sqrt(Math.pow(val, 2D) - 1.0D) + val);
    }

    public static final double sinh(double val)
    {
        // Computes (e^x − e^−x) / 2 using pow on the constant e.
        return (Math.pow(2.7182818284590451D, val) - Math.pow(2.7182818284590451D, -val)) / 2D;
    }

    public static final double logBase(double arg, double base)
    {
        // Gives NaN for base 1, and for base 0 or positive infinity unless arg is 1. Otherwise it
        // computes ln(arg)/ln(base), so logBase(8, 2) is about 3.
        return base != 1.0D && (arg == 1.0D || base != 0.0D && base != (1.0D / 0.0D)) ? StrictMath.log(arg) / StrictMath.log(base) : (0.0D / 0.0D);
    }

    public static final double tanh(double val)
    {
        double exp = Math.pow(2.7182818284590451D, val);
        double expNeg = Math.pow(2.7182818284590451D, -val);
        // Computes the ratio (e^x − e^−x)/(e^x + e^−x).
        return (exp - expNeg) / (exp + expNeg);
    }

    public static final double sampleStdDev(double d[])
    {
        double dev = (0.0D / 0.0D);
        if(d != null && d.length > 1)
        {
            int n = d.length;
            // Divides n·Σx² − (Σx)² by n(n−1), which equals Σ(x−mean)²/(n−1); null or fewer than
            // two values give NaN.
            dev = Math.sqrt(Math.max(0.0D, sumSquaredDeviations(d) / (double)(n * (n - 1))));
        }
        return dev;
    }

    public static final double populationStdDev(double d[])
    {
        double dev = (0.0D / 0.0D);
        if(d != null && d.length > 0)
        {
            int n = d.length;
            // Divides by n² for the population form; a null or empty array gives NaN.
            dev = Math.sqrt(Math.max(0.0D, sumSquaredDeviations(d) / (double)(n * n)));
        }
        return dev;
    }

    // Returns n times the sum of squared deviations from the mean.
    public static final double sumSquaredDeviations(double d[])
    {
        double sumsqdev = (0.0D / 0.0D);
        if(d != null && d.length > 0)
        {
            int n = d.length;
            double sum = 0.0D;
            double sumsq = 0.0D;
            for(int i = 0; i < n; i++)
            {
                sum += d[i];
                sumsq += d[i] * d[i];
            }

            // For {1, 2, 3}: sum 6 and sum of squares 14, so 3·14 − 36 = 6, which is 3 times the
            // squared deviations 2.
            sumsqdev = (double)n * sumsq - sum * sum;
        }
        return sumsqdev;
    }

    public static final double sampleVariance(double d[])
    {
        double dev = (0.0D / 0.0D);
        if(d != null && d.length > 1)
        {
            int n = d.length;
            // The same {1, 2, 3} gives 6 / (3·2) = 1; Math.max turns any small negative rounding
            // result into 0.
            dev = Math.max(0.0D, sumSquaredDeviations(d) / (double)(n * (n - 1)));
        }
        return dev;
    }

    public static final double populationVariance(double d[])
    {
        double dev = (0.0D / 0.0D);
        if(d != null && d.length > 0)
        {
            int n = d.length;
            // The same data gives 6 / 9 ≈ 0.667.
            dev = Math.max(0.0D, sumSquaredDeviations(d) / (double)(n * n));
        }
        return dev;
    }

}
