/*
 * Holds typed references to the views of the bottom-sheet settings layout, whose root is a
 * NestedScrollView. inflate builds that layout and passes it to bind, and bind can also be called
 * on a view inflated elsewhere. bind looks up each required id in one fixed nested chain and
 * either returns a complete binding or throws at the first id it cannot find, so a constructed
 * instance holds no null view. Neither method sets text, listeners, state or content on any view;
 * callers do that through the public fields after binding.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanredor.ebiblio.R;
import com.google.android.material.button.MaterialButton;

public final class BottomSheetUserSettingsBinding implements ViewBinding {
    /**
     * Root returned by getRoot: the view passed to bind, cast to NestedScrollView, and the same
     * object as llRoot.
     */
    @NonNull
    private final NestedScrollView rootView;

    /**
     * The public fields are declared in alphabetical order of their names, and bind looks them up
     * in that same order, so the missing-view error reports the first absent id alphabetically,
     * not the first one in the layout.
     */
    @NonNull
    public final MaterialButton btnFontSizeLess;

    @NonNull
    public final MaterialButton btnFontSizeMore;

    @NonNull
    public final MaterialButton btnLetterSpacingLess;

    @NonNull
    public final MaterialButton btnLetterSpacingMore;

    @NonNull
    public final MaterialButton btnLineHeightLess;

    @NonNull
    public final MaterialButton btnLineHeightMore;

    @NonNull
    public final MaterialButton btnMarginsLess;

    @NonNull
    public final MaterialButton btnMarginsMore;

    /**
     * Each of these buttons is stored as found; bind does not group them or link them to one
     * another.
     */
    @NonNull
    public final MaterialButton btnTextAlignmentJustify;

    @NonNull
    public final MaterialButton btnTextAlignmentRight;

    @NonNull
    public final MaterialButton btnTextAlignmentStart;

    @NonNull
    public final MaterialButton btnWordSpacingLess;

    @NonNull
    public final MaterialButton btnWordSpacingMore;

    /**
     * bind neither reads nor sets the checked state of these CheckBoxes, so they start as the
     * layout declares them.
     */
    @NonNull
    public final CheckBox cbDualPage;

    @NonNull
    public final CheckBox cbPublishersDefault;

    @NonNull
    public final CheckBox checkboxAutoBrightness;

    /**
     * A ComposeView found and cast like the other views; bind sets no composable content on it, so
     * it shows nothing until a caller supplies content.
     */
    @NonNull
    public final ComposeView dragHandle;

    @NonNull
    public final FrameLayout flThemeCustom;

    /**
     * Each ImageView is found by its own id; bind draws no link between them and flThemeCustom or
     * tvThemeCustom.
     */
    @NonNull
    public final ImageView ivThemeAuto;

    @NonNull
    public final ImageView ivThemeCustom;

    @NonNull
    public final ImageView ivThemeOne;

    @NonNull
    public final ImageView ivThemeThree;

    @NonNull
    public final ImageView ivThemeTwo;

    /**
     * Both LinearLayouts are stored as found; bind changes no visibility, so each section keeps
     * whatever the layout sets until a caller changes it.
     */
    @NonNull
    public final LinearLayout llAdvancedSettings;

    @NonNull
    public final LinearLayout llBasicSettings;

    /**
     * Not looked up by id: bind casts the root view itself into this field, so the root's own id
     * is never checked and llRoot always refers to the same object as rootView.
     */
    @NonNull
    public final NestedScrollView llRoot;

    @NonNull
    public final SeekBar seekbarBrightness;

    /**
     * bind writes no text into these TextViews, so they show what the layout declares until a
     * caller updates them.
     */
    @NonNull
    public final TextView tvFontFamilyState;

    @NonNull
    public final TextView tvFontSizeState;

    @NonNull
    public final TextView tvLetterSpacingState;

    @NonNull
    public final TextView tvLineHeightState;

    @NonNull
    public final TextView tvMarginsState;

    @NonNull
    public final TextView tvThemeCustom;

    @NonNull
    public final TextView tvWordSpacingState;

    /**
     * Private and purely positional: several runs of parameters share a type (thirteen
     * MaterialButtons, three CheckBoxes, five ImageViews, seven TextViews), so swapping two
     * same-typed arguments in the call inside bind would still compile but wire the wrong view to
     * a field.
     */
    private BottomSheetUserSettingsBinding(@NonNull NestedScrollView rootView, @NonNull MaterialButton btnFontSizeLess, @NonNull MaterialButton btnFontSizeMore, @NonNull MaterialButton btnLetterSpacingLess, @NonNull MaterialButton btnLetterSpacingMore, @NonNull MaterialButton btnLineHeightLess, @NonNull MaterialButton btnLineHeightMore, @NonNull MaterialButton btnMarginsLess, @NonNull MaterialButton btnMarginsMore, @NonNull MaterialButton btnTextAlignmentJustify, @NonNull MaterialButton btnTextAlignmentRight, @NonNull MaterialButton btnTextAlignmentStart, @NonNull MaterialButton btnWordSpacingLess, @NonNull MaterialButton btnWordSpacingMore, @NonNull CheckBox cbDualPage, @NonNull CheckBox cbPublishersDefault, @NonNull CheckBox checkboxAutoBrightness, @NonNull ComposeView dragHandle, @NonNull FrameLayout flThemeCustom, @NonNull ImageView ivThemeAuto, @NonNull ImageView ivThemeCustom, @NonNull ImageView ivThemeOne, @NonNull ImageView ivThemeThree, @NonNull ImageView ivThemeTwo, @NonNull LinearLayout llAdvancedSettings, @NonNull LinearLayout llBasicSettings, @NonNull NestedScrollView llRoot, @NonNull SeekBar seekbarBrightness, @NonNull TextView tvFontFamilyState, @NonNull TextView tvFontSizeState, @NonNull TextView tvLetterSpacingState, @NonNull TextView tvLineHeightState, @NonNull TextView tvMarginsState, @NonNull TextView tvThemeCustom, @NonNull TextView tvWordSpacingState) {
        this.rootView = rootView;
        this.btnFontSizeLess = btnFontSizeLess;
        this.btnFontSizeMore = btnFontSizeMore;
        this.btnLetterSpacingLess = btnLetterSpacingLess;
        this.btnLetterSpacingMore = btnLetterSpacingMore;
        this.btnLineHeightLess = btnLineHeightLess;
        this.btnLineHeightMore = btnLineHeightMore;
        this.btnMarginsLess = btnMarginsLess;
        this.btnMarginsMore = btnMarginsMore;
        this.btnTextAlignmentJustify = btnTextAlignmentJustify;
        this.btnTextAlignmentRight = btnTextAlignmentRight;
        this.btnTextAlignmentStart = btnTextAlignmentStart;
        this.btnWordSpacingLess = btnWordSpacingLess;
        this.btnWordSpacingMore = btnWordSpacingMore;
        this.cbDualPage = cbDualPage;
        this.cbPublishersDefault = cbPublishersDefault;
        this.checkboxAutoBrightness = checkboxAutoBrightness;
        this.dragHandle = dragHandle;
        this.flThemeCustom = flThemeCustom;
        this.ivThemeAuto = ivThemeAuto;
        this.ivThemeCustom = ivThemeCustom;
        this.ivThemeOne = ivThemeOne;
        this.ivThemeThree = ivThemeThree;
        this.ivThemeTwo = ivThemeTwo;
        this.llAdvancedSettings = llAdvancedSettings;
        this.llBasicSettings = llBasicSettings;
        this.llRoot = llRoot;
        this.seekbarBrightness = seekbarBrightness;
        this.tvFontFamilyState = tvFontFamilyState;
        this.tvFontSizeState = tvFontSizeState;
        this.tvLetterSpacingState = tvLetterSpacingState;
        this.tvLineHeightState = tvLineHeightState;
        this.tvMarginsState = tvMarginsState;
        this.tvThemeCustom = tvThemeCustom;
        this.tvWordSpacingState = tvWordSpacingState;
    }

    @NonNull
    public static BottomSheetUserSettingsBinding bind(@NonNull View view) {
        // id always holds the resource id of the lookup about to be tried; when a lookup returns
        // null, control skips every remaining nested level and reaches the throw at the end with
        // that id still set.
        int id = R.id.btn_fontSizeLess;
        // Each cast is checked only at run time: a view with this id but of another class makes
        // bind fail with ClassCastException, not with the missing-view error below.
        MaterialButton btnFontSizeLess = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_fontSizeLess);
        if (btnFontSizeLess != null) {
            // Every nested block repeats one pattern: set id, search the root's descendants for it
            // through ViewBindings, and go one level deeper only on a non-null result; the return
            // sits in the innermost block, so only a complete set of views reaches it.
            id = R.id.btn_fontSizeMore;
            MaterialButton btnFontSizeMore = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_fontSizeMore);
            if (btnFontSizeMore != null) {
                id = R.id.btn_letterSpacingLess;
                MaterialButton btnLetterSpacingLess = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_letterSpacingLess);
                if (btnLetterSpacingLess != null) {
                    id = R.id.btn_letterSpacingMore;
                    MaterialButton btnLetterSpacingMore = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_letterSpacingMore);
                    if (btnLetterSpacingMore != null) {
                        id = R.id.btn_lineHeightLess;
                        MaterialButton btnLineHeightLess = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_lineHeightLess);
                        if (btnLineHeightLess != null) {
                            id = R.id.btn_lineHeightMore;
                            MaterialButton btnLineHeightMore = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_lineHeightMore);
                            if (btnLineHeightMore != null) {
                                id = R.id.btn_marginsLess;
                                MaterialButton btnMarginsLess = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_marginsLess);
                                if (btnMarginsLess != null) {
                                    id = R.id.btn_marginsMore;
                                    MaterialButton btnMarginsMore = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_marginsMore);
                                    if (btnMarginsMore != null) {
                                        id = R.id.btn_textAlignmentJustify;
                                        MaterialButton btnTextAlignmentJustify = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_textAlignmentJustify);
                                        if (btnTextAlignmentJustify != null) {
                                            id = R.id.btn_textAlignmentRight;
                                            MaterialButton btnTextAlignmentRight = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_textAlignmentRight);
                                            if (btnTextAlignmentRight != null) {
                                                id = R.id.btn_textAlignmentStart;
                                                MaterialButton btnTextAlignmentStart = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_textAlignmentStart);
                                                if (btnTextAlignmentStart != null) {
                                                    id = R.id.btn_wordSpacingLess;
                                                    MaterialButton btnWordSpacingLess = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_wordSpacingLess);
                                                    if (btnWordSpacingLess != null) {
                                                        id = R.id.btn_wordSpacingMore;
                                                        MaterialButton btnWordSpacingMore = (MaterialButton) ViewBindings.findChildViewById(view, R.id.btn_wordSpacingMore);
                                                        if (btnWordSpacingMore != null) {
                                                            id = R.id.cb_dualPage;
                                                            CheckBox cbDualPage = (CheckBox) ViewBindings.findChildViewById(view, R.id.cb_dualPage);
                                                            if (cbDualPage != null) {
                                                                id = R.id.cb_publishersDefault;
                                                                CheckBox cbPublishersDefault = (CheckBox) ViewBindings.findChildViewById(view, R.id.cb_publishersDefault);
                                                                if (cbPublishersDefault != null) {
                                                                    id = R.id.checkbox_auto_brightness;
                                                                    CheckBox checkboxAutoBrightness = (CheckBox) ViewBindings.findChildViewById(view, R.id.checkbox_auto_brightness);
                                                                    if (checkboxAutoBrightness != null) {
                                                                        id = R.id.dragHandle;
                                                                        // The lookup treats a ComposeView like any other
                                                                        // View; the cast only needs the view with this id to
                                                                        // be a ComposeView or a subclass of it.
                                                                        ComposeView dragHandle = (ComposeView) ViewBindings.findChildViewById(view, R.id.dragHandle);
                                                                        if (dragHandle != null) {
                                                                            id = R.id.fl_theme_custom;
                                                                            FrameLayout flThemeCustom = (FrameLayout) ViewBindings.findChildViewById(view, R.id.fl_theme_custom);
                                                                            if (flThemeCustom != null) {
                                                                                id = R.id.iv_theme_auto;
                                                                                ImageView ivThemeAuto = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_theme_auto);
                                                                                if (ivThemeAuto != null) {
                                                                                    id = R.id.iv_theme_custom;
                                                                                    ImageView ivThemeCustom = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_theme_custom);
                                                                                    if (ivThemeCustom != null) {
                                                                                        id = R.id.iv_theme_one;
                                                                                        ImageView ivThemeOne = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_theme_one);
                                                                                        if (ivThemeOne != null) {
                                                                                            id = R.id.iv_theme_three;
                                                                                            ImageView ivThemeThree = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_theme_three);
                                                                                            if (ivThemeThree != null) {
                                                                                                id = R.id.iv_theme_two;
                                                                                                ImageView ivThemeTwo = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_theme_two);
                                                                                                if (ivThemeTwo != null) {
                                                                                                    id = R.id.ll_advancedSettings;
                                                                                                    LinearLayout llAdvancedSettings = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_advancedSettings);
                                                                                                    if (llAdvancedSettings != null) {
                                                                                                        id = R.id.ll_basicSettings;
                                                                                                        LinearLayout llBasicSettings = (LinearLayout) ViewBindings.findChildViewById(view, R.id.ll_basicSettings);
                                                                                                        if (llBasicSettings != null) {
                                                                                                            // The root is cast here without a lookup; if view is
                                                                                                            // some other ViewGroup type whose children all
                                                                                                            // matched so far, this throws ClassCastException
                                                                                                            // before seekbar_brightness is searched.
                                                                                                            NestedScrollView llRoot = (NestedScrollView) view;
                                                                                                            id = R.id.seekbar_brightness;
                                                                                                            SeekBar seekbarBrightness = (SeekBar) ViewBindings.findChildViewById(view, R.id.seekbar_brightness);
                                                                                                            if (seekbarBrightness != null) {
                                                                                                                id = R.id.tv_fontFamilyState;
                                                                                                                TextView tvFontFamilyState = (TextView) ViewBindings.findChildViewById(view, R.id.tv_fontFamilyState);
                                                                                                                if (tvFontFamilyState != null) {
                                                                                                                    id = R.id.tv_fontSizeState;
                                                                                                                    TextView tvFontSizeState = (TextView) ViewBindings.findChildViewById(view, R.id.tv_fontSizeState);
                                                                                                                    if (tvFontSizeState != null) {
                                                                                                                        id = R.id.tv_letterSpacingState;
                                                                                                                        TextView tvLetterSpacingState = (TextView) ViewBindings.findChildViewById(view, R.id.tv_letterSpacingState);
                                                                                                                        if (tvLetterSpacingState != null) {
                                                                                                                            id = R.id.tv_lineHeightState;
                                                                                                                            TextView tvLineHeightState = (TextView) ViewBindings.findChildViewById(view, R.id.tv_lineHeightState);
                                                                                                                            if (tvLineHeightState != null) {
                                                                                                                                id = R.id.tv_marginsState;
                                                                                                                                // Worked case: if the layout lacks tv_marginsState,
                                                                                                                                // every earlier lookup succeeds, id is set to it on
                                                                                                                                // the line above, this call returns null, all
                                                                                                                                // enclosing ifs are skipped, and the throw reports
                                                                                                                                // tv_marginsState, while tv_theme_custom and
                                                                                                                                // tv_wordSpacingState are never searched.
                                                                                                                                TextView tvMarginsState = (TextView) ViewBindings.findChildViewById(view, R.id.tv_marginsState);
                                                                                                                                if (tvMarginsState != null) {
                                                                                                                                    id = R.id.tv_theme_custom;
                                                                                                                                    TextView tvThemeCustom = (TextView) ViewBindings.findChildViewById(view, R.id.tv_theme_custom);
                                                                                                                                    if (tvThemeCustom != null) {
                                                                                                                                        id = R.id.tv_wordSpacingState;
                                                                                                                                        TextView tvWordSpacingState = (TextView) ViewBindings.findChildViewById(view, R.id.tv_wordSpacingState);
                                                                                                                                        if (tvWordSpacingState != null) {
                                                                                                                                            // Arguments follow the constructor's parameter order
                                                                                                                                            // exactly; (NestedScrollView) view and llRoot are
                                                                                                                                            // the same object, passed twice to fill both
                                                                                                                                            // rootView and llRoot.
                                                                                                                                            return new BottomSheetUserSettingsBinding((NestedScrollView) view, btnFontSizeLess, btnFontSizeMore, btnLetterSpacingLess, btnLetterSpacingMore, btnLineHeightLess, btnLineHeightMore, btnMarginsLess, btnMarginsMore, btnTextAlignmentJustify, btnTextAlignmentRight, btnTextAlignmentStart, btnWordSpacingLess, btnWordSpacingMore, cbDualPage, cbPublishersDefault, checkboxAutoBrightness, dragHandle, flThemeCustom, ivThemeAuto, ivThemeCustom, ivThemeOne, ivThemeThree, ivThemeTwo, llAdvancedSettings, llBasicSettings, llRoot, seekbarBrightness, tvFontFamilyState, tvFontSizeState, tvLetterSpacingState, tvLineHeightState, tvMarginsState, tvThemeCustom, tvWordSpacingState);
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; getResourceName shows the full
        // package:type/entry name of the id rather than its number, and every view found before
        // the failure is discarded.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(id)));
    }

    @NonNull
    public static BottomSheetUserSettingsBinding inflate(@NonNull LayoutInflater layoutInflater) {
        // With no parent, the inflated root gets no parent-derived layout params and stays
        // detached until the caller adds it somewhere.
        return inflate(layoutInflater, null, false);
    }

    /**
     * The three-argument form lets the caller supply a parent for layout params and choose whether
     * the root is added to it before binding.
     */
    @NonNull
    public static BottomSheetUserSettingsBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean attachToParent) {
        // This layout comes from com.lanredor.android.R, while the ids used in bind come from
        // com.lanredor.ebiblio.R. bind succeeds only if those ids name views inside this layout.
        View view = layoutInflater.inflate(com.lanredor.android.R.layout.bottom_sheet_dialog_book_user_settings, viewGroup, false);
        // Attaching is done here rather than by the inflater, which was given false; viewGroup
        // must therefore be non-null whenever attachToParent is true, or calling addView on it
        // throws NullPointerException.
        if (attachToParent) {
            viewGroup.addView(view);
        }
        // bind runs after any attaching, so if an id is missing the inflated view is already added
        // to viewGroup when the exception is thrown.
        return bind(view);
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return this.rootView;
    }
}
