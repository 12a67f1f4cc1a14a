/*
 * Bridges native sync callbacks to document listeners and an RxJava progress stream.
 * syncAnnotationsAsync captures the current PublishSubject and asks the native layer to start
 * syncing. didBeginTransfer attaches an observer that feeds transfer progress into that subject.
 * didFinishSyncing or didFailSyncing then completes or errors the subject and swaps in a fresh one
 * through resetSyncProgress. Server changes are applied under the rendering write lock and the
 * annotation provider's monitor, and startAnnotationSync takes that same monitor.
 */
package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.client.InstantProgress;
import com.pspdfkit.instant.exceptions.InstantSyncException;
import com.pspdfkit.instant.internal.core.NativeConverters;
import com.pspdfkit.instant.internal.document.InternalInstantPdfDocument;
import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressObserver;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeServerChangeApplicator;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;
import com.pspdfkit.instant.internal.jni.NativeSyncRequestHint;
import com.pspdfkit.instant.internal.jni.NativeSyncRequestType;
import com.pspdfkit.instant.internal.utilities.HelpersKt;
import com.pspdfkit.utils.PdfLog;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.HashSet;

public final class InstantAnnotationSyncManager implements AnnotationSyncDelegate {

    /**
     * Sent just before completion, so a subscriber's last value after a successful sync is 100
     * with the final flag set.
     */
    private static final InstantProgress PROGRESS_FINAL_STATE = new InstantProgress(100, true);

    @NonNull private final InstantDocumentDelegate documentDelegate;

    private final String LOG_TAG = "PSPDF.InstAnnotSyncMgr";
    @NonNull private final InternalInstantPdfDocument document;
    @NonNull private final InternalInstantDocumentDescriptor instantDocumentDescriptor;
    /**
     * Volatile because syncAnnotationsAsync reads it without the manager's monitor while
     * resetSyncProgress replaces it under that monitor; a terminated PublishSubject cannot emit
     * again, so each finished or failed sync needs a new one.
     */
    @NonNull private volatile PublishSubject<InstantProgress> instantProgressPublishSubject = PublishSubject.create();

    // Tracks the sync progress of the current transfer.
    @Nullable private NativeProgressObserver progressObserver;
    /**
     * The transfer currently tracked; didBeginTransfer only accepts a new transfer whose previous
     * step is this reporter.
     */
    @Nullable private NativeProgressReporter progressReporter;


    public InstantAnnotationSyncManager(@NonNull InternalInstantPdfDocument document) {
        this.document = document;

        instantDocumentDescriptor = document.getInstantDocumentDescriptor().getInternal();
        documentDelegate = instantDocumentDescriptor.getDocumentDelegate();

        // From here on the document delegate routes native sync events to this instance.
        documentDelegate.setAnnotationSyncDelegate(this);
    }

    /**
     * Local edits are pushed to the backend before apply() runs; apply() reports the invalidated
     * pages, and a null set skips the cache refresh.
     */
    private void applySyncChanges(@NonNull final NativeServerChangeApplicator serverChangesApplicator) {
        // The same monitor is held by startAnnotationSync, so a sync cannot be started while
        // server changes are being applied.
        synchronized (document.getAnnotationProvider()) {
            // Synchronize local annotation changes made by the user.
            document.getAnnotationProvider().synchronizeToBackend();

            // Apply and get the list of modified pages.
            final HashSet<Integer> invalidatedPages = serverChangesApplicator.apply().getInvalidatedPages();

            // Notify cache to refetch the annotations for the updated pages.
            if (invalidatedPages != null) {
                // Only the reported pages are refetched; for example, if apply() reports {2, 5},
                // the cached annotations of every other page stay as they are.
                document.getAnnotationProvider().refreshCachedAnnotationsForPages(invalidatedPages);
            }
        }
    }

    @NonNull
    private static InstantSyncException getAnnotationSyncException(@NonNull final NativeInstantError error) {
        // The native code is mapped to the public error code, while the message and underlying
        // error are passed through.
        return new InstantSyncException(
                NativeConverters.convertNativeErrorCodeToInstantErrorCode(error.getCode()),
                error.getMessage(),
                error.getUnderlyingError());
    }

    /**
     * The observer is detached only when both a reporter and an observer are set, but the subject
     * is replaced in every case, including a failure before any transfer began.
     */
    private synchronized void resetSyncProgress() {
        if (progressReporter != null && progressObserver != null) {
            progressReporter.removeObserver(progressObserver);
            progressObserver = null;
            progressReporter = null;
        }
        instantProgressPublishSubject = PublishSubject.create();
    }

    private void startAnnotationSync(boolean pushChanges, boolean listenForUpdates) {
        final NativeSyncRequestHint syncRequestHint =
                listenForUpdates ? NativeSyncRequestHint.LISTEN_FOR_UPDATES : NativeSyncRequestHint.FETCH_UPDATES;

        // Pushing wins over the listen flag: (true, true) gives PUSH_CHANGES, (false, true) gives
        // LISTEN_FOR_UPDATES, and (false, false) gives FETCH_UPDATES.
        final NativeSyncRequestHint hint = pushChanges ? NativeSyncRequestHint.PUSH_CHANGES : syncRequestHint;

        synchronized (document.getAnnotationProvider()) {
            // A non-null result means the sync did not start. It goes through didFailSyncing like
            // a callback failure, so the subject errors and a retry may follow.
            NativeInstantError syncError = instantDocumentDescriptor.getNativeServerDocumentLayer().startSyncingWithHint(hint);
            if (syncError != null) {
                this.didFailSyncing(instantDocumentDescriptor.getNativeServerDocumentLayer(), syncError);
            }
        }
    }

    @Override
    public void didBeginReceivingData(NativeServerDocumentLayer layer) {
        documentDelegate.notifyDocumentStateChanged();
    }

    @Override
    public void didBeginSyncCycle(NativeServerDocumentLayer layer) {
        documentDelegate.notifySyncStarted();
    }

    @Override
    public synchronized void didBeginTransfer(
            @NonNull NativeServerDocumentLayer layer,
            @NonNull NativeSyncRequestType syncRequestType,
            @Nullable NativeProgressReporter prevTransferProgress,
            @NonNull NativeProgressReporter currentTransferProgress) {

        // Ignore transfers that don't follow the one currently being tracked.
        if (progressReporter != null && progressReporter != prevTransferProgress) {
            return;
        }

        progressReporter = currentTransferProgress;
        // The observer is bound to the subject current at this moment; after a reset, later
        // transfers feed the new subject.
        progressObserver = new AnnotationSyncProgressObserver(instantProgressPublishSubject);
        currentTransferProgress.addObserver(progressObserver);

        // Notify about a document state change unless the transfer only listens for changes.
        if (syncRequestType != NativeSyncRequestType.LISTEN_FOR_CHANGES) {
            documentDelegate.notifyDocumentStateChanged();
        }

    }

    @Override
    public void didFailSyncing(@NonNull NativeServerDocumentLayer layer, @NonNull NativeInstantError instantError) {
        final InstantSyncException annotationSyncException = getAnnotationSyncException(instantError);
        // The error goes out on the subject taken before the reset so that current subscribers
        // receive it on the subject they hold.
        final PublishSubject<InstantProgress> failedSubject;
        synchronized (this) {
            failedSubject = instantProgressPublishSubject;
            // The error is sent after leaving the monitor, so subscriber callbacks do not run
            // while this manager is locked.
            resetSyncProgress();
        }
        failedSubject.onError(annotationSyncException);

        documentDelegate.notifySyncError(annotationSyncException);
        // After listeners hear of the error, a retriable error restarts the sync without pushing,
        // listening or fetching according to whether the document currently listens to server
        // changes.
        documentDelegate.notifyDocumentStateChanged();

        // Retry unless the error prevents syncing with the server.
        if (!HelpersKt.shouldErrorPreventServerSync(annotationSyncException.getErrorCode())) {
            // Reschedule the sync with the same requirements.
            startAnnotationSync(false, document.isListeningToServerChanges());
        } else {
            // Only errors that block server sync are logged here; retried errors go only to
            // listeners.
            PdfLog.e(LOG_TAG, "Failed sync. ID: %s; Message: %s", annotationSyncException.getErrorCode().name(), annotationSyncException.getMessage());
        }
    }

    @Override
    public void didFinishSyncing(@NonNull NativeServerDocumentLayer layer) {
        final PublishSubject<InstantProgress> finishedSubject;
        synchronized (this) {
            finishedSubject = instantProgressPublishSubject;
            resetSyncProgress();
        }
        // onNext comes before onComplete, so the final progress value is delivered before the
        // stream ends.
        finishedSubject.onNext(PROGRESS_FINAL_STATE);
        finishedSubject.onComplete();

        documentDelegate.notifySyncFinished();
        documentDelegate.notifyDocumentStateChanged();
    }

    @NonNull
    public Flowable<InstantProgress> syncAnnotationsAsync(boolean pushChanges, boolean listenForUpdates) {
        // Each subscription captures the current subject and starts its own sync. The subject is
        // captured before the start, so an immediate start failure errors that subject, and a
        // PublishSubject passes its terminal error on to the subscriber that joins right after.
        return Flowable.defer(() -> {
            final PublishSubject<InstantProgress> subject = instantProgressPublishSubject;
            startAnnotationSync(pushChanges, listenForUpdates);
            // LATEST keeps only the newest progress value when the subscriber falls behind.
            return subject.toFlowable(io.reactivex.rxjava3.core.BackpressureStrategy.LATEST);
        });
    }

    @Override
    public void wantsToApplyChanges(@NonNull NativeServerDocumentLayer layer, @NonNull NativeServerChangeApplicator serverChangesApplicator) {
        // The write lock keeps rendering out while annotations change underneath it.
        document.getRenderingLock().writeLock().lock();
        try {
            applySyncChanges(serverChangesApplicator);
        } finally {
            document.getRenderingLock().writeLock().unlock();
        }

        // The native layer is told about the refresh only after the lock is released, along with
        // whether to keep listening for server changes.
        instantDocumentDescriptor.getNativeServerDocumentLayer().didRefreshAfterApplyingChanges(
                serverChangesApplicator,
                document.isListeningToServerChanges());
    }

    /**
     * Forwards only progress values; error, cancellation and success are ignored, so the subject
     * is ended only by didFinishSyncing or didFailSyncing.
     */
    private static class AnnotationSyncProgressObserver extends NativeProgressObserver {

        @NonNull private final Observer<InstantProgress> progressObserver;

        private AnnotationSyncProgressObserver(@NonNull Observer<InstantProgress> progressObserver) {
            this.progressObserver = progressObserver;
        }

        @Override
        public void onProgress(@NonNull NativeProgressReporter progressReporter) {
            // The reporter's progress is narrowed to int by the cast and paired with its
            // final-state flag.
            progressObserver.onNext(new InstantProgress((int) progressReporter.getCurrentProgress(), progressReporter.isInFinalState()));
        }

        @Override
        public void onError(@NonNull NativeProgressReporter progressReporter, @NonNull NativeInstantError error) {
        }

        @Override
        public void onCancellation(@NonNull NativeProgressReporter progressReporter) {
        }

        @Override
        public void onSuccess(@NonNull NativeProgressReporter progressReporter) {
        }
    }
}
