package com.pspdfkit.jetpack.compose.utilities;

import androidx.compose.runtime.internal.StabilityInferred;

/**
 * An exception thrown by the DocumentView composable function if the passed Activity does not
 * inherit from FragmentActivity.
 *
 * @suppress
 */
@StabilityInferred(parameters = 1)
public final class NonFragmentActivityException extends IllegalStateException {
    public static final int $stable = 0;

    /**
     * The message is fixed. There is no constructor taking a cause or a custom message.
     */
    public NonFragmentActivityException() {
        super("You need to use a fragment activity in order to use the DocumentView composable.");
    }
}
