package app.svc.call.cell;

/**
 * Interface with no methods. SvcBaseCellAdapter passes an instance of it to each cell operator.
 */
public interface CellListener {
}
