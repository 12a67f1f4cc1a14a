/*
 * Fluent contract that binds classes to object or value encoders; the self-typed parameter T lets
 * each register call return the concrete builder for chaining.
 */
package encoder;

import androidx.annotation.NonNull;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ValueEncoder;

public interface EncoderBuilder<T extends EncoderBuilder<T>> {
    @NonNull
    <U> T registerObjectEncoder(@NonNull Class<U> type, @NonNull ObjectEncoder<? super U> encoder);

    @NonNull
    <U> T registerValueEncoder(@NonNull Class<U> type, @NonNull ValueEncoder<? super U> encoder);
}
