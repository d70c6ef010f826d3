/*
 * Interns substrings of a StringBuffer, returning a pooled String when an equal one exists and
 * creating one only on a miss. Lookups use a seeded character hash and a chained table whose size
 * is a power of two. Instances are not thread safe.
 */
package RenvaLin;

/**
 * A String Pool which can be operate on string part
 * It's not a thread safe class
 */
public class StringPool
{
    private Entry buckets[];
    private int size;
    /**
     * Bucket count minus one; the count starts at 32 and stays a power of two.
     */
    private int mask = 31;
    private int hashSeed;

    public StringPool()
    {
        this.buckets = new Entry[mask + 1];
        // Clock-based seed, so bucket placement differs between instances.
        this.hashSeed = (int) System.currentTimeMillis();
    }

    public String intern(StringBuffer sb, int start, int end)
    {
        int count = end - start;
        // Empty or reversed ranges return "" without touching the pool.
        if(count <= 0)
            return "";

        int acc = hashSeed + count;
        acc = acc + (sb.charAt(start) ^ (acc << 7));
        for (int i = start + 1; i < end; i++)
            acc = acc + (sb.charAt(i) ^ (acc << 7));

        // Fix hash code
        acc = acc - (acc >> 17);
        acc = acc - (acc >> 11);
        acc = acc - (acc >> 5);

        Entry e = buckets[acc & mask];
        while(e != null)
        {
            if(e.hash == acc && StringPool.matchesAt(e.value, sb, start, end))
                return e.value;

            e = e.next;
        }

        // The substring is created only on a miss.
        return addEntry(sb.substring(start, end), acc);
    }

    private String addEntry(String value, int hash)
    {
        int byteBase = hash & mask;
        Entry newEntry = new Entry(value, hash, buckets[byteBase]);
        buckets[byteBase] = newEntry;

        // Post-increment compares the old size: the 32nd entry (old size 31 equals mask 31)
        // doubles the table to 64 buckets.
        if(size++ == mask)
            resize();

        return value;
    }

    private void resize()
    {
        int newMask = (mask << 1) + 1;
        Entry[] newBuckets = new Entry[newMask + 1];
        Entry[] oldBuckets = buckets;

        for(int i = 0; i < oldBuckets.length; i++)
            for(Entry e = oldBuckets[i], nextEntry; e != null; e = nextEntry)
            {
                // Entries are rehashed from their stored hash; each chain's order reverses during
                // the move.
                int byteBase = e.hash & newMask;
                nextEntry = e.next;
                e.next = newBuckets[byteBase];
                newBuckets[byteBase] = e;
            }

        buckets = newBuckets;
        this.mask = newMask;
    }

    public static boolean matchesAt(String value, StringBuffer sb, int spos, int epos)
    {
        int count = epos - spos;
        if (count != value.length())
            return false;

        for(int i = 0; i < count; i++)
        {
            char c = value.charAt(i);
            if (c != sb.charAt(spos + i))
                return false;
        }

        return true;
    }

    class Entry
    {
        public String value;
        public int hash;
        public Entry next;

        public Entry(String value, int hash, Entry next)
        {
            this.value = value;
            this.hash = hash;
            this.next = next;
        }
    }
}
