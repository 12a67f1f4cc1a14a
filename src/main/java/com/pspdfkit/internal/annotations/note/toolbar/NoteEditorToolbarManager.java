package com.pspdfkit.internal.annotations.note.toolbar;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.utilities.ViewUtils;

/**
 * Wraps a Toolbar. It inflates the note editor menu, sets the themed icons and translates menu
 * clicks into ToolbarItem events for the listener.
 */
public class NoteEditorToolbarManager {

    public interface OnToolbarItemClickedListener {
        void onToolbarItemClicked(@NonNull NoteEditorContract.View.ToolbarItem item);

        void onToolbarBackButtonClicked();
    }

    @NonNull
    private final Toolbar toolbar;

    /**
     * Creates a new note editor toolbar with a pre-defined set of actions
     *
     * @param toolbar the {@link Toolbar} that will be configured.
     */
    public NoteEditorToolbarManager(
            @NonNull Toolbar toolbar,
            @NonNull OnToolbarItemClickedListener toolbarItemClickedListener) {
        this.toolbar = toolbar;
        // The menu has to be inflated before any lookup; until then getMenuItem finds nothing and
        // the icon setup below would be skipped.
        toolbar.inflateMenu(R.menu.pspdf__menu_note_annotation_editor_toolbar);

        // An icon already set on the toolbar is kept. The bundled back arrow is used only when
        // there is none. It starts tinted white until setToolbarForegroundColor retints it.
        Drawable arrowBack = toolbar.getNavigationIcon();
        if (arrowBack == null) {
            arrowBack = ContextCompat.getDrawable(toolbar.getContext(), R.drawable.pspdf__ic_arrow_back);
        }
        toolbar.setNavigationIcon(ViewUtils.tintDrawable(arrowBack, Color.WHITE));
        toolbar.setElevation(toolbar.getResources().getDimension(R.dimen.pspdf__toolbar_elevation));

        // Set toolbar button event listeners.
        toolbar.setNavigationOnClickListener(view -> toolbarItemClickedListener.onToolbarBackButtonClicked());
        // Every click is reported as handled, including ids matching none of the three items.
        toolbar.setOnMenuItemClickListener(item -> {
            final int id = item.getItemId();
            if (id == R.id.pspdf__note_editor_toolbar_item_undo) {
                toolbarItemClickedListener.onToolbarItemClicked(NoteEditorContract.View.ToolbarItem.UNDO);
            } else if (id == R.id.pspdf__note_editor_toolbar_item_redo) {
                toolbarItemClickedListener.onToolbarItemClicked(NoteEditorContract.View.ToolbarItem.REDO);
            } else if (id == R.id.pspdf__note_editor_toolbar_item_delete) {
                toolbarItemClickedListener.onToolbarItemClicked(NoteEditorContract.View.ToolbarItem.DELETE);
            }
            return true;
        });

        // Icons come from the theme, with bundled defaults. Items missing from the menu are
        // skipped.
        final NoteEditorToolbarStyleResolver themeResolver = new NoteEditorToolbarStyleResolver(toolbar.getContext());
        // Sets toolbar icons from Theme.
        MenuItem undoItem = getMenuItem(NoteEditorContract.View.ToolbarItem.UNDO);
        if (undoItem != null) {
            undoItem.setIcon(themeResolver.getUndoIcon());
        }
        MenuItem redoItem = getMenuItem(NoteEditorContract.View.ToolbarItem.REDO);
        if (redoItem != null) {
            redoItem.setIcon(themeResolver.getRedoIcon());
        }
        MenuItem deleteItem = getMenuItem(NoteEditorContract.View.ToolbarItem.DELETE);
        if (deleteItem != null) {
            deleteItem.setIcon(themeResolver.getDeleteIcon());
        }
    }

    /**
     * Sets the background color of the toolbar.
     *
     * @param color the desired toolbar background color.
     * @param animate set to <code>true</code> if you want to animate between the old and new colors.
     */
    public void setToolbarBackgroundColor(@ColorInt int color, boolean animate) {
        if (animate) {
            ViewUtils.animateBackgroundChange(toolbar, new ColorDrawable(color), 300);
        } else {
            toolbar.setBackgroundColor(color);
        }
    }

    /**
     * Sets the color of the toolbar foreground (like the title text color, toolbar icon color, etc.).
     *
     * @param color the desired color of the toolbar elements in the foreground.
     */
    public void setToolbarForegroundColor(@ColorInt int color) {
        // Retints whatever drawables the items hold at call time. Icons replaced afterwards keep
        // their own color until this is called again.
        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            ViewUtils.tintDrawable(navigationIcon, color);
            toolbar.setNavigationIcon(navigationIcon);
        }
        MenuItem undoItem = getMenuItem(NoteEditorContract.View.ToolbarItem.UNDO);
        if (undoItem != null) {
            undoItem.setIcon(ViewUtils.tintDrawable(undoItem.getIcon(), color));
        }
        MenuItem redoItem = getMenuItem(NoteEditorContract.View.ToolbarItem.REDO);
        if (redoItem != null) {
            redoItem.setIcon(ViewUtils.tintDrawable(redoItem.getIcon(), color));
        }
        MenuItem deleteItem = getMenuItem(NoteEditorContract.View.ToolbarItem.DELETE);
        if (deleteItem != null) {
            deleteItem.setIcon(ViewUtils.tintDrawable(deleteItem.getIcon(), color));
        }
        toolbar.setTitleTextColor(color);
    }

    /**
     * Sets whether a toolbar item is visible or not.
     *
     * @param item the {@link NoteEditorContract.View.ToolbarItem} that is going to be affected.
     * @param visible set to <code>true</code> if you want to display the toolbar item.
     */
    public void setToolbarItemDisplayed(@NonNull NoteEditorContract.View.ToolbarItem item, boolean visible) {
        MenuItem menuItem = getMenuItem(item);
        if (menuItem != null) {
            menuItem.setVisible(visible);
        }
    }

    /**
     * Sets whether a toolbar item is enabled or disabled.
     *
     * @param item the {@link NoteEditorContract.View.ToolbarItem} that is going to be affected.
     * @param enabled set to <code>true</code> if you want to enable the toolbar item.
     */
    public void setToolbarItemEnabled(@NonNull NoteEditorContract.View.ToolbarItem item, boolean enabled) {
        MenuItem menuItem = getMenuItem(item);
        if (menuItem != null) {
            Drawable icon = menuItem.getIcon();
            // 255 is fully opaque. 100 leaves a disabled icon at about 39% opacity (100 / 255).
            icon.setAlpha(enabled ? 255 : 100);
            menuItem.setEnabled(enabled);
            menuItem.setIcon(icon);
        }
    }

    /**
     * Sets the title of the note editor toolbar.
     *
     * @param title the title of the note editor.
     */
    public void setToolbarTitle(@Nullable String title) {
        toolbar.setTitle(title);
    }

    /**
     * Sets the title of the note editor toolbar.
     *
     * @param title the title of the note editor.
     */
    public void setToolbarTitle(@StringRes int title) {
        toolbar.setTitle(title);
    }

    /**
     * Returns null for items not in the menu and for constants without a case. Every caller treats
     * null as nothing to do.
     */
    @Nullable
    private MenuItem getMenuItem(@NonNull NoteEditorContract.View.ToolbarItem item) {
        Menu menu = toolbar.getMenu();
        switch (item) {
            case UNDO:
                return menu.findItem(R.id.pspdf__note_editor_toolbar_item_undo);
            case REDO:
                return menu.findItem(R.id.pspdf__note_editor_toolbar_item_redo);
            case DELETE:
                return menu.findItem(R.id.pspdf__note_editor_toolbar_item_delete);
            default:
                return null;
        }
    }
}
