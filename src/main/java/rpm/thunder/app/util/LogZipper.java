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
     * Runs the given command in a separate process.
     *
     * @param aCommand
     */
    public void exec2(final String aCommand)
    {
        try
        {
            Runtime.getRuntime().exec(aCommand);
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
