package rpm.thunder.app;

/**
 * Time format displayed.
 * 
 */
public enum Consts$TimeFormat
{
    /**
     * CLOCK_12HOUR has ordinal 0, CLOCK_24HOUR ordinal 1; reordering swaps them.
     */
    CLOCK_12HOUR, CLOCK_24HOUR;
}
