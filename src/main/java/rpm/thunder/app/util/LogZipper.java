package rpm.thunder.app.util;

public class LogZipper
{
    public WorkMode mode = WorkMode.DIAGNOSTICS;
    public String command = "";

    /**
     * @param m
     * @param s
     */
    public LogZipper(WorkMode m, String s)
    {
        mode = m;
        command = s;
    }

    /**
     * Runs the given command through the shell, which expands its wildcards, and waits for it.
     *
     * @param aCommand
     */
    public void exec2(final String aCommand)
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
