/*
 * Opens the private "ui_info" SharedPreferences once and shares it through a lazily created
 * singleton that uses its first caller's Context.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class UiPrefs {

    public static UiPrefs instance;

    public final SharedPreferences prefs;
    private static final List<String> publicKey = Collections.unmodifiableList(Arrays.asList(
            "language", "ultrasonic"));

    public UiPrefs(Context context) {
        prefs = context.getSharedPreferences("ui_info", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized on the class, so concurrent first calls still create just one instance.
     */
    public static synchronized UiPrefs getInstance(final Context context) {
        if (instance == null) {
            instance = new UiPrefs(context);
        }
        return instance;
    }

}
