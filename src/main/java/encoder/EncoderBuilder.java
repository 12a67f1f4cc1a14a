package encoder;

import androidx.annotation.j0_2;

import com.google.firebase.encoders.e_2;
import com.google.firebase.encoders.g_2;

public interface EncoderBuilder<T extends EncoderBuilder<T>> {
    @j0_2
    <U> T registerObjectEncoder(@j0_2 Class<U> type, @j0_2 g_2<? super U> encoder);

    @j0_2
    <U> T registerValueEncoder(@j0_2 Class<U> type, @j0_2 e_2<? super U> encoder);
}
