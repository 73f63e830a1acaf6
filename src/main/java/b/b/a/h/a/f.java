/*
 * Public class with no fields, constructors or methods.
 */
package b.b.a.h.a;

public class f {
}
