package RenvaLin;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Records each call to {@link #isBlocked} for a key and blocks the key
 * once it has been seen 5 or more times within the current time window.
 * The counting window is reset periodically, and blocked keys expire
 * after a fixed duration.
 */
public class RateLimiter
{

  static class BlockedKey
  {
    public BlockedKey(String k, long dur) {
      this.key = k;
      this.expiresAt = System.currentTimeMillis() + dur;
    }
    public boolean isExpired()
    {
      return expiresAt < System.currentTimeMillis();
    }

    public String key;
    public long expiresAt;
  }

  /**
   * The fifth call for a key within one window blocks it; while blocked, calls return true without
   * being counted.
   */
  public boolean isBlocked(String key)
  {
    synchronized(lock)
    {
      // Resetting drops all counts, so windows are fixed three-minute blocks from their start, not
      // sliding.
      if( windowExpired() )
      {
        resetLimiter();
      }
      // Expired blocks are purged at most once per cleanup interval.
      if(cleanupDue())
      {
        removeExpired();
        nextCleanup = System.currentTimeMillis() + CLEANUP_INTERVAL;
      }
      // A block that has expired but is not yet purged falls through and the key is counted again.
      if( blocked.containsKey(key) && !blocked.get(key).isExpired() )
      {
        return true;
      }
      limiter.record(key);
      // This is our rate limit test. If this many hits
      // happened in the time range, we reject it.
      if(limiter.getCount(key) >= 5)
      {
        blocked.put(key, new BlockedKey(key, BLOCK_DURATION));
        return true;
      }
      return false;
    }
  }

  private boolean cleanupDue()
  {
    return nextCleanup < System.currentTimeMillis();
  }

  private boolean windowExpired()
  {
    return windowStart + TIME_WINDOW < System.currentTimeMillis();
  }

  private void removeExpired()
  {
    // Keys are collected first and removed afterwards, so the table is not changed while being
    // enumerated.
    Vector remove = new Vector();
    for( Enumeration keys = blocked.keys(); keys.hasMoreElements(); )
    {
      String k = (String)keys.nextElement();
      if( blocked.get(k).isExpired() )
      {
        remove.add(k);
      }
    }
    for( Object k :  remove )
    {
      blocked.remove(k);
    }
  }

  private void resetLimiter()
  {
    limiter = new CountMinSketch(Math.pow(10,-7), 0.0005);
    windowStart = System.currentTimeMillis();
  }

  public RateLimiter()
  {
    blocked = new Hashtable<String, BlockedKey>();
    resetLimiter();
    nextCleanup = System.currentTimeMillis() + CLEANUP_INTERVAL;
  }

  private CountMinSketch limiter;
  private Hashtable<String, BlockedKey> blocked;
  private final static long BLOCK_DURATION = 10*60*1000; // Block a key for 10 minutes
  private final Object lock = new Object();
  private long windowStart;
  /**
   * Counting window of three minutes.
   */
  private final static long TIME_WINDOW = 3*60*1000;
  private long nextCleanup;
  /**
   * Expired blocks are purged at most once a minute.
   */
  private final static long CLEANUP_INTERVAL = 1*60*1000;
}
