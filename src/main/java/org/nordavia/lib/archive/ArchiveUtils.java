package org.nordavia.lib.archive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具: unpacks a downloaded zip into a folder.
 */
public class ArchiveUtils {

    /**
     * Extracts every entry of the zip at zipPath into targetDir (entry paths kept); an entry
     * that would land outside targetDir fails the whole unpack. A new folder is filled under
     * another name and then renamed, so it only appears at targetDir whole.
     */
    public static void unpack(String zipPath, String targetDir) throws IOException {
        File target = new File(targetDir).getCanonicalFile();
        File dir = target.exists() ? target : new File(target.getPath() + ".part");
        dir.mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName()).getCanonicalFile();
                if (!out.getPath().startsWith(dir.getPath() + File.separator)) {
                    throw new IOException("entry outside target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
        }
        if (dir != target && !dir.renameTo(target)) {
            throw new IOException("cannot move the unpacked folder to " + target);
        }
    }
}
