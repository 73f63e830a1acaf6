package rpm.thunder.app;

/**
 * Constants shared by the service and the SDK facade.
 */
public class Consts
{
    /**
     * Local small window content.
     * 
     */
    public enum LocalContentType
    {
        /**
         * Declaration order fixes ordinal(): no_content is 0, miracast is 3.
         */
        no_content, local_hdmi, smart_paring, miracast;
    }

    /**
     * Software upgrade status.
     * 
     */
    public enum SoftwareUpgradeStatus
    {
        /**
         * Order fixes ordinal(): SOFT_UPDATE_SUCCESS is 0, SOFT_UPDATE_UNKONW is 3.
         */
        SOFT_UPDATE_SUCCESS, SOFT_UPDATE_INVALID_KEY, SOFT_UPDATE_SKIPPED, SOFT_UPDATE_UNKONW;
    }

    /**
     * Time format displayed.
     * 
     */
    public enum TimeFormat
    {
        /**
         * CLOCK_12HOUR has ordinal 0, CLOCK_24HOUR ordinal 1; reordering swaps them.
         */
        CLOCK_12HOUR, CLOCK_24HOUR;
    }
}
