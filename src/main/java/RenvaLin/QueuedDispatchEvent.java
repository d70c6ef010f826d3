/*
 * AWT event with a throwaway source and id 0 whose dispatch does nothing; posting it makes the
 * event queue run an empty dispatch.
 */
package RenvaLin;

import java.awt.AWTEvent;
import java.awt.ActiveEvent;

class QueuedDispatchEvent extends AWTEvent implements ActiveEvent {
	QueuedDispatchEvent() {
		super(new Object(), 0);
	}

	@Override
	public void dispatch() {
		// Intentionally empty.
	}
}
