/*
 * Keeps round-trip time estimates: the minimum, the latest sample, and moving averages of the time
 * and of its variation, from which a retransmission timeout is built.
 */
package RenvaLin;

class RttEstimator
{
	private int minRtt, latestRtt;
	private long firstSampleTime;
	private int smoothedRtt, rttVar;
	
	public RttEstimator()
	{
		minRtt = Integer.MAX_VALUE;
		smoothedRtt = 0;
		firstSampleTime = 0;
	}
	
	public void addSample(int newRtt, int ackDelay)
	{
	    // A first sample time of zero means no sample has been seen yet.
	    if (firstSampleTime == 0)
	    {
	    	firstSampleTime = System.currentTimeMillis();
	    }

	    latestRtt = newRtt;
	    int adjustedRtt = latestRtt;
	    if (adjustedRtt < minRtt) 
	    	minRtt = adjustedRtt;
	    // The first sample seeds the average with itself and the variation with half of it, so 100
	    // gives 100 and 50.
	    if (smoothedRtt == 0)
	    {
	    	smoothedRtt = adjustedRtt;
	    	rttVar = adjustedRtt / 2;
	    }
	    else
	    {
	        // The ack delay is removed only when the result still stays above the minimum; with
	        // minRtt 100, delay 10 and sample 140 it becomes 130.
	        if (minRtt + ackDelay < adjustedRtt)
	        	adjustedRtt -= ackDelay;
	        int rttVarSample = Math.abs(smoothedRtt - adjustedRtt);
	        // Continuing that case, the variation goes to (3*50 + 30) / 4 = 45 and the average to
	        // (7*100 + 130) / 8 = 103, with integer division.
	        rttVar = (3 * rttVar + rttVarSample) / 4;
	        smoothedRtt = (7 * smoothedRtt + adjustedRtt) / 8;
	    }
	}
	
	public long retransmissionTimeout(long kGranularity)
	{
	    // Before any sample the defaults give 333 + 664 plus the granularity.
	    return getSmoothedRtt() + Math.max(4 * getRttVar(), 1) + kGranularity;
	}
	
	public int getSmoothedRtt()
	{
	    if (smoothedRtt == 0)
	    	return 333;
	    return smoothedRtt;
	}
	
	public int getRttVar()
	{
	    if (rttVar == 0)
	    	return 166;
	    return rttVar;
	}
	
	public int getLatestRtt()
	{
		return latestRtt;
	}
	
	public long getFirstSampleTime()
	{
		return firstSampleTime;
	}
	
	@Override
	public String toString()
	{
	    return "[RTT]: min_rtt(" + minRtt + "), smoothed_rtt(" + smoothedRtt + "), rttvar(" +
	 		rttVar + "), latest_rtt(" + latestRtt + ")";
	}
}
