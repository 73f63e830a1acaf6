/*
 * Lists the cell layout kinds and maps each constant's name string back to its constant for
 * lookups.
 */
package rpm.thunder.app.svc.call.view;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ViewCellType {
    GALLERY_HORIZONTAL,
    GALLERY_VERTICAL,
    GALLERY,
    ACTIVE_SPEAKER,
    FULL_SCREEN;

    public static Map<String, ViewCellType> lookup = new HashMap<String, ViewCellType>();
    static {
        for (ViewCellType vct : EnumSet.allOf(ViewCellType.class))
            lookup.put(vct.toString(), vct);
    }

    /**
     * Needs the exact constant name, such as "GALLERY"; any other spelling or case, or null, gives
     * null.
     */
    public static ViewCellType get(String viewType) {
        return lookup.get(viewType);
    }
}
