package app.layout.pip;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

import rpm.thunder.app.svc.call.layout.FileBaseLayout;

/**
 * A subclass lets Gson read the generic map type at runtime.
 */
public class LayoutMapToken extends TypeToken<Map<String, List<FileBaseLayout>>> {
    public LayoutMapToken() {}
}
