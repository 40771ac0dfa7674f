/*
 * Value type pairing a non-null library name and version; create returns the concrete
 * implementation holding both.
 */
package app.version;

import com.google.auto.value.AutoValue;

import javax.annotation.Nonnull;

/**
 * Represents a specific version of a library.
 */
@AutoValue
public abstract class LibraryVersion {
    @Nonnull
    public abstract String getLibraryName();

    @Nonnull
    public abstract String getVersion();

    public static LibraryVersion create(String libraryName, String version) {
        return new AutoValueLibraryVersion(libraryName, version);
    }
}
