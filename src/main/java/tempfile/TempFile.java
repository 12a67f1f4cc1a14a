/*
 * Contract for a temp file that has a name, an output stream and a delete operation.
 */
package tempfile;

import java.io.OutputStream;

public interface TempFile {
    void delete() throws Exception;

    String getName();

    OutputStream open() throws Exception;
}
