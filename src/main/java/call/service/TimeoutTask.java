/*
 * Timer task that, when run, calls the given CallTimer's sendTimeout with the MessengerWrapper it
 * was built with.
 */
package call.service;

import app.util.MessengerWrapper;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask
{
    public final CallTimer manager;
    public final MessengerWrapper callback;

    public TimeoutTask(CallTimer manager, MessengerWrapper handler)
    {
        this.manager = manager;
        this.callback = handler;
    }

    @Override
    public void run()
    {
        manager.sendTimeout(callback);
    }

}
