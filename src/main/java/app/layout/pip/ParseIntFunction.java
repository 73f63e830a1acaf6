/*
 * Raw Guava Function that casts its input to String and parses it as an int; non-numeric input
 * throws.
 */
package app.layout.pip;

import com.google.common.base.Function;

public class ParseIntFunction implements Function {
    public ParseIntFunction() {}

    @Override
    public Object apply(Object src) {
        return Integer.parseInt((String) src);
    }
}
