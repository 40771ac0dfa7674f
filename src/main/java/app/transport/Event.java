package app.transport;

import androidx.annotation.Nullable;

import com.google.android.datatransport.Priority;
import com.google.auto.value.AutoValue;

@AutoValue
public abstract class Event<T> {

  /** The custom code associated with this event. */
  @Nullable
  public abstract Integer getCode();

  /** The payload represents the data of an event. */
  public abstract T getPayload();

  /**
   * Makes an event with no code and DEFAULT priority. The payload must be non-null.
   */
  public static <T> Event<T> of(T payload){
    return new AutoValueEvent<>(null, payload, Priority.DEFAULT);
  }

  /** The priority associated with an event. */
  public abstract Priority getPriority();
}
