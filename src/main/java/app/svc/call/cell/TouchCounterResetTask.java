/*
 * Runnable that sets the given adapter's touchCounter back to zero each time it runs.
 */
package app.svc.call.cell;

public class TouchCounterResetTask implements Runnable {

    public final SvcBaseCellAdapter adapter;

    public TouchCounterResetTask(SvcBaseCellAdapter adapter) {
        this.adapter = adapter;
    }

    public void run() {
        this.adapter.touchCounter.set(0);
    }
    
}
