/*
 * Binds the note editor's style box card, whose header shows a preview of the selected note icon,
 * the style name and a chevron, above a collapsible area of icon and color pickers. Header clicks
 * are forwarded to onStyleBoxExpandCollapseButtonClicked, and the card's isExpanded value then
 * drives the chevron rotation and the visibility of the details area. The picker area is cleared
 * and rebuilt on every bind, and it receives the same callbacks and the selected icon name.
 */
package com.pspdfkit.internal.annotations.note.adapter.viewholder;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.view.ViewCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.annotations.note.adapter.NoteEditorRecyclerViewHolder;
import com.pspdfkit.internal.annotations.note.mvp.NoteEditorContract;
import com.pspdfkit.internal.annotations.note.mvp.item.NoteEditorStyleBoxCard;
import com.pspdfkit.internal.annotations.note.ui.NoteEditorStyleBoxDetailsView;
import com.pspdfkit.internal.utilities.LocalizationUtils;
import com.pspdfkit.internal.utilities.PresentationUtils;
import com.pspdfkit.internal.utilities.ViewUtils;

public class StyleBoxCardItemViewHolder extends NoteEditorRecyclerViewHolder<NoteEditorStyleBoxCard> {

    private final LinearLayout styleBoxRootView;
    private final View styleBoxHeaderRootView;
    private final LinearLayout styleBoxDetailRootView;
    private final ImageView stylePreviewImageView;
    private final TextView styleNameTextView;
    private final ImageView chevronImageView;
    private final NoteEditorStyleBoxDetailsView noteEditorStyleBoxDetailsView;

    public StyleBoxCardItemViewHolder(@NonNull View itemView) {
        super(itemView);
        styleBoxRootView = itemView.findViewById(R.id.pspdf__style_box_card);
        styleBoxHeaderRootView = itemView.findViewById(R.id.pspdf__note_item_style_box_header);
        styleBoxDetailRootView = itemView.findViewById(R.id.pspdf__note_item_style_box_detail_view_root);
        stylePreviewImageView = itemView.findViewById(R.id.pspdf__note_item_style_box_preview_image);
        styleNameTextView = itemView.findViewById(R.id.pspdf__note_item_style_box_current_style);
        chevronImageView = itemView.findViewById(R.id.pspdf__note_item_style_box_chevron);
        noteEditorStyleBoxDetailsView = itemView.findViewById(R.id.pspdf__note_item_style_box_details);
    }

    @Override
    public void bind(@NonNull final NoteEditorStyleBoxCard noteEditorStyleBoxCard, @Nullable final NoteEditorContract.AdapterCallbacks adapterCallbacks) {
        // The listener is reassigned on each bind so that it captures the current callbacks; with
        // null callbacks a click does nothing.
        styleBoxHeaderRootView.setOnClickListener(v -> {
            if (adapterCallbacks != null) {
                adapterCallbacks.onStyleBoxExpandCollapseButtonClicked();
            }
        });

        // The preview is updated only when an icon name, its drawable and a selected color are all
        // present; otherwise the image keeps whatever an earlier bind left in it.
        final String currentSelectedIconName = noteEditorStyleBoxCard.getSelectedIconItem();
        if (currentSelectedIconName != null) {
            final Context context = stylePreviewImageView.getContext();
            final int noteAnnotationIconRes = PresentationUtils.getNoteAnnotationIconRes(currentSelectedIconName);
            Drawable iconDrawable = ViewUtils.getDrawable(context, noteAnnotationIconRes);
            final Integer selectedColor = noteEditorStyleBoxCard.getSelectedColor();
            if (iconDrawable != null && selectedColor != null) {
                final ColorDrawable backgroundDrawable = new ColorDrawable(selectedColor);
                // The tint color from resources is composited over the selected color, and
                // SRC_ATOP paints the result only where the icon already has pixels, so the icon's
                // shape is kept.
                iconDrawable.setColorFilter(
                        ColorUtils.compositeColor(ContextCompat.getColor(context, R.color.pspdf__note_editor_style_box_icon_tint), selectedColor),
                        PorterDuff.Mode.SRC_ATOP);
                stylePreviewImageView.setImageDrawable(iconDrawable);
                stylePreviewImageView.setContentDescription(
                        LocalizationUtils.getString(context, PresentationUtils.getNoteAnnotationIconDisplayNameRes(currentSelectedIconName)));
                // The plain selected color becomes the preview background, handed to
                // ViewUtils.animateBackgroundChange with 300.
                ViewUtils.animateBackgroundChange(stylePreviewImageView, backgroundDrawable, 300);
            }
        }

        styleNameTextView.setText(noteEditorStyleBoxCard.getStyleText());

        // Old picker views are removed first, so a rebind does not add a second set next to the
        // ones created by the previous bind.
        noteEditorStyleBoxDetailsView.removeAllViews();
        noteEditorStyleBoxDetailsView.createViewsForItems(noteEditorStyleBoxCard.getPickerIcons(), noteEditorStyleBoxCard.getPickerColors());
        noteEditorStyleBoxDetailsView.setAdapterCallbacks(adapterCallbacks);
        noteEditorStyleBoxDetailsView.setSelectedIconItem(currentSelectedIconName);

        // The chevron points one way when expanded (180°) and the other when collapsed (0°), and
        // the change is animated rather than snapped.
        ViewCompat.animate(chevronImageView)
                .rotation(noteEditorStyleBoxCard.isExpanded() ? 180 : 0);

        // The delayed transition has to start before the visibility change so it can record the
        // starting layout and animate the details area in or out.
        TransitionManager.beginDelayedTransition(styleBoxRootView);
        if (noteEditorStyleBoxCard.isExpanded()) {
            styleBoxDetailRootView.setVisibility(View.VISIBLE);
        } else {
            styleBoxDetailRootView.setVisibility(View.GONE);
        }
    }
}
