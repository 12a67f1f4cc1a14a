package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.client.InstantProgress;
import com.pspdfkit.instant.exceptions.InstantDownloadException;
import com.pspdfkit.instant.exceptions.InstantErrorCode;
import com.pspdfkit.instant.internal.core.NativeConverters;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressObserver;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeProgressReporterResult;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;

import io.reactivex.rxjava3.core.BackpressureStrategy;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.FlowableEmitter;

/**
 * Tracks the progress of an instant document download.
 */
public final class InstantDocumentDownloader {

    public static final InstantProgress PROGRESS_FINAL_STATE = new InstantProgress(100, true);

    /**
     * State of the downloader.
     */
    private enum State {
        /** The progress reporter is not yet used. */
        IDLE,

        /** The progress reporter is running. */
        RUNNING,

        /** The progress reporter is already finished. */
        FINISHED
    }

    /** The server document this progress downloader works with. */
    @NonNull
    private final NativeServerDocumentLayer nativeServerDocument;

    /** Current state of the downloader. */
    @NonNull
    private State state = State.IDLE;

    /** Holds a reference to the progress observer to prevent it from being garbage collected while still downloading. */
    @Nullable
    private NativeProgressObserver nativeProgressObserver;

    /** Holds a reference to the progress reporter to prevent it from being garbage collected while still downloading. */
    @Nullable
    private NativeProgressReporter nativeProgressReporter;

    /**
     * Creates a new downloader.
     *
     * @param nativeServerDocument The server document to download.
     */
    public InstantDocumentDownloader(@NonNull NativeServerDocumentLayer nativeServerDocument) {
        this.nativeServerDocument = nativeServerDocument;
    }

    /**
     * Completes the download and frees the progress reporter.
     *
     * @param success Whether the download finished successfully or not.
     */
    private synchronized void finish(boolean success) {
        // Makes finish idempotent, so a late callback after the first terminal one leaves the
        // state unchanged.
        if (state != State.RUNNING) {
            return;
        }
        nativeProgressObserver = null;
        nativeProgressReporter = null;
        // A failed or cancelled download returns to IDLE so a later subscription can retry. A
        // successful one stays FINISHED, and later calls replay only the final progress.
        state = success ? State.FINISHED : State.IDLE;
    }

    /**
     * @return The instant download exception for the given error.
     */
    @NonNull
    private InstantDownloadException getDownloadException(@NonNull NativeInstantError error) {
        return new InstantDownloadException(
                NativeConverters.convertNativeErrorCodeToInstantErrorCode(error.getCode()),
                error.getMessage(),
                error.getUnderlyingError()
        );
    }

    /**
     * @return The native progress observer.
     */
    @NonNull
    private NativeProgressObserver getProgressObserver(@NonNull FlowableEmitter<InstantProgress> emitter) {
        return new NativeProgressObserver() {
            @Override
            public void onProgress(@NonNull NativeProgressReporter reporter) {
                // A downstream cancellation is only noticed on the next progress callback, which
                // then cancels the native download.
                if (emitter.isCancelled()) {
                    reporter.cancel();
                    return;
                }

                emitter.onNext(new InstantProgress((int) reporter.getCurrentProgress(), reporter.isInFinalState()));
            }

            @Override
            public void onSuccess(@NonNull NativeProgressReporter reporter) {
                // State moves to FINISHED before completion is emitted, so code reacting to
                // completion already sees the finished state.
                finish(true);

                if (!emitter.isCancelled()) {
                    // The full-progress item is always sent on success, even if the last reported
                    // progress was lower.
                    emitter.onNext(PROGRESS_FINAL_STATE);
                    emitter.onComplete();
                }
            }

            @Override
            public void onCancellation(@NonNull NativeProgressReporter reporter) {
                finish(false);

                if (!emitter.isCancelled()) {
                    // A native cancellation reaches subscribers as a USER_CANCELLED error, not as
                    // completion.
                    emitter.onError(new InstantDownloadException(InstantErrorCode.USER_CANCELLED, "Download canceled", null));
                }
            }

            @Override
            public void onError(@NonNull NativeProgressReporter reporter, @NonNull NativeInstantError error) {
                finish(false);

                if (!emitter.isCancelled()) {
                    emitter.onError(getDownloadException(error));
                }
            }
        };
    }

    /**
     * Do a Rx download of the instant document.
     *
     * @return The flowable that provides the download progress.
     */
    @NonNull
    public Flowable<InstantProgress> downloadDocumentAsync(@NonNull final InstantJwt jwt) {
        // Once a download has succeeded, no new download is started; callers get a single final
        // progress item.
        if (state == State.FINISHED) {
            return Flowable.fromArray(PROGRESS_FINAL_STATE);
        }

        // The download starts per subscription, not when this method is called. LATEST keeps only
        // the newest progress item for a slow subscriber and drops older ones.
        return Flowable.create(emitter -> {
            synchronized (InstantDocumentDownloader.this) {
                // A second subscription while RUNNING, or one that arrives after another
                // subscription reached FINISHED, errors instead of starting a parallel download.
                if (state != State.IDLE) {
                    emitter.onError(new InstantDownloadException("Download is already running."));
                    return;
                }
                // Setting the state to RUNNING prevents the download from being started more than once.
                state = State.RUNNING;
            }

            // Stored in a field before the native call so the observer stays reachable while
            // native code still calls it.
            nativeProgressObserver = getProgressObserver(emitter);
            final NativeProgressReporterResult result = nativeServerDocument.downloadDocument(jwt.getNativeJwt(), nativeProgressObserver);
            if (result.isError()) {
                nativeProgressReporter = null;
                final NativeInstantError err = result.error();
                final InstantErrorCode errorCode = NativeConverters.convertNativeErrorCodeToInstantErrorCode(err.getCode());
                emitter.onError(new InstantDownloadException(errorCode, "Could not start document download: " + err.getMessage(), err.getUnderlyingError()));
                finish(false);
                return;
            }

            // Keep a reference to the progress reporter so the Java callbacks stay valid while the download runs.
            nativeProgressReporter = result.value();
        }, BackpressureStrategy.LATEST);
    }
}
