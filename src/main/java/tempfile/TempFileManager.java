/*
 * Tracks temp files made in the JVM temp directory so they can be removed together. create builds
 * a TempFileOutput and records it; clear deletes every recorded file, logging failures instead of
 * throwing, then forgets them all.
 */
package tempfile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.nanohttpd.protocols.http.NanoHTTPD;

public class TempFileManager implements TempFileStore {
    private final File directory = new File(System.getProperty("java.io.tmpdir"));
    private final List<TempFile> files;

    public TempFileManager() {
        if (!this.directory.exists()) {
            this.directory.mkdirs();
        }
        this.files = new ArrayList<>();
    }

    @Override
    public TempFile create(String name) throws Exception {
        // The name argument is unused; TempFileOutput generates the file name.
        TempFileOutput tempFileOutput = new TempFileOutput(this.directory);
        this.files.add(tempFileOutput);
        return tempFileOutput;
    }

    @Override
    public void clear() {
        for (TempFile file : this.files) {
            try {
                file.delete();
            } catch (Exception e) {
                NanoHTTPD.LOG.log(Level.WARNING, "could not delete file ", e);
            }
        }
        // The list is emptied even after failed deletions, so those files are not retried later.
        this.files.clear();
    }
}
