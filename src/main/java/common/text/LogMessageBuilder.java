package common.text;

/**
 * Starts a log message; the chained append and toString calls are StringBuilder's.
 */
public final class LogMessageBuilder {
    private LogMessageBuilder() {
    }

    public static StringBuilder start(String text) {
        return new StringBuilder(text);
    }
}
