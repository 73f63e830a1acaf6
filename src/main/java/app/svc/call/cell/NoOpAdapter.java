package app.svc.call.cell;

/**
 * Ignores the adapter it is given, and reset does nothing.
 */
public class NoOpAdapter implements CellListener {
    public NoOpAdapter(SvcBaseCellAdapter svcBaseCellAdapter) {
    	
    }

    @Override
    public void reset() {

    }
}
