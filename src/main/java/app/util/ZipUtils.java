/*
 * Writes a file, or a whole directory tree, into a new zip archive. zipToFile opens the output and
 * starts addToZip with an empty path. addToZip recurses through directories and builds each entry
 * name from its parent's path.
 */
package app.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public ZipUtils() {
    }

    public synchronized void zipToFile(File src, String target) throws IOException {
        // The target file is created or overwritten, and the finally block closes the stream
        // whether or not adding succeeds.
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(target));

        try {
            this.addToZip(src, zos, "");
        } finally {
            zos.close();
        }

    }

    public final synchronized void addToZip(File src, ZipOutputStream zos, String path) throws IOException {
        if (src.isDirectory()) {
            File[] files = src.listFiles();
            // Paths nest under their parent directory. A directory holding sub/a.txt yields
            // entries "sub/" and "sub/a.txt"; the top directory itself has no entry.
            if (path.length() > 0) {
                zos.putNextEntry(new ZipEntry(path + "/"));
            }
            path = path.length() == 0 ? "" : path + "/";

            for(int i = 0; i < files.length; ++i) {
                this.addToZip(files[i], zos, path + files[i].getName());
            }
        } else {
            // A file passed straight to zipToFile is stored under its own name; nested files use
            // the path built for them.
            if (path.length() > 0) {
                zos.putNextEntry(new ZipEntry(path));
            } else {
                zos.putNextEntry(new ZipEntry(src.getName()));
            }

            FileInputStream fis = new FileInputStream(src);

            try {
                // Contents are copied in 1024-byte chunks until read returns -1.
                byte[] buf = new byte[1024];

                int readNum;
                while((readNum = fis.read(buf)) != -1) {
                    zos.write(buf, 0, readNum);
                }
            } finally {
                fis.close();
            }
        }

    }
}
