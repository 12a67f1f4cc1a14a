/*
 * Contract for creating temp files and clearing all those it made.
 */
package tempfile;

public interface TempFileStore {
    void clear();

    TempFile create(String name) throws Exception;
}
