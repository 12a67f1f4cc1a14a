package com.pspdfkit.internal.ui.toolbar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.pspdfkit.internal.ui.dialog.utils.DialogTitleView;
import com.pspdfkit.internal.utilities.ColorUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * Toolbar styled with the colors of a {@link DialogTitleView.DialogTitleViewStyle}.
 */
public class DialogToolbar extends Toolbar {

    private final DialogTitleView.DialogTitleViewStyle dialogTitleViewStyle;

    public DialogToolbar(Context context, DialogTitleView.DialogTitleViewStyle dialogTitleViewStyle) {
        super(context);
        this.dialogTitleViewStyle = dialogTitleViewStyle;
        setTitleTextColor(dialogTitleViewStyle.getTitleTextColor());
        ViewCompat.setBackground(this, new ColorDrawable(dialogTitleViewStyle.getTitleColor()));
    }

    @Override
    public void inflateMenu(int resId) {
        // Tinting runs only after this inflation, so only items inflated through this method are
        // tinted. Items added to the menu another way keep their original icon colors.
        super.inflateMenu(resId);
        // Tint icons with the title text color.
        for (int i = 0; i < getMenu().size(); i++) {
            MenuItem menuItem = getMenu().getItem(i);
            menuItem.setIcon(ViewUtils.tintDrawable(menuItem.getIcon(), dialogTitleViewStyle.getTitleTextColor()));
        }
    }

    /**
     * Shows or hides a menu item in this toolbar.
     *
     * @param id      The ID identifier for the menu item.
     * @param visible True shows menu item, false hides it.
     */
    public void setMenuItemDisplayed(@IdRes int id, boolean visible) {
        // findItem returns null for an ID that is not in the menu, and then this call does
        // nothing.
        final MenuItem menuItem = getMenu().findItem(id);
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    public void setStatusBarColorMatchingTheToolbarBackground(@Nullable Window window) {
        // Uses a darker shade of the same title color that fills the toolbar background.
        ColorUtils.setStatusBarColor(window, ColorUtils.darkenColor(dialogTitleViewStyle.getTitleColor()));
    }
}
