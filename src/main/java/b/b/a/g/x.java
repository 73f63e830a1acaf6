/*
 * Empty generic class with one type parameter and no members.
 */
package b.b.a.g;

public class x<T> {
}
