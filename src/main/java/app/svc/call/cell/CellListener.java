package app.svc.call.cell;

/**
 * SvcBaseCellAdapter passes an instance of it to each cell operator. reset runs when a surface
 * cell leaves the window.
 */
public interface CellListener {
    void reset();
}
