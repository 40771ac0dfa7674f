package app.version;

/**
 * The names and versions of the libraries in the app, as one line.
 */
public interface LibraryInfo {
    /**
     * Implementations return the whole line at once; no per-library accessor exists.
     */
    String getLibraryInfo();
}
