/*
 * Gives each caller a fresh TempFileManager as its TempFileStore.
 */
package tempfile;

import org.nanohttpd.util.IFactory;

public class TempFileManagerFactory implements IFactory<TempFileStore> {
    @Override
    public TempFileStore create() {
        return new TempFileManager();
    }
}
