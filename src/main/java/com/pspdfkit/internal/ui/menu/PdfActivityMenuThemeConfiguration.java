/*
 * Reads the action-bar icon styling for the PDF activity menu from the context's theme once, in
 * the constructor, and keeps it in final fields. It holds a normal and an activated icon tint, a
 * drawable resource id for each menu action (most with an activated variant), and a drawable
 * resolved from each of those ids. Any attribute the style leaves unset falls back to a built-in
 * drawable or to white. Nothing is read again later, so a theme change needs a new instance.
 */
package com.pspdfkit.internal.ui.menu;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.internal.utilities.ViewUtils;

class PdfActivityMenuThemeConfiguration {

    /**
     * Tint colors for menu icons in the normal and activated states; both fall back to the
     * library's white color when the style leaves them unset.
     */
    @ColorInt final int iconsColor;
    @ColorInt final int iconsColorActivated;

    /**
     * Drawable resource ids as resolved from the style. Each id later feeds the matching Drawable
     * field below, so changing an id here also changes the loaded drawable.
     */
    final int outlineIcon;
    final int searchIcon;
    final int thumbnailGridIcon;
    final int editAnnotationsIcon;
    final int editAnnotationsIconActivated;
    final int editContentIcon;
    final int editContentIconActivated;
    final int signatureIcon;
    final int signatureIconActivated;
    final int shareIcon;
    final int printIcon;
    final int settingsIcon;

    /**
     * The activated ids for outline, search and settings fall back to the same drawable as their
     * normal state. Without a style override, both states use one image.
     */
    final int outlineIconActivated;
    final int searchIconActivated;
    final int thumbnailGridIconActivated;
    final int settingsIconActivated;

    final int readerViewIcon;
    final int readerViewIconActivated;
    final int infoViewIcon;
    final int infoViewIconActivated;

    /**
     * Drawables built from the ids above through ViewUtils.getDrawable. They are declared
     * nullable, so callers must handle a missing drawable. Share and print have no activated
     * variant.
     */
    @Nullable final Drawable thumbnailGridIconDrawable;
    @Nullable final Drawable thumbnailGridIconActivatedDrawable;
    @Nullable final Drawable outlineIconDrawable;
    @Nullable final Drawable outlineIconActivatedDrawable;
    @Nullable final Drawable searchIconDrawable;
    @Nullable final Drawable searchIconActivatedDrawable;
    @Nullable final Drawable editAnnotationsIconDrawable;
    @Nullable final Drawable editAnnotationsIconActivatedDrawable;
    @Nullable final Drawable editContentIconDrawable;
    @Nullable final Drawable editContentIconActivatedDrawable;
    @Nullable final Drawable signatureIconDrawable;
    @Nullable final Drawable signatureIconActivatedDrawable;
    @Nullable final Drawable shareIconDrawable;
    @Nullable final Drawable printIconDrawable;
    @Nullable final Drawable settingsIconDrawable;
    @Nullable final Drawable settingsIconActivatedDrawable;

    @Nullable final Drawable infoViewIconDrawable;
    @Nullable final Drawable infoViewIconActivatedDrawable;
    @Nullable final Drawable readerViewIconDrawable;
    @Nullable final Drawable readerViewIconActivatedDrawable;

    /**
     * The context's theme must carry the intended styling, because every value is read from
     * context.getTheme() and no view attributes are passed in.
     */
    public PdfActivityMenuThemeConfiguration(@NonNull final Context context) {

        final Resources.Theme theme = context.getTheme();
        // With a null AttributeSet, values come only from the style the theme names through the
        // icons-style attribute. If the theme does not define that attribute, the
        // PSPDFKit.ActionBarIcons default style is used instead.
        final TypedArray a =
                theme.obtainStyledAttributes(null, R.styleable.pspdf__ActionBarIcons, R.attr.pspdf__actionBarIconsStyle, R.style.PSPDFKit_ActionBarIcons);

        iconsColor = a.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColor, ContextCompat.getColor(context, R.color.pspdf__color_white));
        iconsColorActivated = a.getColor(R.styleable.pspdf__ActionBarIcons_pspdf__iconsColorActivated, ContextCompat.getColor(context, R.color.pspdf__color_white));

        outlineIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIcon, R.drawable.pspdf__ic_outline);
        searchIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIcon, R.drawable.pspdf__ic_search);
        thumbnailGridIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIcon, R.drawable.pspdf__ic_thumbnails);
        editAnnotationsIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIcon, R.drawable.pspdf__ic_edit_annotations);
        // The activated edit-annotations, edit-content and signature icons default to the same
        // drawable as their normal state.
        editAnnotationsIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editAnnotationsIconActivated, R.drawable.pspdf__ic_edit_annotations);
        editContentIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editContentIcon, R.drawable.pspdf__ic_edit_content);
        editContentIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__editContentIconActivated, R.drawable.pspdf__ic_edit_content);
        signatureIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__signatureIcon, R.drawable.pspdf__ic_signature);
        signatureIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__signatureIconActivated, R.drawable.pspdf__ic_signature);
        shareIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
        printIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__printIcon, R.drawable.pspdf__ic_print);
        settingsIcon = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIcon, R.drawable.pspdf__ic_settings);

        outlineIconActivated =
                a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__outlineIconActivated, R.drawable.pspdf__ic_outline);
        searchIconActivated =
                a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__searchIconActivated, R.drawable.pspdf__ic_search);
        // Unlike the other activated defaults, the thumbnail grid falls back to a separate active
        // drawable, so its two states differ even with no override.
        thumbnailGridIconActivated = a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__gridIconActivated, R.drawable.pspdf__ic_thumbnails_active);
        settingsIconActivated =
                a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__settingsIconActivated, R.drawable.pspdf__ic_settings);

        readerViewIcon =
                a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__readerViewIcon, R.drawable.pspdf__ic_reader_view);
        readerViewIconActivated =
                a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__readerViewIconActivated, R.drawable.pspdf__ic_reader_view);

        infoViewIcon =
                a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__infoViewIcon, R.drawable.pspdf__ic_info);
        infoViewIconActivated =
                a.getResourceId(R.styleable.pspdf__ActionBarIcons_pspdf__infoViewIconActivated, R.drawable.pspdf__ic_info);

        // Recycling returns the TypedArray to the system pool. It must come after the last read,
        // because the array may not be used once it is recycled.
        a.recycle();

        // Drawables are loaded from the stored ids after recycling. This works because only plain
        // int ids were copied out of the TypedArray.
        thumbnailGridIconDrawable = ViewUtils.getDrawable(context, thumbnailGridIcon);
        thumbnailGridIconActivatedDrawable = ViewUtils.getDrawable(context, thumbnailGridIconActivated);
        outlineIconDrawable = ViewUtils.getDrawable(context, outlineIcon);
        outlineIconActivatedDrawable = ViewUtils.getDrawable(context, outlineIconActivated);
        searchIconDrawable = ViewUtils.getDrawable(context, searchIcon);
        searchIconActivatedDrawable = ViewUtils.getDrawable(context, searchIconActivated);
        editAnnotationsIconDrawable = ViewUtils.getDrawable(context, editAnnotationsIcon);
        editAnnotationsIconActivatedDrawable = ViewUtils.getDrawable(context, editAnnotationsIconActivated);
        editContentIconDrawable = ViewUtils.getDrawable(context, editContentIcon);
        editContentIconActivatedDrawable = ViewUtils.getDrawable(context, editContentIconActivated);
        signatureIconDrawable = ViewUtils.getDrawable(context, signatureIcon);
        signatureIconActivatedDrawable = ViewUtils.getDrawable(context, signatureIconActivated);
        shareIconDrawable = ViewUtils.getDrawable(context, shareIcon);
        printIconDrawable = ViewUtils.getDrawable(context, printIcon);
        settingsIconDrawable = ViewUtils.getDrawable(context, settingsIcon);
        settingsIconActivatedDrawable = ViewUtils.getDrawable(context, settingsIconActivated);
        infoViewIconDrawable = ViewUtils.getDrawable(context, infoViewIcon);
        infoViewIconActivatedDrawable = ViewUtils.getDrawable(context, infoViewIconActivated);
        readerViewIconDrawable = ViewUtils.getDrawable(context, readerViewIcon);
        readerViewIconActivatedDrawable = ViewUtils.getDrawable(context, readerViewIconActivated);
    }
}
