/*
 * Empty marker interface that CellView implements; it declares no methods.
 */
package app.svc.call.cell;

public interface CellMarker {
}
