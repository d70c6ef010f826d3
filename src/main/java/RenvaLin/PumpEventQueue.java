package RenvaLin;

import java.awt.AWTEvent;
import java.awt.EventQueue;

/**
 * The event queue EventPump pushes on the system queue while a job runs on
 * the event dispatch thread: the job, which holds that thread, takes the
 * waiting events from it and dispatches them itself.
 */
class PumpEventQueue extends EventQueue {
  @Override
  public void dispatchEvent(AWTEvent event) {
    super.dispatchEvent(event);
  }
}
