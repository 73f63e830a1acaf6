/*
 * Final subclass of x fixing its type argument to String.
 */
package b.b.a.g;

public final class z extends x<String> {
}
