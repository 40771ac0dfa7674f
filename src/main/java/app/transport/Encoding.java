/*
 * Value type wrapping an encoding name; equality, hashing and the string form all depend only on
 * that name.
 */
package app.transport;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Specifies an encoding by name.
 */
public final class Encoding {
  public final String name;

  public Encoding(@NonNull String name) {
    // A null name fails here regardless of the @NonNull annotation, which is not enforced at
    // runtime.
    if (name == null) {
      throw new NullPointerException("name is null");
    } else {
      this.name = name;
    }
  }

  public static Encoding of(@NonNull String name) {
    return new Encoding(name);
  }

  public String getName() {
    return this.name;
  }

  public boolean equals(@Nullable Object obj) {
    if (this == obj) {
      return true;
    } else if (!(obj instanceof Encoding)) {
      return false;
    } else {
      Encoding other = (Encoding) obj;
      return this.name.equals(other.name);
    }
  }

  public int hashCode() {
    // Equal names give equal hashes, which keeps hashCode consistent with equals.
    int result = 1000003;
    result ^= this.name.hashCode();
    return result;
  }

  @NonNull
  public String toString() {
    // For example, a name of proto gives Encoding{name="proto"}, with quotes around the name.
    return new StringBuilder().append("Encoding{name=\"").append(this.name).append("\"}").toString();
  }
}
