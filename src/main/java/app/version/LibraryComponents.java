package app.version;

import android.content.Context;

import m1.d_2;
import m1.e_2;
import m1.r_2;

public class LibraryComponents {

    /**
     * Creates component configurator using the embedded value.
     */
    public static d_2<?> valueComponent(String libraryName, String version) {
        // The version is fixed here, at configuration time, and needs nothing from the container.
        return d_2.j(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    /**
     * Creates component configurator whose version is read from the context.
     */
    public static d_2<?> contextComponent(
            String libraryName, VersionSupplier<Context> versionSupplier) {
        // The version is read later through createFromContext, not when this configurator is
        // built.
        return d_2.k(LibraryVersion.class)
                .b(r_2.i(Context.class))
                .f(container -> createFromContext(libraryName, versionSupplier, container))
                .d();
    }

    /**
     * Create a Library Version from a library which requires a context to retrieve its version.
     */
    public static LibraryVersion createFromContext(
            String libraryName, VersionSupplier<Context> supplier, e_2 container) {
        // A null from the supplier makes LibraryVersion.create throw NullPointerException.
        String version = supplier.get(container.a(Context.class));
        return LibraryVersion.create(libraryName, version);
    }

    /**
     * Fetches an android context dependant version value.
     */
    public interface VersionSupplier<T> {
        /**
         * Must not return null, since the result becomes a non-null version.
         */
        String get(T context);
    }
}
