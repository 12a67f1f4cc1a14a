package encoder;

import androidx.annotation.j0_2;

public interface Configurable {
    void configure(@j0_2 EncoderBuilder<?> encoderBuilder);
}
