package com.pspdfkit.internal.ui.menu;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuBuilder;

import java.util.List;

/**
 * A helper class for <code>PdfActivity</code> that allows for changing the {@code Toolbar} or {@code ActionBar} menu using an isolated API.
 */
public class PdfActivityMenu {

    @NonNull
    private final Configuration configuration;

    @NonNull
    private final OnMenuItemsGenerateListener onMenuItemsGenerateListener;
    @NonNull
    private final OnPrepareDefaultMenuItemListener onPrepareDefaultMenuItemListener;

    /** Determines if the menu should be shown or hidden. */
    private boolean isMenuShown = true;

    public PdfActivityMenu(@NonNull Configuration configuration,
                           @NonNull OnMenuItemsGenerateListener onMenuItemsGenerateListener,
                           @NonNull OnPrepareDefaultMenuItemListener onPrepareDefaultMenuItemListener) {
        this.configuration = configuration;
        this.onMenuItemsGenerateListener = onMenuItemsGenerateListener;
        this.onPrepareDefaultMenuItemListener = onPrepareDefaultMenuItemListener;
    }

    /**
     * Hide all menu items.
     */
    public void hideMenu() {
        // Only changes the flag. The menu is updated the next time onPrepareOptionsMenu runs.
        isMenuShown = false;
    }

    /**
     * Called when the menu is created.
     */
    @SuppressLint("RestrictedApi")
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // MenuBuilder is a restricted appcompat class, hence the lint suppression. Turning on
        // optional icons lets items in the overflow show their icons.
        if (menu instanceof MenuBuilder) {
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        }

        // The menu is rebuilt from scratch on each call, so items from an earlier call are not
        // duplicated.
        menu.clear();
        // Create the default menu items in the order returned by the listener.
        for (Integer defaultMenuItemId : onMenuItemsGenerateListener.onGenerateMenuItemIds(configuration.getDefaultMenuItemIds())) {
            // Null IDs returned by the listener are skipped. The listener may also reorder the IDs
            // or drop some of them.
            if (defaultMenuItemId == null) {
                continue;
            }
            // Items are added with an empty title, which the next loop fills in. With Menu.NONE as
            // the order, items keep their insertion order.
            menu.add(Menu.NONE, defaultMenuItemId, Menu.NONE, "");
        }
        // Update the titles of all default menu items.
        for (Integer defaultMenuItemId : configuration.getDefaultMenuItemIds()) {
            // Default IDs that the listener left out are not found here and are skipped.
            MenuItem menuItem = menu.findItem(defaultMenuItemId);
            if (menuItem != null) {
                menuItem.setTitle(configuration.getMenuItemTitle(defaultMenuItemId));
            }
        }

        // Returning true lets the menu be displayed.
        return true;
    }

    /**
     * Called when the menu is prepared.
     */
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        // Update default items before they become visible.
        for (Integer defaultMenuItemId : configuration.getDefaultMenuItemIds()) {
            MenuItem menuItem = menu.findItem(defaultMenuItemId);
            if (menuItem != null) {
                menuItem.setIcon(configuration.getMenuItemIcon(defaultMenuItemId));
                // The listener can override the configuration's showAsAction value for each
                // default item.
                menuItem.setShowAsAction(onPrepareDefaultMenuItemListener.onGetShowAsAction(defaultMenuItemId,
                        configuration.getShowAsAction(defaultMenuItemId)));
                menuItem.setEnabled(configuration.isMenuItemEnabled(defaultMenuItemId));
            }
        }
        // Apply the current `isMenuShown` state.
        for (int i = 0; i < menu.size(); i++) {
            // Covers every item in the menu, not just the default ones, so hideMenu hides
            // everything.
            MenuItem menuItem = menu.getItem(i);
            menuItem.setVisible(isMenuShown);
        }

        // Returning true keeps the menu shown, even when all of its items have been made
        // invisible.
        return true;
    }

    /**
     * Show all menu items.
     */
    public void showMenu() {
        isMenuShown = true;
    }

    /**
     * The configuration interface for a <code>PdfActivityMenu</code>.
     */
    public interface Configuration {

        /**
         * Returns a list of default menu item IDs.
         */
        @IdRes
        @NonNull
        List<Integer> getDefaultMenuItemIds();

        /**
         * Returns the menu title of a default menu item identified by its ID.
         */
        @Nullable
        String getMenuItemTitle(@IdRes int viewId);

        /**
         * Returns the menu item icon of a default menu item identified by its ID.
         */
        @Nullable
        Drawable getMenuItemIcon(@IdRes int viewId);

        /**
         * Returns the show as action flag of a default menu item identified by its ID.
         */
        int getShowAsAction(@IdRes int viewId);

        /**
         * Returns the enabled state of a default menu item identified by its ID.
         */
        boolean isMenuItemEnabled(@IdRes int viewId);

    }

    /**
     * Listener interface for when menu items are generated.
     */
    public interface OnMenuItemsGenerateListener {

        /**
         * Called when the menu is created to determine which menu items are added.
         *
         * @param defaultMenuItemIds the default menu item IDs.
         *
         * @return the menu item IDs that should be added to the menu.
         */
        @IdRes
        @NonNull
        List<Integer> onGenerateMenuItemIds(@IdRes @NonNull List<Integer> defaultMenuItemIds);

    }

    /**
     * Listener interface for when menu items are prepared.
     */
    public interface OnPrepareDefaultMenuItemListener {
        /**
         * Called on every default menu item when the menu is prepared.
         * Allows for adjusting the <code>showAsAction</code> value taken from the configuration.
         *
         * @param defaultMenuItemId          the ID of the default menu item.
         * @param configurationShowAsAction  the <code>showAsAction</code> configuration value of the default menu item.
         * @return the <code>showAsAction</code> value of the menu item.
         */
        int onGetShowAsAction(@IdRes int defaultMenuItemId, int configurationShowAsAction);
    }

}
