package rpm.thunder.app;

/**
 * Software upgrade status.
 * 
 */
public enum Consts$SoftwareUpgradeStatus
{
    /**
     * Order fixes ordinal(): SOFT_UPDATE_SUCCESS is 0, SOFT_UPDATE_UNKONW is 3.
     */
    SOFT_UPDATE_SUCCESS, SOFT_UPDATE_INVALID_KEY, SOFT_UPDATE_SKIPPED, SOFT_UPDATE_UNKONW;
}
