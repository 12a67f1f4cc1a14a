package com.pspdfkit.internal.ui.dialog.signatures;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;

/**
 * A {@link DialogTitleView} that colors its back and close buttons with the title text color.
 */
class SignatureInfoDialogTitleView extends DialogTitleView {

    /**
     * Creates the view without a dialog style.
     */
    public SignatureInfoDialogTitleView(@NonNull Context context) {
        this(context, null);
    }

    public SignatureInfoDialogTitleView(@NonNull Context context, @Nullable DialogTitleViewStyle dialogStyle) {
        super(context, dialogStyle);
    }

    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        setCloseButtonColor(color);
        setBackButtonColor(color);
    }

}
