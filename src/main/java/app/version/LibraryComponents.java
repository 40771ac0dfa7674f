package app.version;

import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

public class LibraryComponents {

    /**
     * Creates component configurator using the embedded value.
     */
    public static Component<?> valueComponent(String libraryName, String version) {
        // The version is fixed here, at configuration time, and needs nothing from the container.
        return Component.intoSet(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    /**
     * Creates component configurator whose version is read from the context.
     */
    public static Component<?> contextComponent(
            String libraryName, VersionSupplier<Context> versionSupplier) {
        // The version is read later through createFromContext, not when this configurator is
        // built.
        return Component.intoSetBuilder(LibraryVersion.class)
                .add(Dependency.required(Context.class))
                .factory(container -> createFromContext(libraryName, versionSupplier, container))
                .build();
    }

    /**
     * Create a Library Version from a library which requires a context to retrieve its version.
     */
    public static LibraryVersion createFromContext(
            String libraryName, VersionSupplier<Context> supplier, ComponentContainer container) {
        // A null from the supplier makes LibraryVersion.create throw NullPointerException.
        String version = supplier.get(container.get(Context.class));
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
