package app.battery;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

import rpm.service.RpmService;

/**
 * Accepts the per-core entries cpu0, cpu1, ... of /sys/devices/system/cpu. The service argument
 * is ignored.
 */
public class CpuDirectoryFilter implements FileFilter {
    private static final Pattern CPU_DIR = Pattern.compile("cpu[0-9]+");

    public CpuDirectoryFilter(RpmService service) {}

    @Override
    public boolean accept(File file) {
        return CPU_DIR.matcher(file.getName()).matches();
    }
}
