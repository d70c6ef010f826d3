package RenvaLin;

/**
 * A job that the user waits for in a window (listing a connection's tables,
 * running a procedure). A job that runs on the event dispatch thread, or
 * under a modal dialog, calls pumpEvents() between its steps so that
 * EventPump dispatches the events that wait meanwhile and the window stays
 * responsive.
 */
class JobContext {
  /** The system property that chooses how EventPump pumps (see getEventPumpMode). */
  public static final String EVENT_PUMP_MODE = "RenvaLin.eventPumpMode";

  private final boolean modal;
  private boolean eventPumpEnabled = true;
  private int dispatchedEvents;

  public JobContext(boolean modal) {
    this.modal = modal;
  }

  /**
   * How EventPump pumps: 1 takes the events one by one from the system queue
   * and hands each to its component; any other value (the default, 2) pushes
   * a PumpEventQueue and dispatches everything that waits in it.
   */
  public static int getEventPumpMode() {
    try {
      return Integer.parseInt(System.getProperty(EVENT_PUMP_MODE, "2").trim());
    } catch (NumberFormatException e) {
      return 2;
    }
  }

  /** Whether a modal window waits for the job (then events are pumped from any thread that runs it). */
  public boolean isModal() {
    return modal;
  }

  public boolean isEventPumpEnabled() {
    return eventPumpEnabled;
  }

  /** Switched off when there is no event queue to pump (no display). */
  public void setEventPumpEnabled(boolean enabled) {
    this.eventPumpEnabled = enabled;
  }

  /** Called by EventPump after each event it dispatched for the job. */
  public void onEventDispatched() {
    dispatchedEvents++;
  }

  public int getDispatchedEvents() {
    return dispatchedEvents;
  }

  /** Lets the waiting events through, unless pumping was switched off. */
  public void pumpEvents() {
    if (eventPumpEnabled) {
      EventPump.pumpEvents(this);
    }
  }
}
