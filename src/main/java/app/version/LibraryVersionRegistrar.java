/*
 * Produces a space-separated name/version string from two sources: the LibraryVersion set injected
 * by the component container, formatted once in the constructor, and the shared LibraryRegistry,
 * read again on every getLibraryInfo call. component declares the set dependency and create wires
 * it together with the registry singleton.
 */
package app.version;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

/**
 * Builds the library information string from all registered {@link LibraryVersion}s.
 */
public class LibraryVersionRegistrar implements LibraryInfo {

    public final String libraryInfo;
    public final LibraryRegistry registry;

    /**
     * Create a component that provides the {@link LibraryInfo}.
     */
    public static Component<LibraryInfo> component() {
        return Component.builder(LibraryInfo.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(LibraryVersionRegistrar::create)
                .build();
    }

    public static LibraryInfo create(ComponentContainer container) {
        return new LibraryVersionRegistrar(
                container.setOf(LibraryVersion.class),
                LibraryRegistry.getInstance());
    }

    public LibraryVersionRegistrar(Set<LibraryVersion> libraryVersions, LibraryRegistry registry) {
        this.libraryInfo = formatLibraries(libraryVersions);
        this.registry = registry;
    }

    /**
     * The result will have the format "[libraryName1]/[version1] [libraryName2]/[version2] ..."
     */
    @Override
    public String getLibraryInfo() {
        // When the registry is empty the cached string is returned unchanged; otherwise its
        // entries follow after one space, e.g. cached "a/1" and registry {b/2} give "a/1 b/2".
        Set<LibraryVersion> set = registry.getLibraries();
        if (set.isEmpty()) {
            return libraryInfo;
        }
        return libraryInfo + ' ' + formatLibraries(set);
    }

    public static String formatLibraries(Set<LibraryVersion> libraryVersions) {
        StringBuilder builder = new StringBuilder();
        Iterator<LibraryVersion> iterator = libraryVersions.iterator();
        while (iterator.hasNext()) {
            LibraryVersion libraryVersion = iterator.next();
            String name = libraryVersion.getLibraryName();
            String version = libraryVersion.getVersion();
            builder.append(name);
            builder.append('/');
            builder.append(version);
            // The separator goes only between entries, so an empty set yields an empty string and
            // a single entry has no trailing space; order follows the set's iterator.
            if (iterator.hasNext()) {
                builder.append(' ');
            }
        }
        return builder.toString();
    }

}
