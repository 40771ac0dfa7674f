/*
 * Immutable value implementation of Event that holds an optional code, a required payload and a
 * required priority, with value-based equality. Because the constructor rejects a null payload or
 * priority, equals and hashCode null-check only the code.
 */
package app.transport;

import androidx.annotation.Nullable;

import com.google.android.datatransport.Priority;

public final class AutoValueEvent<T> extends Event<T> {

  public final Integer code;
  public final T payload;
  public final Priority priority;

  public AutoValueEvent(@Nullable Integer code, T payload, Priority priority) {
    this.code = code;
    // The payload is checked before the priority, so when both are null the message names the
    // payload.
    if (payload == null) {
      throw new NullPointerException("Null payload");
    } else {
      this.payload = payload;
      if (priority == null) {
        throw new NullPointerException("Null priority");
      } else {
        this.priority = priority;
      }
    }
  }

  @Nullable
  @Override
  public Integer getCode() {
    return this.code;
  }

  @Override
  public T getPayload() {
    return this.payload;
  }

  @Override
  public Priority getPriority() {
    return this.priority;
  }

  @Override
  public boolean equals(Object o) {
    boolean equal = true;
    if (o == this) {
      return true;
    } else {
      // Compares against any Event through its getters, not only against this class, so equal
      // field values match across implementations.
      if (o instanceof Event) {
        Event that = (Event) o;
        if ((this.code == null ? that.getCode() == null : this.code.equals(that.getCode()))
            && this.payload.equals(that.getPayload())
            && this.priority.equals(that.getPriority())) {
          return equal;
        }
      }

      equal = false;
      return equal;
    }
  }

  @Override
  public int hashCode() {
    int h = 1;
    // Each field is folded in by multiplying by 1000003 and then XOR-ing its hash; a null code
    // contributes 0.
    h *= 1000003;
    h ^= this.code == null ? 0 : this.code.hashCode();
    h *= 1000003;
    h ^= this.payload.hashCode();
    h *= 1000003;
    h ^= this.priority.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "Event{code="
        + this.code
        + ", payload="
        + this.payload
        + ", priority="
        + this.priority
        + "}";
  }
}
