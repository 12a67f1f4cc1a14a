package com.pspdfkit.instant.internal.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.instant.internal.jni.NativeInstantError;
import com.pspdfkit.instant.internal.jni.NativeProgressReporter;
import com.pspdfkit.instant.internal.jni.NativeServerChangeApplicator;
import com.pspdfkit.instant.internal.jni.NativeServerDocumentLayer;
import com.pspdfkit.instant.internal.jni.NativeSyncRequestType;

/**
 * Delegate to handle events during the annotation sync process.
 */
public interface AnnotationSyncDelegate {

    /**
     * Called when the layer begins receiving data from the server.
     *
     * @param layer The layer that is receiving data.
     */
    void didBeginReceivingData(NativeServerDocumentLayer layer);

    /**
     * Called when a sync cycle starts.
     *
     * @param layer The layer that is syncing.
     */
    void didBeginSyncCycle(NativeServerDocumentLayer layer);

    /**
     * Called when annotation sync starts transferring data.
     *
     * @param layer The layer that is syncing.
     * @param syncRequestType The request type. Check out the {@link NativeSyncRequestType} for a list of supported
     *         sync request types.
     * @param prevTransferProgress The progress object for the previous transfer step, if any.
     * @param currentTransferProgress Progress object which will be used to report current progress.
     */
    void didBeginTransfer(
            @NonNull NativeServerDocumentLayer layer,
            @NonNull NativeSyncRequestType syncRequestType,
            @Nullable NativeProgressReporter prevTransferProgress,
            @NonNull NativeProgressReporter currentTransferProgress);

    /**
     * Called if the sync process failed.
     *
     * @param layer The layer that is syncing.
     * @param instantError The sync error.
     */
    void didFailSyncing(@NonNull NativeServerDocumentLayer layer, @NonNull NativeInstantError instantError);

    /**
     * Called if the sync process finished successfully.
     *
     * @param layer The layer that is syncing.
     */
    void didFinishSyncing(@NonNull NativeServerDocumentLayer layer);

    /**
     * Called when the sync process wants to apply server changes to the local document.
     *
     * @param layer The layer that is syncing.
     * @param serverChangesApplicator The server changes applicator which allows to apply server changes to the
     *                                document.
     */
    void wantsToApplyChanges(
            @NonNull NativeServerDocumentLayer layer,
            @NonNull NativeServerChangeApplicator serverChangesApplicator);
}
