package common.json;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON text to and from objects, through Gson. Empty or null text reads as null. In the object
 * map, numbers come back as Double.
 */
public final class JsonUtil {
    public static final Type STRING_MAP_TYPE = new TypeToken<Map<String, String>>() {}.getType();
    public static final Type OBJECT_MAP_TYPE = new TypeToken<Map<String, Object>>() {}.getType();
    public static final Type BOOLEAN_MAP_TYPE = new TypeToken<Map<String, Boolean>>() {}.getType();
    public static final Type INTEGER_MAP_TYPE = new TypeToken<Map<String, Integer>>() {}.getType();
    /** A HashMap, so the result can go into a Bundle as a Serializable. */
    public static final Type MAP_TYPE = new TypeToken<HashMap<String, Object>>() {}.getType();

    private static final Gson GSON = new Gson();

    private JsonUtil() {
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static <T> T fromJson(InputStream in, Type type) {
        return GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
    }
}
