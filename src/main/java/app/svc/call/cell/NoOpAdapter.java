package app.svc.call.cell;

/**
 * A listener whose reset does nothing.
 */
public class NoOpAdapter implements CellListener {
    public NoOpAdapter() {
    	
    }

    @Override
    public void reset() {

    }
}
