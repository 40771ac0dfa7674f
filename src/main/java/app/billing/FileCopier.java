/*
 * Copies one file's bytes to another in 16 KiB chunks, logging and stopping at the first
 * IOException. The destination is opened only after the source opens, so a source that can't be
 * opened leaves dest untouched. Both streams are closed in finally, with the output flushed first,
 * and close errors are ignored.
 */
package app.billing;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopier {
    public static void copyFile(File source, File dest) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[16 * 1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; a zero-length read writes
            // nothing.
            while ((len = in.read(buffer)) >= 0) {
                out.write(buffer, 0, len);
            }
        } catch (final IOException ex) {
            Log.w("AppLog", "failed copying of " + source.toString(), ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (final IOException e) {
                    // Ignore
                }
            }
            if (out != null) {
                try {
                    out.flush();
                } catch (IOException e) {
                }
                try {
                    out.close();
                } catch (final IOException e) {
                    // Ignore
                }
            }
        }
    }
}
