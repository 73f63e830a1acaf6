package app.layout.pip;

import b.b.a.a.l;

public class ParseIntFunction implements l {
    public ParseIntFunction(AssetLayoutManager manager) {}

    @Override
    public Object apply(Object src) {
        // A non-numeric key throws NumberFormatException.
        return Integer.parseInt((String) src);
    }
}
