package rpm.thunder.app.util;

public class LogZipper
{
    public WorkMode mode = WorkMode.DIAGNOSTICS;
    public String displayName = "";

    /**
     * @param mode
     * @param displayName
     */
    public LogZipper(WorkMode mode, String displayName)
    {
        this.mode = mode;
        this.displayName = displayName;
    }

    /**
     * Runs the given command through the shell, which expands its wildcards, and waits for it.
     *
     * @param aCommand
     */
    public void exec(final String aCommand)
    {
        try
        {
            Runtime.getRuntime().exec(new String[] {"sh", "-c", aCommand}).waitFor();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public enum WorkMode
    {
        DIAGNOSTICS, AUTO_BACKUP
    }

}
