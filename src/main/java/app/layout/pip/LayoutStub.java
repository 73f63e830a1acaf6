/*
 * Empty class declaring no fields or methods.
 */
package app.layout.pip;

public class LayoutStub {
}
