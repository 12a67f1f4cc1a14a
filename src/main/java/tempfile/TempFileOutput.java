/*
 * Holds one temp file and the output stream opened on it at construction. open returns that same
 * stream every time; delete closes the stream first and then removes the file, throwing if removal
 * fails.
 */
package tempfile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.nanohttpd.protocols.http.NanoHTTPD;

public class TempFileOutput implements TempFile {
    private final File file;
    private final OutputStream stream;

    public TempFileOutput(File file) throws IOException {
        // The parameter is the target directory; createTempFile adds a unique part after the
        // prefix.
        this.file = File.createTempFile("NanoHTTPD-", "", file);
        this.stream = new FileOutputStream(this.file);
    }

    @Override
    public void delete() throws Exception {
        NanoHTTPD.safeClose(this.stream);
        if (!this.file.delete()) {
            throw new Exception("could not delete temporary file: " + this.file.getAbsolutePath());
        }
    }

    @Override
    public String getName() {
        return this.file.getAbsolutePath();
    }

    @Override
    public OutputStream open() throws Exception {
        return this.stream;
    }
}
