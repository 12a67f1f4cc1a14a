package com.pspdfkit.internal.specialMode.handler;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener;
import com.pspdfkit.internal.views.document.SpecialModeManager;

/*
 * Base class for all special mode handlers.
 *
 * <p>It provides methods to exit the currently active special mode.
 *
 * <p>Attention, this class is an implementation detail and should not be used from app code.
 */
public abstract class SpecialModeHandler {

    @NonNull
    protected Context context;

    @NonNull
    protected SpecialModeManager specialModeManager;

    @NonNull
    protected OnEditRecordedListener onEditRecordedListener;

    /**
     * Package-private, so only classes in this package can call it.
     */
    SpecialModeHandler(@NonNull final Context context, @NonNull final SpecialModeManager specialModeManager,
                       @NonNull final OnEditRecordedListener onEditRecordedListener) {
        this.context = context;
        this.specialModeManager = specialModeManager;
        this.onEditRecordedListener = onEditRecordedListener;
    }

    /**
     * Closes the currently active special mode.
     */
    public void exitActiveMode() {
        // Exits whichever mode the manager has active, not only one started by this handler.
        specialModeManager.exitCurrentlyActiveMode();
    }

    /**
     * @return The currently set {@link OnEditRecordedListener}.
     */
    @NonNull
    public OnEditRecordedListener getOnEditRecordedListener() {
        return onEditRecordedListener;
    }

    /**
     * Sets the specified listener to listen for recorded edits.
     *
     * @param onEditRecordedListener The listener to register.
     */
    public void setOnEditRecordedListener(final OnEditRecordedListener onEditRecordedListener) {
        this.onEditRecordedListener = onEditRecordedListener;
    }
}
