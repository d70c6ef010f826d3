/*
 * Drains pending AWT events while a job runs. The first call only sets things up: it fetches the
 * system event queue and, by mode, either uses it directly or pushes a private queue on top when
 * the job is modal or running on the dispatch thread. Later calls dispatch one event in mode 1, or
 * every queued event otherwise.
 */
package RenvaLin;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuComponent;
import java.awt.Toolkit;

class EventPump
{
	public static EventQueue queue = null;
	public static Thread dispatchThread = null;
	public static int mode = JobContext.getEventPumpMode();
	
	static private final AWTEvent wakeupEvent = new QueuedDispatchEvent(); 
	
	public static void pumpEvents(JobContext jobCtx)
	{
		if (queue == null)
		{
			// initialize
			EventQueue evtQ = null;
			try
			{
				evtQ = Toolkit.getDefaultToolkit().getSystemEventQueue();
			}
			catch (Throwable e) 
			{
			}
			// If the toolkit yields no queue or throws, pumping is switched off for the job.
			if (evtQ == null)
			{
				jobCtx.setEventPumpEnabled(false);
				return;
			}
			
			if (mode == 1)
			{
				queue = evtQ;
			}
			else 
			{
				if (EventQueue.isDispatchThread())
					dispatchThread = Thread.currentThread();
				if (jobCtx.isModal() 
						|| dispatchThread != null 
						|| EventQueue.isDispatchThread())
				{
					queue = new PumpEventQueue();
					evtQ.push(queue);
				}
			}
		}
		else if (mode == 1)
		{
			if (queue.peekEvent() == null)
				return;
			
			try
			{
				AWTEvent evt = queue.getNextEvent();
				Object src = evt.getSource();
				if (src instanceof Component)
					((Component)src).dispatchEvent(evt);
				else if (src instanceof MenuComponent)
					((MenuComponent)src).dispatchEvent(evt);
				
			}
			catch (Throwable e)
			{
			}
			finally {
				jobCtx.onEventDispatched();
			}
		}
		else if (dispatchThread != null || EventQueue.isDispatchThread())
		{
			try
			{
				if (queue.peekEvent() == null)
				{
					// An empty queue gets the shared wakeup event posted and the call returns, so
					// dispatching waits for a later call.
					queue.postEvent(wakeupEvent);
					return;
				}
				
				while (queue.peekEvent() != null)
				{
					((PumpEventQueue)queue).dispatchEvent(queue.getNextEvent());
				}
			}
			catch (Throwable e)
			{
			}
		}
	}
}
