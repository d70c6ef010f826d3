package RenvaLin;

/**
 * Counts how often keys were recorded, in fixed memory: a count-min sketch. A count is never
 * below the true count and exceeds it by at most epsilon times the number of records, except
 * with probability delta (Cormode and Muthukrishnan: width e/epsilon, depth ln(1/delta)).
 * RateLimiter makes a new one for each time window.
 */
class CountMinSketch {
    private final int[][] counts;
    private final int width;

    public CountMinSketch(double delta, double epsilon) {
        if (!(delta > 0 && delta < 1) || !(epsilon > 0 && epsilon < 1))
            throw new IllegalArgumentException("delta and epsilon must lie between 0 and 1.");
        width = (int) Math.ceil(Math.E / epsilon);
        counts = new int[(int) Math.ceil(Math.log(1 / delta))][width];
    }

    /** Counts one occurrence of the key. */
    public void record(String key) {
        int h1 = key.hashCode();
        int h2 = secondHash(key);
        for (int i = 0; i < counts.length; i++) {
            int[] row = counts[i];
            int col = bucket(h1, h2, i);
            if (row[col] < Integer.MAX_VALUE)
                row[col]++;
        }
    }

    /** The number of times the key was recorded (possibly more, never less). */
    public int getCount(String key) {
        int h1 = key.hashCode();
        int h2 = secondHash(key);
        int min = Integer.MAX_VALUE;
        for (int i = 0; i < counts.length; i++)
            min = Math.min(min, counts[i][bucket(h1, h2, i)]);
        return min;
    }

    private int bucket(int h1, int h2, int row) {
        return Math.floorMod(h1 + row * h2, width);
    }

    // FNV-1a over the chars, forced odd so that the rows differ
    private static int secondHash(String key) {
        int h = 0x811C9DC5;
        for (int i = 0; i < key.length(); i++) {
            h ^= key.charAt(i);
            h *= 16777619;
        }
        return h | 1;
    }
}
