/*
 * Immutable pairing of a payload with its Class. The constructor passes both through
 * Preconditions.checkNotNull, so a null type or payload is rejected and neither getter returns
 * null.
 */
package event;

import com.google.firebase.components.Preconditions;

public class Event<T> {
    private final T payload;
    private final Class<T> type;

    public Event(Class<T> type, T payload) {
        this.type = Preconditions.checkNotNull(type);
        this.payload = Preconditions.checkNotNull(payload);
    }

    public T getPayload() {
        return this.payload;
    }

    public Class<T> getType() {
        return this.type;
    }

    @Override
    public String toString() {
        return String.format("Event{type: %s, payload: %s}", new Object[]{this.type, this.payload});
    }
}
