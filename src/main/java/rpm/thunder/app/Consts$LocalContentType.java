package rpm.thunder.app;

/**
 * Local small window content.
 * 
 */
public enum Consts$LocalContentType
{
    /**
     * Declaration order fixes ordinal(): no_content is 0, miracast is 3.
     */
    no_content, local_hdmi, smart_paring, miracast;
}
