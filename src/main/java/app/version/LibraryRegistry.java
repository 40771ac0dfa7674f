package app.version;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Registry of additional libraries.
 */
public class LibraryRegistry {

    public final Set<LibraryVersion> libraries = new HashSet<>();

    /**
     * Volatile, so a thread passing the unlocked check sees a fully built instance.
     */
    public volatile static LibraryRegistry instance = null;

    public static LibraryRegistry getInstance() {
        // Double-check locking pattern
        if (instance == null) {
            synchronized (LibraryRegistry.class) {
                // Checked again under the lock so two racing threads create only one registry.
                if (instance == null) {
                    instance = new LibraryRegistry();
                }
            }
        }

        return instance;
    }

    /**
     * Get the registered libraries.
     *
     * @return an unmodifiable set of registered libraries.
     */
    public Set<LibraryVersion> getLibraries() {
        synchronized (libraries) {
            // The lock covers only making the read-only view; later reads through it are not
            // locked.
            return Collections.unmodifiableSet(libraries);
        }
    }

}
