/*
 * Empty class with no fields or methods, only the default constructor.
 */
package app.svc.call.cell;

public class CellPlaceholder {
}
