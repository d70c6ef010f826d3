package RenvaLin;

import java.util.TimerTask;

/**
 * Timer task with user define operation on timeout.
 */
class TimeoutTask extends TimerTask {

    private TimeoutTarget target;

    public TimeoutTask(TimeoutTarget t) {
        this.target = t;
    }

    @Override
    public void run() {
        // This runs on the timer thread, and target must be non-null by then.
        target.onTimeout();
    }
}
