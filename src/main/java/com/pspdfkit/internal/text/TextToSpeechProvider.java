/*
 * Speaks a piece of text aloud through the platform TextToSpeech engine, keeping one runner in a
 * static field. speak cancels any runner in progress before creating a new one, and the runner's
 * constructor starts engine initialization. When the engine is ready, onInit either shows a toast
 * on failure or queues the text and shuts the engine down once the utterance finishes.
 * cancelSpeechInProgress stops and shuts down the current engine early and clears the field.
 */
package com.pspdfkit.internal.text;

import android.annotation.SuppressLint;
import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.RxJavaUtils;
import com.pspdfkit.internal.utilities.StringUtils;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.disposables.Disposable;

public class TextToSpeechProvider {

    @Nullable
    @SuppressLint("StaticFieldLeak")
    private static TextToSpeechRunner currentTTSRunner;

    private static final class TextToSpeechRunner implements TextToSpeech.OnInitListener {

        @NonNull
        private final Context context;
        @NonNull
        private final TextToSpeech textToSpeech;
        @NonNull
        private final String text;
        @Nullable
        private Disposable textToSpeechDisposable;

        public TextToSpeechRunner(@NonNull Context context, @NonNull String text) {
            // Keeping the application context rather than the caller's context means the static
            // runner does not hold on to an activity.
            this.context = context.getApplicationContext();
            // Passing this runner as the init listener means speaking can only start from onInit,
            // once the engine is ready.
            textToSpeech = new TextToSpeech(this.context, this);
            this.text = StringUtils.removeLineBreaks(text);
        }

        static void destroyRunner(TextToSpeechRunner textToSpeechRunner) {
            textToSpeechRunner.destroy();
        }

        private void destroy() {
            // The pending completion subscription is disposed before the engine is stopped and
            // shut down.
            textToSpeechDisposable = RxJavaUtils.safelyDispose(textToSpeechDisposable);

            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        @Override
        public void onInit(int status) {
            // On failure only a toast is shown; the engine is not shut down here, and the runner
            // stays in the static field until the next speak or cancel call.
            if (status == TextToSpeech.ERROR) {
                Toast.makeText(context, R.string.pspdf__tts_not_available, Toast.LENGTH_SHORT).show();
                return;
            }
            // The completable finishes only when onDone fires, and the subscriber then destroys
            // the engine; onStart and onError are ignored, so a failed utterance never reaches
            // destroy through this path.
            textToSpeechDisposable = Completable.create(emitter -> {
                        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String s) {
                                // Ignored.
                            }

                            @Override
                            public void onDone(String s) {
                                emitter.onComplete();
                            }

                            @Override
                            public void onError(String s) {
                                // Ignored.
                            }
                        });
                        // QUEUE_FLUSH drops anything already queued on this engine before the text
                        // is spoken.
                        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
                    })
                    .subscribeOn(Modules.getThreading().getBackgroundScheduler())
                    .subscribe(() -> destroy());
        }
    }

    public static void cancelSpeechInProgress() {
        TextToSpeechRunner textToSpeechRunner = currentTTSRunner;
        if (textToSpeechRunner != null) {
            TextToSpeechRunner.destroyRunner(textToSpeechRunner);
            currentTTSRunner = null;
        }
    }

    /**
     * A null text only cancels current speech without starting anything new.
     */
    public static void speak(@NonNull Context context, @Nullable String text) {
        cancelSpeechInProgress();
        if (text != null) {
            currentTTSRunner = new TextToSpeechRunner(context, text);
        }
    }

}
