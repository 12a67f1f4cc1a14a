package com.pspdfkit.internal.annotations.note.mvp;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.pspdfkit.R;
import com.pspdfkit.annotations.note.AnnotationStateChange;
import com.pspdfkit.internal.annotations.note.adapter.item.NoteEditorAnnotationContentCard;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.mvp.BaseModel;
import com.pspdfkit.internal.mvp.BaseState;
import com.pspdfkit.internal.mvp.BaseStatefulPresenter;
import com.pspdfkit.internal.mvp.BaseView;

import io.reactivex.rxjava3.core.Observable;

import java.util.List;

/**
 * Interfaces of the note editor screen. They cover the view and the adapter it drives, the
 * presenter that handles their events, the model that holds the edited annotation and its replies,
 * and the saved state.
 */
@SuppressWarnings("unused")
public interface NoteEditorContract {

    /**
     * Extends AdapterView, so whatever implements the view must also manage the card list and the
     * style box.
     */
    interface View extends BaseView, AdapterView {
        void setPresenter(@Nullable Presenter presenter);

        void setToolbarForegroundColor(@ColorInt int color);

        void setToolbarBackgroundColor(@ColorInt int color, boolean animated);

        void setStatusBarColor(@ColorInt int color);

        void setBackgroundColor(@ColorInt int color, boolean animated);

        void setToolbarItemDisplayed(@NonNull ToolbarItem item, boolean displayed);

        void setToolbarItemEnabled(@NonNull ToolbarItem item, boolean enabled);

        void setToolbarTitle(@StringRes int title);

        void setToolbarTitle(@Nullable String title);

        void showAuthorNameDialog(@Nullable Runnable onDismiss);

        void showDeleteNoteDialog();

        void showShareContentDialog(@NonNull String content);

        void showSetReviewStatusDialog(@NonNull NoteEditorContentCard contentCard);

        void clearEditTextFocus();

        void restoreLayoutManagerPosition();

        void dismissNoteEditor();

        void finishEditing();

        void hideKeyboard();

        /**
         * NoteEditorToolbarManager maps each constant to a menu id. A constant added here without
         * a matching case there resolves to no menu item, and every toolbar call for it is
         * silently ignored.
         */
        enum ToolbarItem {
            UNDO,
            REDO,
            DELETE
        }
    }

    interface AdapterView {
        void setStyleBoxDisplayed(boolean displayed);

        boolean isStyleBoxExpanded();

        void setStyleBoxExpanded(boolean expanded);

        void setStyleBoxText(@StringRes int textRes);

        void setStyleBoxText(@NonNull String text);

        void setStyleBoxPickerColors(@NonNull @ColorInt List<Integer> colors);

        void setStyleBoxPickerIcons(@NonNull List<String> iconNames);

        void setStyleBoxSelectedColor(@ColorInt int color);

        void setStyleBoxSelectedIcon(@Nullable String iconName);

        void toggleStyleBoxExpanded();

        /**
         * Updates the note editor content card item displayed by the edit view.
         *
         * @param noteEditorContentCard card to update the view.
         * @param animated displays the change using the corresponding animation.
         */
        void updateNoteEditorCardItem(@NonNull NoteEditorContentCard noteEditorContentCard, boolean animated);

        /**
         * Sets note editor content card items displayed by the edit view and updates the adapter.
         *
         * @param noteEditorContentCards list of note editor card items to be displayed by the edit view.
         * @param animateUpdates used to animate the items inserted or removed into the view.
         */
        void setNoteEditorCardItems(@NonNull List<NoteEditorContentCard> noteEditorContentCards, boolean animateUpdates);

        /**
         * Appends a note editor content card item displayed by the edit view and updates the adapter.
         *
         * @param contentCard card item to be added to the bottom of the adapter.
         * @param animateChanges used to animate the insertion of the item into the view.
         */
        void addNoteEditorCardItem(@NonNull NoteEditorContentCard contentCard, boolean animateChanges);

        /**
         * Removes note editor content card items displayed by the edit view and updates the adapter accordingly.
         *
         * @param contentCard card item to be removed from the adapter.
         */
        void removeNoteEditorCardItem(@NonNull NoteEditorContentCard contentCard);

        /**
         * Sets the visibility of the card used to add a new reply to an annotation thread.
         *
         * @param visible <code>boolean</code> indicating whether the "add new reply" card is visible or not.
         */
        void setAddNewReplyBoxDisplayed(boolean visible);

        @NonNull
        List<NoteEditorContentCard> getNoteEditorContentCards();

        /**
         * Each constant carries the resource id of its entry in a card's contextual menu. Click
         * handling relies on that id to map a menu entry back to the constant.
         */
        enum ContextualMenuItem {
            SHARE(R.id.pspdf__note_editor_option_share),
            SET_STATUS(R.id.pspdf__note_editor_option_set_reply_status),
            DELETE(R.id.pspdf__note_editor_option_delete_reply);

            private final int menuItemId;

            ContextualMenuItem(int id) {
                this.menuItemId = id;
            }

            public int getMenuItemId() {
                return menuItemId;
            }
        }

        /**
         * Pairs each reply status with its icon and label. NONE uses the clear icon and stands for
         * a reply with no status set.
         */
        enum ReviewState {
            ACCEPTED(R.drawable.pspdf__ic_status_accepted, R.string.pspdf__reply_status_accepted),
            REJECTED(R.drawable.pspdf__ic_status_rejected, R.string.pspdf__reply_status_rejected),
            CANCELLED(R.drawable.pspdf__ic_status_cancelled, R.string.pspdf__reply_status_cancelled),
            COMPLETED(R.drawable.pspdf__ic_status_completed, R.string.pspdf__reply_status_completed),
            NONE(R.drawable.pspdf__ic_status_clear, R.string.pspdf__reply_status_none);

            @DrawableRes private final int iconRes;
            @StringRes private final int stringRes;

            ReviewState(@DrawableRes int iconRes, @StringRes int stringRes) {
                this.iconRes = iconRes;
                this.stringRes = stringRes;
            }

            public int getIconRes() {
                return iconRes;
            }

            @StringRes
            public int getStringRes() {
                return stringRes;
            }
        }
    }

    /**
     * The presenter also receives the adapter callbacks, so card, style box and reply events reach
     * it without a separate handler.
     */
    interface Presenter extends BaseStatefulPresenter<View, State>, NoteEditorContract.AdapterCallbacks {

        void onToolbarItemClicked(@NonNull View.ToolbarItem item);

        void onToolbarBackButtonClicked();

        void onDeleteAnnotationConfirmed();

        void onReviewStateSetOnNoteEditorCardItem(@NonNull NoteEditorContentCard noteEditorContentCard, @NonNull AdapterView.ReviewState reviewState);
    }

    interface AdapterCallbacks {
        void onContentCardItemStatusBarClicked(@NonNull NoteEditorContentCard noteEditorContentCard);

        void onContentTextUpdated(@NonNull NoteEditorContentCard noteEditorContentCard, @NonNull String text);

        void onStyleBoxExpandCollapseButtonClicked();

        void onStyleBoxColorItemClicked(@ColorInt int color);

        void onStyleBoxIconItemClicked(@NonNull String iconName);

        void onSaveButtonClicked();

        void onCancelButtonClicked();

        void onContextualMenuItemClicked(@NonNull NoteEditorContentCard contentCard, @NonNull AdapterView.ContextualMenuItem contextualMenuItem);

        boolean onAddNewReplyCardClicked();
    }

    /**
     * The presenter's saved state holds only whether the style box is expanded.
     */
    interface State extends BaseState {
        boolean isStyleBoxExpanded();
    }

    /**
     * Lets the model report changes to the presenter, either in what editing is permitted or in
     * its data from outside the editor.
     */
    interface ModelChangeListener {
        void onCapabilitiesChanged(@NonNull Model model);

        /**
         * This function is called when model changes outside of our master model changing.
         * It allows to update the {@link View} to the changed state.
         *
         * @param model model instance that received external invalidation and should update what {@link View} displays.
         */
        void onExternalInvalidation(@NonNull Model model);
    }

    /**
     * The thread's cards are delivered through getCommentThreadObservable. Edits go through the
     * update methods and are then either committed by the save methods or dropped by
     * discardCurrentEdits.
     */
    interface Model extends BaseModel {
        @Nullable
        String getCurrentIconName();

        void setModelChangeListener(@Nullable ModelChangeListener changeListener);

        void setLastNoteIcon(@NonNull String icon);

        void setLastNoteColor(@ColorInt int color);

        @NonNull
        String getTitle();

        /**
         * Color, icon and state changes accept only the annotation card type. Contents can be
         * updated on any content card, including replies.
         */
        void updateAnnotationColor(@NonNull NoteEditorAnnotationContentCard noteEditorAnnotationContentCard, @ColorInt int color);

        void updateAnnotationContents(@NonNull NoteEditorContentCard noteEditorContentCard, @Nullable String annotationContents);

        void updateAnnotationIconName(@NonNull NoteEditorAnnotationContentCard noteEditorAnnotationContentCard, @NonNull String iconName);

        void deleteAnnotationReplies(@NonNull NoteEditorContentCard noteEditorContentCard);

        /**
         * Like color and icon, a review state change can only be appended through an annotation
         * card.
         */
        void appendAnnotationStateChange(@NonNull NoteEditorAnnotationContentCard noteEditorAnnotationContentCard, @NonNull AnnotationStateChange annotationStateChange);

        boolean deleteAnnotation(@NonNull NoteEditorContentCard contentCard);

        boolean isAnnotationEditingEnabled();

        void saveAnnotation(@NonNull NoteEditorContentCard editedNoteEditorContentCard);

        void saveAnnotations(@NonNull List<NoteEditorContentCard> editedNoteEditorContentCards);

        void saveCurrentEdits();

        void discardCurrentEdits();

        boolean canDeleteAnnotation();

        boolean isAnnotationContentSharingEnabled();

        boolean allowsDeletingItemOfCard(@NonNull NoteEditorContentCard noteEditorContentCard);

        boolean allowsSettingStatusForItemOfCard(@NonNull NoteEditorContentCard noteEditorContentCard);

        boolean canAddNewComments();

        boolean isAnnotationStyleColorPickerEnabled();

        boolean isAnnotationStyleIconPickerEnabled();

        boolean isAnnotationStyleEditingEnabled();

        /**
         * Returns list of card items to be displayed on the adapter.
         */
        @NonNull
        Observable<List<NoteEditorContentCard>> getCommentThreadObservable();

        @NonNull
        NoteEditorContentCard getEditedAnnotationCardItem();

        boolean hasImmediateCardItem();

        boolean allowsShowingCommentThreads();

        @NonNull
        NoteEditorContentCard createNewEmptyReplyAnnotationCardItem();

        void unsubscribeAnnotation();

        @NonNull
        String getCurrentAuthorName();

        @ColorInt
        int getNoteAnnotationColor();

        /**
         * The annotation applies to the elements: each entry is a packed ARGB color int.
         */
        @ColorInt
        List<Integer> getStyleBoxPickerColors();

        List<String> getStyleBoxPickerIcons();
    }
}
