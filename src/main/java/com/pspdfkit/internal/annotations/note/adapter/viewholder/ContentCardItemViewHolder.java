/*
 * Binds one note editor content card into a recycled row, which is either an existing comment
 * shown with its author, date, editable text and review status, or an empty "add reply"
 * placeholder. The three-argument bind stores a one-shot focus request and then delegates to the
 * two-argument bind. That bind first detaches the listeners left by the previous binding, then
 * fills the row for the chosen card type. Menu picks, text edits, save and cancel clicks, status
 * bar taps and placeholder focus are all forwarded to the AdapterCallbacks when they are non-null.
 * A private ContentTextWatcher reports each text change and enables the save button only while the
 * text is non-empty.
 */
package com.pspdfkit.internal.annotations.note.adapter.viewholder;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.R;
import com.pspdfkit.annotations.note.AnnotationReviewSummary;
import com.pspdfkit.annotations.note.AuthorState;
import com.pspdfkit.internal.annotations.note.adapter.NoteEditorRecyclerViewHolder;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorContentCard;
import com.pspdfkit.internal.utilities.KeyboardUtils;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.Preconditions;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContentCardItemViewHolder extends NoteEditorRecyclerViewHolder<NoteEditorContentCard> {

    private final TextView authorNameTextView;
    private final TextView createdDateTextView;
    private final ImageView optionsItem;

    private final EditText itemContentEditText;
    private final LinearLayout explicitEditingControlsLayout;
    private final Button cancelButton;
    private final Button saveButton;

    /**
     * Whole review-status box; it is hidden when there is no review summary or nothing to count.
     */
    private final LinearLayout reviewsBoxLayout;
    /**
     * Row of per-state counts; tapping it asks the callbacks to handle the status bar click.
     */
    private final LinearLayout reviewStateListLayout;
    /**
     * Per-state author lists, shown only while the card reports its review status box as expanded.
     */
    private final LinearLayout statusDetailsLayout;
    /**
     * One count view per review state; setSelected marks the state the current user is in.
     */
    private final TextView acceptedCountTextView;
    private final TextView completedCountTextView;
    private final TextView cancelledCountTextView;
    private final TextView rejectedCountTextView;
    private final TextView acceptedAuthorsLabel;
    private final TextView completedAuthorsLabel;
    private final TextView cancelledAuthorsLabel;
    private final TextView rejectedAuthorsLabel;
    private final TextView acceptedAuthorsTextView;
    private final TextView completedAuthorsTextView;
    private final TextView cancelledAuthorsTextView;
    private final TextView rejectedAuthorsTextView;

    /**
     * Spacer shown whenever the explicit save/cancel controls are hidden, and hidden whenever they
     * are shown.
     */
    private final View bottomPadding;

    /**
     * One-shot flag set by the three-argument bind and cleared once a normal card consumes it; a
     * placeholder bind leaves it set, so it carries over to the next normal-card bind.
     */
    private boolean requestFocus = false;

    /** The text watcher attached by the latest normal-card bind, removed on the next bind. */
    @Nullable
    private ContentTextWatcher contentTextWatcher;

    /**
     * Looks up every child view once so each later bind only updates these references; a missing
     * ID leaves the matching field null, as findViewById returns null.
     */
    public ContentCardItemViewHolder(@NonNull View itemView) {
        super(itemView);

        authorNameTextView = itemView.findViewById(R.id.pspdf__note_editor_item_author_name);
        createdDateTextView = itemView.findViewById(R.id.pspdf__note_editor_item_created_date);
        optionsItem = itemView.findViewById(R.id.pspdf__note_editor_item_options_item);

        itemContentEditText = itemView.findViewById(R.id.pspdf__note_editor_item_content);
        explicitEditingControlsLayout = itemView.findViewById(R.id.pspdf__note_item_explicit_editing_controls_layout);
        cancelButton = itemView.findViewById(R.id.pspdf__note_editor_item_cancel_button);
        saveButton = itemView.findViewById(R.id.pspdf__note_editor_item_save_button);

        reviewsBoxLayout = itemView.findViewById(R.id.pspdf__note_item_reviews_layout);
        reviewStateListLayout = itemView.findViewById(R.id.pspdf__note_item_review_state_list_layout);
        statusDetailsLayout = itemView.findViewById(R.id.pspdf__note_item_status_details);
        acceptedCountTextView = itemView.findViewById(R.id.pspdf__note_status_accepted_text_view);
        completedCountTextView = itemView.findViewById(R.id.pspdf__note_status_completed_text_view);
        cancelledCountTextView = itemView.findViewById(R.id.pspdf__note_status_cancelled_text_view);
        rejectedCountTextView = itemView.findViewById(R.id.pspdf__note_status_rejected_text_view);
        acceptedAuthorsLabel = itemView.findViewById(R.id.pspdf__accepted_authors_label);
        completedAuthorsLabel = itemView.findViewById(R.id.pspdf__completed_authors_label);
        cancelledAuthorsLabel = itemView.findViewById(R.id.pspdf__cancelled_authors_label);
        rejectedAuthorsLabel = itemView.findViewById(R.id.pspdf__rejected_authors_label);
        acceptedAuthorsTextView = itemView.findViewById(R.id.pspdf__accepted_authors_text_box);
        completedAuthorsTextView = itemView.findViewById(R.id.pspdf__completed_authors_text_box);
        cancelledAuthorsTextView = itemView.findViewById(R.id.pspdf__cancelled_authors_text_box);
        rejectedAuthorsTextView = itemView.findViewById(R.id.pspdf__rejected_authors_text_box);

        bottomPadding = itemView.findViewById(R.id.pspdf__note_item_bottom_padding);
    }

    /**
     * Hides the options icon when the card enables no contextual items. Otherwise each click
     * builds a fresh PopupMenu from the full menu resource and makes visible only the items whose
     * IDs match an enabled item.
     */
    private void configureOptionsItem(@NonNull final NoteEditorContentCard contentCard,
                                      @Nullable final NoteEditorContract.AdapterCallbacks adapterCallbacks) {
        Preconditions.requireArgumentNotNull(contentCard, "contentCard");
        // The set is captured by the click lambda, so it reflects this card as of this bind, not
        // the card at click time.
        final Set<NoteEditorContract.AdapterView.ContextualMenuItem> enabledContextualMenuItems = contentCard.getEnabledContextualToolbarItems();
        if (enabledContextualMenuItems.isEmpty()) {
            optionsItem.setVisibility(View.GONE);
        } else {
            optionsItem.setVisibility(View.VISIBLE);
            optionsItem.setOnClickListener(v -> {
                PopupMenu popupMenu = new PopupMenu(itemView.getContext(), optionsItem);
                popupMenu.getMenuInflater().inflate(R.menu.pspdf__menu_note_annotation_editor_options, popupMenu.getMenu());

                // Only show the menu items that are enabled for this content card.
                for (NoteEditorContract.AdapterView.ContextualMenuItem enabledContextualMenuItem : enabledContextualMenuItems) {
                    // An enabled item whose menu ID is not in the inflated menu is skipped rather
                    // than failing.
                    final MenuItem menuItem = popupMenu.getMenu().findItem(enabledContextualMenuItem.getMenuItemId());
                    if (menuItem != null) {
                        menuItem.setVisible(true);
                    }
                }
                // Any selection first drops focus and hides the keyboard so editing ends before
                // the callback runs; with no callbacks, the click is reported as not handled.
                popupMenu.setOnMenuItemClickListener(item -> {
                    itemContentEditText.clearFocus();
                    KeyboardUtils.hideKeyboard(itemContentEditText);
                    if (adapterCallbacks == null) {
                        return false;
                    }
                    // Each handled menu ID maps to one ContextualMenuItem passed with this card:
                    // delete reply → DELETE, set reply status → SET_STATUS, share → SHARE.
                    if (item.getItemId() == R.id.pspdf__note_editor_option_delete_reply) {
                        adapterCallbacks.onContextualMenuItemClicked(contentCard, NoteEditorContract.AdapterView.ContextualMenuItem.DELETE);
                        return true;
                    }
                    if (item.getItemId() == R.id.pspdf__note_editor_option_set_reply_status) {
                        adapterCallbacks.onContextualMenuItemClicked(contentCard, NoteEditorContract.AdapterView.ContextualMenuItem.SET_STATUS);
                        return true;
                    }
                    if (item.getItemId() == R.id.pspdf__note_editor_option_share) {
                        adapterCallbacks.onContextualMenuItemClicked(contentCard, NoteEditorContract.AdapterView.ContextualMenuItem.SHARE);
                    }
                    return false;
                });
                popupMenu.show();
            });
        }
    }

    /**
     * Convert the list of strings to a user-readable comma-separated list.
     *
     * @param values The values to turn into a list of strings.
     * @return The string list.
     */
    private @NonNull
    String listToString(@NonNull final List<String> values) {
        // Separators go between items only, so ["A", "B", "C"] gives "A, B, C", a single item
        // gives just "A", and an empty list gives "".
        final StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < values.size(); ++i) {
            stringBuilder.append(values.get(i));
            if (i < values.size() - 1) {
                stringBuilder.append(", ");
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Clears focus from {@link #itemContentEditText} and hides the keyboard.
     */
    public void clearFocus() {
        // Public so that owners of the holder can end editing from outside, for example before
        // acting on the card.
        itemContentEditText.clearFocus();
        KeyboardUtils.hideKeyboard(itemContentEditText);
    }

    /**
     * The flag is stored before delegating so that the two-argument bind can read it in the
     * normal-card branch.
     */
    public void bind(@NonNull NoteEditorContentCard contentCard, @Nullable NoteEditorContract.AdapterCallbacks adapterCallbacks, boolean requestFocus) {
        this.requestFocus = requestFocus;
        bind(contentCard, adapterCallbacks);
    }

    /**
     * Resets the state left over from the previous binding, then configures either the placeholder
     * layout or the full comment layout. Views hidden in one branch are explicitly shown again in
     * the other, because a recycled row may switch between the two card types.
     */
    @Override
    public void bind(@NonNull final NoteEditorContentCard contentCard, @Nullable final NoteEditorContract.AdapterCallbacks adapterCallbacks) {
        // Also gates the posted focus request below, so a disabled text area never grabs focus or
        // opens the keyboard.
        final boolean isEditingEnabled = contentCard.isContentEditingTextAreaEnabled();
        itemContentEditText.setEnabled(isEditingEnabled);
        itemContentEditText.setHint(LocalizationUtils.getString(itemContentEditText.getContext(), R.string.pspdf__hint_add_your_comment));

        // Reset the listener; it's set again below if a review summary is shown.
        reviewStateListLayout.setOnClickListener(null);

        // The old watcher must be removed before setText runs below. Otherwise populating the new
        // text would report an update to the previous card and could toggle the save button for
        // the wrong content.
        if (contentTextWatcher != null) {
            itemContentEditText.removeTextChangedListener(contentTextWatcher);
            contentTextWatcher = null;
        }

        // Placeholder branch: only the text area and bottom padding stay visible, and focusing the
        // text area stands in for an "add reply" click.
        if (contentCard.isAddNewReplyPlaceholder()) {
            // If this is an 'add reply' placeholder card.
            explicitEditingControlsLayout.setVisibility(View.GONE);
            authorNameTextView.setVisibility(View.GONE);
            reviewsBoxLayout.setVisibility(View.GONE);
            optionsItem.setVisibility(View.GONE);
            createdDateTextView.setVisibility(View.GONE);
            bottomPadding.setVisibility(View.VISIBLE);

            // Pre-populate this card as an 'add reply' placeholder.
            itemContentEditText.setText("");
            // When the field gains focus, the callbacks decide what happens next. If
            // onAddNewReplyCardClicked returns true, focus is dropped again at once, so the
            // placeholder does not stay in edit mode.
            itemContentEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (adapterCallbacks != null && hasFocus) {
                    final boolean shouldClearFocus = adapterCallbacks.onAddNewReplyCardClicked();
                    if (shouldClearFocus) {
                        itemContentEditText.clearFocus();
                    }
                }
            });
        } else {
            // Otherwise, populate for a normal card.
            authorNameTextView.setVisibility(View.VISIBLE);
            // Normal branch: author and date are shown again because a previous placeholder bind
            // may have hidden them.
            authorNameTextView.setText(contentCard.getAuthorName());
            createdDateTextView.setVisibility(View.VISIBLE);
            createdDateTextView.setText(contentCard.getCreationDateText());

            // The contextual menu of the options item is configured on each bind.
            configureOptionsItem(contentCard, adapterCallbacks);

            // The text is set while no watcher is attached, so loading the card's own content is
            // not reported back through onContentTextUpdated.
            final String contentText = contentCard.getContentText();
            itemContentEditText.setText(contentText);

            // Remove a focus listener that may be left over from binding an 'add reply' placeholder.
            itemContentEditText.setOnFocusChangeListener(null);

            // The watcher only calls the lambda when the text crosses between empty and non-empty,
            // so the save button state changes only on those transitions.
            contentTextWatcher = new ContentTextWatcher(contentCard, adapterCallbacks, isEmpty -> saveButton.setEnabled(!isEmpty));
            itemContentEditText.addTextChangedListener(contentTextWatcher);

            // The request is posted so that focus and the keyboard are applied on a later pass of
            // the view's message queue, after this bind returns. The flag is cleared even when
            // editing is disabled, so a focus request never survives past one normal bind.
            if (requestFocus) {
                if (isEditingEnabled) {
                    itemContentEditText.post(() -> {
                        itemContentEditText.requestFocus();
                        KeyboardUtils.showKeyboard(itemContentEditText);
                    });
                }
                this.requestFocus = false;
            }

            // Control visibility of explicit-save and explicit-cancel editing buttons.
            saveButton.setEnabled(!TextUtils.isEmpty(contentText));
            // The explicit controls and the bottom padding are mutually exclusive: exactly one of
            // them is visible for a normal card.
            final boolean showExplicitEditingControls = contentCard.prefersExplicitInteractionForCommentCreation();
            explicitEditingControlsLayout.setVisibility(showExplicitEditingControls ? View.VISIBLE : View.GONE);
            bottomPadding.setVisibility(showExplicitEditingControls ? View.GONE : View.VISIBLE);

            // Setup adapter callbacks for the save and cancel buttons.
            if (adapterCallbacks != null) {
                // Both buttons clear focus after notifying the callbacks, so the text area stops
                // editing once the user commits or discards.
                saveButton.setOnClickListener(e -> {
                    adapterCallbacks.onSaveButtonClicked();
                    itemContentEditText.clearFocus();
                });
                cancelButton.setOnClickListener(e -> {
                    adapterCallbacks.onCancelButtonClicked();
                    itemContentEditText.clearFocus();
                });
            }

            // A null summary hides the whole review box. Otherwise every count and author view is
            // reset first, so states from a recycled row's previous card do not linger.
            AnnotationReviewSummary reviewSummary = contentCard.getAnnotationReviewSummary();
            if (reviewSummary == null) {
                reviewsBoxLayout.setVisibility(View.GONE);
            } else {
                // Reset review summary related box state.
                acceptedCountTextView.setVisibility(View.GONE);
                completedCountTextView.setVisibility(View.GONE);
                cancelledCountTextView.setVisibility(View.GONE);
                rejectedCountTextView.setVisibility(View.GONE);
                acceptedCountTextView.setSelected(false);
                completedCountTextView.setSelected(false);
                cancelledCountTextView.setSelected(false);
                rejectedCountTextView.setSelected(false);
                acceptedAuthorsLabel.setVisibility(View.GONE);
                completedAuthorsLabel.setVisibility(View.GONE);
                cancelledAuthorsLabel.setVisibility(View.GONE);
                rejectedAuthorsLabel.setVisibility(View.GONE);
                acceptedAuthorsTextView.setVisibility(View.GONE);
                completedAuthorsTextView.setVisibility(View.GONE);
                cancelledAuthorsTextView.setVisibility(View.GONE);
                rejectedAuthorsTextView.setVisibility(View.GONE);
                reviewsBoxLayout.setVisibility(View.VISIBLE);

                // Unlike the other callback wiring, this listener is set even with null callbacks;
                // in that case the null check inside makes a tap do nothing.
                reviewStateListLayout.setClickable(true);
                reviewStateListLayout.setOnClickListener(v -> {
                    if (adapterCallbacks != null) {
                        adapterCallbacks.onContentCardItemStatusBarClicked(contentCard);
                    }
                });

                // Update the state box appearance according to the annotation review summary contents.
                final Map<AuthorState, List<String>> reviewNames = reviewSummary.getReviewNames();

                // The box is hidden when the map is empty or holds only AuthorState.NONE. For
                // example, {NONE: [...]} hides it, while {NONE: [...], ACCEPTED: ["A"]} shows it.
                final boolean isReviewSummationUnavailable = reviewNames.isEmpty() ||
                        (reviewNames.size() == 1 && reviewNames.containsKey(AuthorState.NONE));
                reviewsBoxLayout.setVisibility(isReviewSummationUnavailable ? View.GONE : View.VISIBLE);

                List<String> values;
                // Each of the four states follows the same steps: the count is the list size and
                // the authors are joined by listToString. For example, ACCEPTED → ["A", "B"] shows
                // "2" and "A, B", and is selected only if the current user's state is ACCEPTED. A
                // missing or empty list leaves that state hidden.
                values = reviewNames.get(AuthorState.ACCEPTED);
                if (values != null && !values.isEmpty()) {
                    acceptedCountTextView.setVisibility(View.VISIBLE);
                    acceptedCountTextView.setText(Integer.toString(values.size()));
                    acceptedCountTextView.setSelected(reviewSummary.getCurrentUserState() == AuthorState.ACCEPTED);
                    acceptedAuthorsTextView.setVisibility(View.VISIBLE);
                    acceptedAuthorsTextView.setText(listToString(values));
                    acceptedAuthorsLabel.setVisibility(View.VISIBLE);
                }
                values = reviewNames.get(AuthorState.COMPLETED);
                if (values != null && !values.isEmpty()) {
                    completedCountTextView.setVisibility(View.VISIBLE);
                    completedCountTextView.setText(Integer.toString(values.size()));
                    completedCountTextView.setSelected(reviewSummary.getCurrentUserState() == AuthorState.COMPLETED);
                    completedAuthorsTextView.setVisibility(View.VISIBLE);
                    completedAuthorsTextView.setText(listToString(values));
                    completedAuthorsLabel.setVisibility(View.VISIBLE);
                }
                values = reviewNames.get(AuthorState.CANCELLED);
                if (values != null && !values.isEmpty()) {
                    cancelledCountTextView.setVisibility(View.VISIBLE);
                    cancelledCountTextView.setText(Integer.toString(values.size()));
                    cancelledCountTextView.setSelected(reviewSummary.getCurrentUserState() == AuthorState.CANCELLED);
                    cancelledAuthorsTextView.setVisibility(View.VISIBLE);
                    cancelledAuthorsTextView.setText(listToString(values));
                    cancelledAuthorsLabel.setVisibility(View.VISIBLE);
                }
                values = reviewNames.get(AuthorState.REJECTED);
                if (values != null && !values.isEmpty()) {
                    rejectedCountTextView.setVisibility(View.VISIBLE);
                    rejectedCountTextView.setText(Integer.toString(values.size()));
                    rejectedCountTextView.setSelected(reviewSummary.getCurrentUserState() == AuthorState.REJECTED);
                    rejectedAuthorsTextView.setVisibility(View.VISIBLE);
                    rejectedAuthorsTextView.setText(listToString(values));
                    rejectedAuthorsLabel.setVisibility(View.VISIBLE);
                }
                // Whether the details are expanded comes from the card on every bind, not from the
                // view's own state.
                statusDetailsLayout.setVisibility(contentCard.isReviewStatusBoxExpanded() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Bound to one card at construction and replaced on each normal bind, so its callbacks always
     * carry the card it was created for.
     */
    private static class ContentTextWatcher implements TextWatcher {

        @NonNull
        NoteEditorContentCard noteEditorContentCard;
        @Nullable
        NoteEditorContract.AdapterCallbacks adapterCallbacks;

        @NonNull
        private final EmptyStateChangeListener emptyStateChangeListener;
        /**
         * Captured in beforeTextChanged and compared in onTextChanged to detect a flip between
         * empty and non-empty.
         */
        private boolean wasEmptyBeforeChange;

        interface EmptyStateChangeListener {
            void onEmptyStateChanged(boolean isNowEmpty);
        }

        ContentTextWatcher(@NonNull NoteEditorContentCard noteEditorContentCard,
                           @Nullable NoteEditorContract.AdapterCallbacks adapterCallbacks,
                           @NonNull EmptyStateChangeListener emptyStateChangeListener) {
            this.noteEditorContentCard = noteEditorContentCard;
            this.adapterCallbacks = adapterCallbacks;
            this.emptyStateChangeListener = emptyStateChangeListener;
            wasEmptyBeforeChange = false;
        }

        /**
         * Every change forwards the full current text to the callbacks. For example, typing into
         * an empty field goes from empty to non-empty, so the listener gets false and save is
         * enabled; typing more characters does not call it; deleting the last character calls it
         * with true and save is disabled.
         */
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            String currentContent = charSequence.toString();
            if (adapterCallbacks != null) {
                adapterCallbacks.onContentTextUpdated(noteEditorContentCard, currentContent);
            }

            boolean isEmpty = TextUtils.isEmpty(currentContent);
            if (isEmpty != wasEmptyBeforeChange) {
                emptyStateChangeListener.onEmptyStateChanged(isEmpty);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // TextWatcher calls this before onTextChanged for the same edit, so the comparison
            // uses the text as it was before this change.
            wasEmptyBeforeChange = TextUtils.isEmpty(charSequence);
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // no-op
        }

    }
}
