package com.pspdfkit.internal.views.utils.state;

import android.os.Bundle;

import androidx.annotation.NonNull;

/**
 * Listener for saving and restoring instance state for a view.
 */
public interface InstanceStateListener {

    void onSaveInstanceState(@NonNull Bundle outState);

    /**
     * Return true once the state is restored so the bundle is dropped. Return false to keep it for
     * a later listener.
     */
    boolean onRestoreInstanceState(@NonNull Bundle savedInstanceState);
}
