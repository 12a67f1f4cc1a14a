/*
 * Lets a component register its encoders on any passed EncoderBuilder.
 */
package encoder;

import androidx.annotation.NonNull;

public interface Configurable {
    void configure(@NonNull EncoderBuilder<?> encoderBuilder);
}
