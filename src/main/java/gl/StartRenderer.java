package gl;

/**
 * Called by {@link GlHelper#linkProgram} after both shaders are attached and before the program
 * is linked, e.g. to bind attribute locations.
 */
public interface StartRenderer {
    /**
     * programId is a created program that is not yet linked, never 0.
     */
    void beforeLink(int programId);
}
