/*
 * Immutable value holding a library name and version, rejecting null for either and comparing both
 * fields against any LibraryVersion.
 */
package app.version;

import javax.annotation.Nonnull;

public final class AutoValueLibraryVersion extends LibraryVersion {

  public final String libraryName;
  public final String version;

  public AutoValueLibraryVersion(
      String libraryName,
      String version) {
    if (libraryName == null) {
      throw new NullPointerException("Null libraryName");
    }
    this.libraryName = libraryName;
    if (version == null) {
      throw new NullPointerException("Null version");
    }
    this.version = version;
  }

  @Nonnull
  @Override
  public String getLibraryName() {
    return libraryName;
  }

  @Nonnull
  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LibraryVersion implementation is accepted, so instances with the same name and version
    // are equal whatever their class.
    if (o instanceof LibraryVersion) {
      LibraryVersion that = (LibraryVersion) o;
      return (this.libraryName.equals(that.getLibraryName()))
          && (this.version.equals(that.getVersion()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes both field hashes with the 1000003 multiplier, so instances of this class that are
    // equal hash alike.
    int h = 1;
    h *= 1000003;
    h ^= libraryName.hashCode();
    h *= 1000003;
    h ^= version.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "LibraryVersion{"
        + "libraryName=" + libraryName + ", "
        + "version=" + version
        + "}";
  }

}
