/*
 * Presents a bottom sheet that edits one book's reading settings and pushes each change straight
 * into the open reader pages. On first access to the preferences, the sheet rebuilds a Readium
 * UserProperties set from the saved values and keeps typed references to each property. Every
 * setter follows the same path: it changes the property in memory, stores it in the shared
 * preferences, writes all properties to a JSON file, redraws the sheet's controls, and then sets
 * the matching CSS variable on each web view held by resourcePager. Theme choice goes through
 * ReaderThemeViewModel. Screen brightness is applied to the host window and is stored in two
 * places: the auto flag in PreferenceStore and the level in the settings preferences.
 */
package com.lanredor.android.widgets

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import com.lanredor.android.R
import com.lanredor.android.ui.reading.BaseReadingActivity
import com.lanredor.android.ui.reading.EpubActivity
import com.lanredor.android.ui.reading.ReadingMode
import com.lanredor.android.ui.reading.ReaderThemeViewModel
import com.lanredor.android.ui.reading.ReaderThemeViewModel.ReaderTheme.ThemeSetting
import com.lanredor.android.ui.reading.ReaderViewModel
import com.lanredor.android.utils.ThemeManager
import com.lanredor.android.utils.PreferenceStore
import com.lanredor.android.utils.extensions.android.isCreated
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.goat.kotlinbase.presenter.impl.BooksPresenter
import contract.PresenterContract
import org.json.JSONArray
import org.readium.r2.navigator.R2BasicWebView
import org.readium.r2.navigator.R2WebView
import org.readium.r2.navigator.epub.fxl.R2FXLLayout
import org.readium.r2.navigator.html.toCss
import org.readium.r2.navigator.pager.R2ViewPager
import org.readium.r2.shared.Enumerable
import org.readium.r2.shared.Incremental
import org.readium.r2.shared.Injectable
import org.readium.r2.shared.ReadiumCSSName
import org.readium.r2.shared.StringProperty
import org.readium.r2.shared.Switchable
import org.readium.r2.shared.UserProperties
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.text.DecimalFormat

/**
 * Bottom sheet for individual book's reading settings.
 */


class ReadingSettingsSheet() : BaseBottomSheetDialog<BooksPresenter>(), PresenterContract.BooksView {

    /*
     * View model's
     */
    private val readingViewModel: ReaderViewModel by activityViewModels()


    private val themeViewModel: ReaderThemeViewModel by activityViewModels()

    /*
     * Keys
     */
    private val themeValues = listOf("readium-default-on", "readium-night-on", "readium-sepia-on")
    /**
     * Stored as an index, so 0 is "auto", 1 is "1" and 2 is "2". The dual-page checkbox is checked
     * only for index 0.
     */
    private val colCountValues = listOf("auto", "1", "2")
    /**
     * The index order fixes the alignment buttons: 0 is justify, 1 is start, 2 is right.
     */
    private val textAlignValues = listOf("justify", "start", "right")

    /**
     * Filled in createPresenter from the font_list string array.
     */
    lateinit var fontNames: List<String>

    /*
     * Shared Preferences
     */


    private var preferences: SharedPreferences? = null

    /**
     * Whether the sheet's peek height also includes the advanced settings block. Only
     * setAdvancedExpanded changes it, and that call recomputes the height.
     */
    private var advancedExpanded: Boolean = false


    /**
     * Bound in bindViews. setupListeners and updateThemeSelection read these, so bindViews must
     * run first or the lateinit access throws.
     */
    lateinit var themeAutoButton: ImageView
    lateinit var themeOneButton: ImageView
    lateinit var themeTwoButton: ImageView
    lateinit var themeThreeButton: ImageView
    lateinit var themeCustomButton: FrameLayout
    /**
     * Nullable so that the brightness code is skipped quietly if the layout lacks these views.
     */
    private var brightnessSeekBar: SeekBar? = null
    private var autoBrightnessCheckBox: CheckBox? = null

    /*
     * User Properties
     */
    private lateinit var appearance: Enumerable
    /**
     * These references all point into userProperties and are set together at the end of
     * initialize. Nothing may touch them before getPreferences has run once.
     */
    private lateinit var columnCount: Enumerable


    private lateinit var fontFamily: Enumerable
    private lateinit var fontOverride: Switchable
    private lateinit var fontSize: Incremental
    private lateinit var lineHeight: Incremental
    private lateinit var letterSpacing: Incremental
    private lateinit var wordSpacing: Incremental
    private lateinit var pageMargins: Incremental
    private lateinit var publisherDefaults: Switchable
    private lateinit var scroll: Switchable
    private lateinit var textAlignment: Enumerable
    private lateinit var textColor: StringProperty
    private lateinit var backgroundColor: StringProperty
    private lateinit var userProperties: UserProperties

    /*
     * ViewPager
     */
    var resourcePager: R2ViewPager? = null

    /*
     * Other
     */

    override fun createPresenter() {
        // Creates the presenter and loads the font name list from resources; it needs an attached
        // activity.
        presenter = BooksPresenter()
        fontNames = requireActivity().resources.getStringArray(R.array.font_list).toList()
    }

    fun onDismissed() {

    }

    /**
     * bindViews has to come before setupListeners, because setupListeners reads the theme buttons
     * that bindViews assigns.
     */
    override fun initView() {
        arguments

        bindViews()
        setupListeners()

    }

    /**
     * The ref and CSS variable names for the two string colour properties. These are added in
     * initialize and filled by applyTheme.
     */
    companion object {
        private const val TEXT_COLOR_KEY = "textColor"
        private const val TEXT_COLOR_VARIABLE = "--USER__textColor"
        private const val BACKGROUND_COLOR_KEY = "backgroundColor"
        private const val BACKGROUND_COLOR_VARIABLE = "--USER__backgroundColor"
    }

    override fun requestWriteSettings() {
        checkWriteSetting(1006)
    }

    override fun getLayoutId(): Int {
        return R.layout.bottom_sheet_dialog_book_user_settings
    }

    /**
     * Runs when the sheet is ready, so the child layouts have real heights to measure for the peek
     * height.
     */
    override fun onSheetReady() {
        updateSheetHeight()
    }

    /**
     * Calling getPreferences here builds every user property before initView, setupListeners and
     * refreshSettingsUi read them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        getPreferences(requireContext())
    }

    /**
     * Each drag start flips advancedExpanded, which changes the peek height. Settling or fully
     * expanding snaps the sheet back to collapsed, so it always comes to rest at that peek height.
     * Hiding the sheet dismisses it.
     */
    override fun onBottomSheetStateChanged(bottomSheet: View, newState: Int) {
        when (newState) {
            BottomSheetBehavior.STATE_DRAGGING -> setAdvancedExpanded(!advancedExpanded)
            BottomSheetBehavior.STATE_SETTLING,
            BottomSheetBehavior.STATE_EXPANDED -> collapseSheet()
            BottomSheetBehavior.STATE_HIDDEN -> dismiss()
        }
    }

    /**
     * The peek height is the basic block's height plus the advanced block's height when expanded.
     * For example, 300 px plus 200 px gives 500, and 300 alone when collapsed. The heights are
     * read from the laid-out views, and nothing happens while the behaviour is null.
     */
    private fun updateSheetHeight() {
        val basicHeight = requireView().findViewById<LinearLayout>(R.id.ll_basicSettings).height
        val extra = when (advancedExpanded) {
            false -> 0
            true -> requireView().findViewById<LinearLayout>(R.id.ll_advancedSettings).height
        }
        behaviorOrNull?.peekHeight = basicHeight + extra
    }

    /**
     * Collapsing the sheet makes it rest at the peek height set by updateSheetHeight.
     */
    private fun collapseSheet() {
        behaviorOrNull?.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Looks up the views once and keeps them in fields for the listener and highlight code.
     */
    private fun bindViews() {
        themeAutoButton = requireView().findViewById(R.id.iv_theme_auto)
        themeOneButton = requireView().findViewById(R.id.iv_theme_one)
        themeTwoButton = requireView().findViewById(R.id.iv_theme_two)
        themeThreeButton = requireView().findViewById(R.id.iv_theme_three)
        themeCustomButton = requireView().findViewById(R.id.fl_theme_custom)
        brightnessSeekBar = requireView().findViewById(R.id.seekbar_brightness)
        autoBrightnessCheckBox = requireView().findViewById(R.id.checkbox_auto_brightness)
    }

    /**
     * Set up views
     */
    @SuppressLint("SetTextI18n")
    private fun refreshSettingsUi() {
        // saveUserProperties calls this after every change, including through applyTheme, which
        // the activity can call. The guard skips all view work whenever isCreated() is false.
        if (!isCreated()) return
        // Shows at most two decimals and no trailing zeros: 1.5 shows as "1.5", 2.0 as "2" and
        // 0.25 as "0.25".
        val numberFormatter = DecimalFormat("#.##")

        // Index 0 is "auto" in colCountValues, so auto column count is shown as dual page.
        requireView().findViewById<CheckBox>(R.id.cb_dualPage).isChecked = columnCount.index == 0

        // True when the reader's own values override the publisher's. Most advanced controls below
        // are styled from this.
        val noPublisherDefaults = publisherDefaults.on.not()
        requireView().findViewById<CheckBox>(R.id.cb_publishersDefault).isChecked = noPublisherDefaults.not()

        // Advanced buttons take the primary text tint when overrides are active and the secondary
        // tint when publisher defaults apply.
        val tintColorId = when (noPublisherDefaults) {
            true -> R.color.text_primary
            false -> R.color.text_secondary
        }
        listOf(
                R.id.btn_lineHeightLess,
                R.id.btn_letterSpacingLess,
                R.id.btn_letterSpacingMore,
                R.id.btn_lineHeightMore,
                R.id.btn_textAlignmentStart,
                R.id.btn_textAlignmentJustify,
                R.id.btn_textAlignmentRight,
                R.id.btn_letterSpacingLess,
                R.id.btn_letterSpacingMore,
                R.id.btn_wordSpacingLess,
                R.id.btn_wordSpacingMore
        ).forEach {
            requireView().findViewById<MaterialButton>(it).setIconTintResource(tintColorId)
        }


        // The state labels turn italic while publisher defaults are on, marking their values as
        // not in effect.
        val fontStyle = when (noPublisherDefaults) {
            true -> Typeface.NORMAL
            false -> Typeface.ITALIC
        }
        // The new typeface is derived from the line height label's current typeface and then
        // shared by all three spacing labels.
        val typeFace = Typeface.create(
                requireView().findViewById<TextView>(R.id.tv_lineHeightState).typeface,
                fontStyle
        )
        requireView().findViewById<TextView>(R.id.tv_lineHeightState).typeface = typeFace
        requireView().findViewById<TextView>(R.id.tv_letterSpacingState).typeface = typeFace
        requireView().findViewById<TextView>(R.id.tv_wordSpacingState).typeface = typeFace

        // The font size is kept as a percentage, so 110f shows as "110%".
        requireView().findViewById<TextView>(R.id.tv_fontSizeState).text = "${fontSize.value.toInt()}%"
        requireView().findViewById<TextView>(R.id.tv_fontFamilyState).text = fontFamily.toString()
        // The index is valid here because the fontFamily Enumerable's values come from the same
        // FontFamily.all() list in initialize.
        requireView().findViewById<TextView>(R.id.tv_fontFamilyState).typeface = FontFamily.all()[fontFamily.index].loadTypeface(requireContext())
        requireView().findViewById<TextView>(R.id.tv_marginsState).text = numberFormatter.format(pageMargins.value)
        requireView().findViewById<TextView>(R.id.tv_lineHeightState).text = numberFormatter.format(lineHeight.value)
        // Letter and word spacing are shown at twice their stored value. For example, 0.25 shows
        // as "0.5".
        requireView().findViewById<TextView>(R.id.tv_letterSpacingState).text = numberFormatter.format(letterSpacing.value * 2)
        requireView().findViewById<TextView>(R.id.tv_wordSpacingState).text = numberFormatter.format(wordSpacing.value * 2)

        // A button shows as selected only when overrides are active and the index matches it in
        // textAlignValues: 1 is start, 0 is justify, 2 is right.
        requireView().findViewById<MaterialButton>(R.id.btn_textAlignmentStart).isSelected = noPublisherDefaults && textAlignment.index == 1
        requireView().findViewById<MaterialButton>(R.id.btn_textAlignmentJustify).isSelected = noPublisherDefaults && textAlignment.index == 0
        requireView().findViewById<MaterialButton>(R.id.btn_textAlignmentRight).isSelected = noPublisherDefaults && textAlignment.index == 2

        // The custom theme swatch previews either the dark or the light custom theme, depending on
        // ThemeManager's dark mode check.
        val theme = requireContext().let {
            when (ThemeManager(it).isDarkMode()) {
                true -> themeViewModel.customDarkTheme(it)
                false -> themeViewModel.customLightTheme(it)
            }
        }

        requireView().findViewById<ImageView>(R.id.iv_theme_custom).imageTintList = ColorStateList.valueOf(theme.backgroundColor)
        requireView().findViewById<TextView>(R.id.tv_theme_custom).setTextColor(theme.textColor)


    }

    /*
     * View modifiers
     */

    private fun incrementProperty(property: Incremental, roundTo: Int? = null) {
        property.increment()
        // With roundTo, the stepped value is rounded up to a multiple of it. For example, 105 plus
        // 10 is 115, ceil(11.5) is 12, and the result is 120. Stepping down uses ceil as well: 105
        // minus 10 is 95, which becomes 100.
        roundTo?.let { property.value = Math.ceil((property.value / it).toDouble()).toFloat() * it }
        saveIncremental(property)
    }

    private fun decrementProperty(property: Incremental, roundTo: Int? = null) {
        property.decrement()
        // Rounding matches incrementProperty and also rounds up, so it does not round toward the
        // direction of the step.
        roundTo?.let { property.value = Math.ceil((property.value / it).toDouble()).toFloat() * it }
        saveIncremental(property)
    }

    /**
     * The same save path as the other setters: preferences, then the JSON file plus a UI refresh,
     * then the web views. With no activity, nothing is saved or pushed, but the in-memory value
     * has already changed.
     */
    private fun saveIncremental(userProperty: Incremental) {
        val activity = activity ?: return

        val editor = getPreferences(activity).edit()
        // The property's ref is the preference key, the same key initialize reads at startup.
        editor.putFloat(userProperty.ref, userProperty.value)
        editor.apply()
        saveUserProperties(activity)

        notifyPropertyChanged(userProperty.ref)
    }

    /**
     * Builds the array from each property's json, in the order the properties were registered in
     * initialize.
     */
    private fun buildUserPropertiesJson(): JSONArray {
        val json = JSONArray()
        for (p in userProperties.properties) {
            json.put(p.json)
        }
        return json
    }

    /**
     * Returns early when the index is already set, which avoids a preference write, a file rewrite
     * and a web view update. It also returns early when no activity is attached.
     */
    private fun setEnumerableValue(userProperty: Enumerable, index: Int) {
        val activity = activity ?: return
        if (userProperty.index == index) {
            return
        }
        userProperty.index = index

        val editor = getPreferences(activity).edit()
        editor.putInt(userProperty.ref, userProperty.index)
        editor.apply()
        saveUserProperties(activity)

        notifyPropertyChanged(userProperty.ref)
    }

    /**
     * Recomputes the peek height only when the flag actually changes.
     */
    private fun setAdvancedExpanded(value: Boolean) {
        if (advancedExpanded == value) return
        advancedExpanded = value
        updateSheetHeight()
    }

    /**
     * Works like setEnumerableValue for on/off properties. An unchanged value leads to no save and
     * no notification.
     */
    private fun setSwitchableValue(userProperty: Switchable, value: Boolean) {
        val activity = activity ?: return
        if (userProperty.on == value) {
            return
        }
        userProperty.on = value

        val editor = getPreferences(activity).edit()
        editor.putBoolean(userProperty.ref, userProperty.on)
        editor.apply()
        saveUserProperties(activity)

        notifyPropertyChanged(userProperty.ref)
    }

    /**
     * Growing the peek height and then collapsing makes the sheet settle at the taller height,
     * with the advanced block showing.
     */
    private fun expandAdvancedSettings() {
        setAdvancedExpanded(true)
        collapseSheet()
    }

    /**
     * OnClickListeners
     */
    private fun setupListeners() {
        // Returns early if the fragment is not attached, since everything below needs its view and
        // activity.
        if (!isAdded) return

        requireView().findViewById<ComposeView>(R.id.dragHandle).setContent(ReaderPreviewComposables.dragHandle)
        // The profile sheet sets the reading mode: scrolled or paginated reach the page as the scroll property.
        val presentation = (requireActivity() as BaseReadingActivity<*>).presentationState()
        // The host must be a BaseReadingActivity, or this cast throws.
        requireView().findViewById<ComposeView>(R.id.readingOptionsSheet).setContent {
            ReadingOptionsSheet(presentation) { ReadingOptionsDialogFragment().showSheet(parentFragmentManager) }
        }
        // Runs for the view's lifetime. Every emitted profile sets the scroll switch, which is on
        // only for SCROLLED. Repeated values are absorbed by setSwitchableValue's equality check.
        viewLifecycleOwner.lifecycleScope.launch {
            presentation.profile.collect { setSwitchableValue(scroll, it == ReadingMode.SCROLLED) }
        }

        // A publication preset for a CSS name locks the related controls. They are disabled and
        // get no listeners.
        val userSettingsUIPreset = readingViewModel.publication.userSettingsUIPreset

        val appearancePreset = userSettingsUIPreset[ReadiumCSSName.appearance]
        if (appearancePreset != null) {
            themeAutoButton.isEnabled = false
            themeOneButton.isEnabled = false
            themeThreeButton.isEnabled = false
            themeTwoButton.isEnabled = false
            themeCustomButton.isEnabled = false
        } else {
            themeAutoButton.setOnClickListener { selectTheme(ThemeSetting.AUTO) }
            themeOneButton.setOnClickListener { selectTheme(ThemeSetting.LIGHT) }
            themeTwoButton.setOnClickListener { selectTheme(ThemeSetting.DARK) }
            themeThreeButton.setOnClickListener { selectTheme(ThemeSetting.SEPIA) }
            // The sheet dismisses itself before opening the custom theme editor on the same
            // fragment manager.
            themeCustomButton.setOnClickListener {
                selectTheme(ThemeSetting.CUSTOM)
                dismiss()

                CustomThemeBottomSheetDialogFragment().showSheet(parentFragmentManager)
            }
        }

        val fontSizePreset = userSettingsUIPreset[ReadiumCSSName.fontSize]
        if (fontSizePreset != null) {

          requireView().findViewById<MaterialButton>(R.id.btn_fontSizeMore).isEnabled =  false
          requireView().findViewById<MaterialButton>(R.id.btn_fontSizeLess).isEnabled =  false
        } else {
           requireView().findViewById<MaterialButton>(R.id.btn_fontSizeLess).setOnClickListener{
                onFontSizeDecreaseClick(this, it)
            }
           requireView().findViewById<MaterialButton>(R.id.btn_fontSizeMore).setOnClickListener{
                onFontSizeIncreaseClick(this, it)
            }

        }

      requireView().findViewById<TextView>(R.id.tv_fontFamilyState).setOnClickListener {
           onFontFamilyClick(this, it)
       }
      requireView().findViewById<MaterialButton>(R.id.btn_marginsLess).setOnClickListener(this::onMarginsLessClick)
      requireView().findViewById<MaterialButton>(R.id.btn_marginsMore).setOnClickListener(this::onMarginsMoreClick)
      // refreshSettingsUi later sets these checkboxes' checked state, and any change it makes
      // reaches these listeners too. The setters then see equal values and skip writing. For the
      // publisher defaults box, an uncheck still runs expandAdvancedSettings.
      requireView().findViewById<CheckBox>(R.id.cb_dualPage).setOnCheckedChangeListener(this::onDualPageChanged)
      requireView().findViewById<CheckBox>(R.id.cb_publishersDefault).setOnCheckedChangeListener(this::onPublisherDefaultsChanged)
        requireView().findViewById<MaterialButton>(R.id.btn_lineHeightLess).setOnClickListener(this::onLineHeightLessClick)
        requireView().findViewById<MaterialButton>(R.id.btn_lineHeightMore).setOnClickListener(this::onLineHeightMoreClick)
        requireView().findViewById<MaterialButton>(R.id.btn_textAlignmentStart).setOnClickListener { onTextAlignStartClick(this, it) }
        requireView().findViewById<MaterialButton>(R.id.btn_textAlignmentJustify).setOnClickListener { onTextAlignJustifyClick(this, it) }
        requireView().findViewById<MaterialButton>(R.id.btn_textAlignmentRight).setOnClickListener { onTextAlignRightClick(this, it) }
        requireView().findViewById<MaterialButton>(R.id.btn_letterSpacingLess).setOnClickListener { onLetterSpacingLessClick(this, it) }
        requireView().findViewById<MaterialButton>(R.id.btn_letterSpacingMore).setOnClickListener { onLetterSpacingMoreClick(this, it) }
        requireView().findViewById<MaterialButton>(R.id.btn_wordSpacingLess).setOnClickListener { onWordSpacingLessClick(this, it) }
        requireView().findViewById<MaterialButton>(R.id.btn_wordSpacingMore).setOnClickListener { onWordSpacingMoreClick(this, it) }

        // Applies the saved brightness to the window as soon as the sheet opens.
        val activity = requireActivity()
        updateBrightness(activity)

        // The auto flag lives in PreferenceStore, defaulting to true. The level lives in the
        // settings preferences, defaulting to 50. In auto mode the seek bar is disabled.
        val isAuto = PreferenceStore.getInstance(activity).getBoolean("auto_brightness", true)
        autoBrightnessCheckBox?.isChecked = isAuto
        brightnessSeekBar?.isEnabled = !isAuto
        // The progress is set before the seek listener is attached, so this initial value does not
        // trigger a save or a brightness change.
        brightnessSeekBar?.progress = getPreferences(activity)
            .getInt("reader_brightness", 50)

        autoBrightnessCheckBox?.setOnCheckedChangeListener { button, isChecked ->
            onAutoBrightnessChanged(activity, this, button, isChecked)
        }

        // Any later progress change, including a programmatic one, sets manual brightness and
        // saves the level.
        brightnessSeekBar?.setOnSeekBarChangeListener(BrightnessSeekListener(activity, this))

        // Highlights the theme the view model reports as current.
        val currentTheme = themeViewModel.themeSetting(requireContext())
        updateThemeSelection(currentTheme)

        // Runs last, once listeners are in place and the properties exist.
        refreshSettingsUi()
    }

    /**
     * Persists the choice through the view model before moving the highlight. Without a context,
     * nothing happens.
     */
    private fun selectTheme(theme: ThemeSetting) {
        val context = context ?: return
        themeViewModel.setThemeSetting(context, theme)
        updateThemeSelection(theme)
    }

    /**
     * Clears every theme button's background. The custom button gets its own circle shape back
     * instead of no background, and then only the selected view gets the highlight.
     */
    private fun updateThemeSelection(selected: ThemeSetting) {
        themeAutoButton.background = null
        themeOneButton.background = null
        themeTwoButton.background = null
        themeThreeButton.background = null
        themeCustomButton.setBackgroundResource(R.drawable.shape_circle_theme_custom)

        val view = when (selected) {
            ThemeSetting.AUTO -> themeAutoButton
            ThemeSetting.LIGHT -> themeOneButton
            ThemeSetting.DARK -> themeTwoButton
            ThemeSetting.SEPIA -> themeThreeButton
            ThemeSetting.CUSTOM -> themeCustomButton
        }
        view.setBackgroundResource(R.drawable.shape_circle_theme_selected_bg)
    }

    /**
     * Missing arguments fall back to the stored values. Auto mode sets BRIGHTNESS_OVERRIDE_NONE so
     * the system level applies. Otherwise the 0 to 100 level becomes a 0 to 1 fraction, so 50
     * becomes 0.5f. The window applies the change only when its attributes are assigned back.
     */
    fun updateBrightness(activity: Activity, isAuto: Boolean? = null, brightness: Int? = null) {
        val autoBrightness = isAuto ?: PreferenceStore.getInstance(activity).getBoolean("auto_brightness", true)
        val window = activity.window
        val attrs = window.attributes
        if (autoBrightness) {
            attrs.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        } else {
            val savedBrightness = brightness ?: getPreferences(activity).getInt("reader_brightness", 50)
            attrs.screenBrightness = savedBrightness / 100f
        }
        window.attributes = attrs
    }

    /**
     * Keeps the activity and the sheet so that brightness can be applied and stored from seek
     * events.
     */
    private class BrightnessSeekListener(
        private val activity: FragmentActivity,
        private val sheet: ReadingSettingsSheet
    ) : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            // Only an EpubActivity host reacts. The fromUser flag is ignored, so any progress
            // change forces manual brightness.
            val activity = activity as? EpubActivity ?: return
            sheet.updateBrightness(activity, false, progress)
            sheet.getPreferences(activity).edit()
                .putInt("reader_brightness", progress)
                .apply()
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}

        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * Acts only while the checkbox is pressed, so programmatic isChecked changes do not rewrite
     * the flag or the brightness.
     */
    private fun onAutoBrightnessChanged(activity: FragmentActivity, sheet: ReadingSettingsSheet, compoundButton: CompoundButton, isChecked: Boolean) {

        if (compoundButton.isPressed) {
            PreferenceStore.getInstance(activity).putBoolean("auto_brightness", isChecked)
            sheet.brightnessSeekBar?.isEnabled = !isChecked
            sheet.updateBrightness(sheet.requireActivity(), isChecked)
        }
    }

    /**
     * Opens the picker on the current font index. The picked index comes back through
     * FontFamilyDialogListener.
     */
    private fun showFontFamilyDialog() {
        val listener = FontFamilyDialogListener()
        FontFamilyDialog.newInstance(listener, FontFamily.all(), fontFamily.index)
            .show(parentFragmentManager, "FontFamilyDialog")
    }

    /*
     * Inner Classes
     */

    private inner class FontFamilyDialogListener : FontFamilyDialog.FontSelectionListener {
        /**
         * Index 0 turns the font override off and any other index turns it on. The override is set
         * first, and each call saves and notifies on its own.
         */
        override fun onFontSelected(index: Int) {
            setSwitchableValue(fontOverride, index != 0)
            setEnumerableValue(fontFamily, index)
        }
    }

    /*
     * Other public methods.
     */

    fun applyTheme(theme: ReaderThemeViewModel.ReaderTheme, context: Context) {
        // Calling getPreferences first makes sure initialize has built the properties this method
        // assigns. Only the appearance index goes to the preferences; the colours reach the JSON
        // file and web views but are not stored as preferences. Non-custom themes clear both
        // colours.
        val preferences = getPreferences(context)
        appearance.index = theme.appearance

        if (theme is ReaderThemeViewModel.ReaderTheme.CustomTheme) {
            textColor.value = theme.textColor.toCss()
            backgroundColor.value = theme.backgroundColor.toCss()
        } else {
            textColor.value = null
            backgroundColor.value = null
        }

        preferences.edit().apply {
            putInt(appearance.ref, appearance.index)
            apply()
        }

        saveUserProperties(context)
        notifyPropertyChanged(appearance.ref)
        notifyPropertyChanged(textColor.ref)
        notifyPropertyChanged(backgroundColor.ref)
        // The pager background follows the theme so the area around pages matches it.
        resourcePager?.setBackgroundColor(theme.backgroundColor)
    }

    /**
     * Walks the pager's child views and pushes the property to each page's web view. A reflowable
     * page has an R2WebView. Otherwise the page must hold an R2FXLLayout with up to three web
     * views. Any exception is printed and ends the walk, so later pages are skipped.
     */
    fun notifyPropertyChanged(ref: String) {
        try {
            val pager = resourcePager ?: return


            for (i in 0 until pager.childCount) {
                val fragmentView = pager.getChildAt(i)

                val webView = fragmentView.findViewById<View>(R.id.webView) as? R2WebView
                if (webView != null) {
                    webView.applyPropertyToWebView(ref)
                    continue
                }

                val fxlLayout = fragmentView.findViewById<View>(R.id.r2FXLLayout) as R2FXLLayout

                val firstWebView = fxlLayout.findViewById<View>(R.id.firstWebView) as? R2BasicWebView
                val secondWebView = fxlLayout.findViewById<View>(R.id.secondWebView) as? R2BasicWebView
                val singleWebView = fxlLayout.findViewById<View>(R.id.webViewSingle) as? R2BasicWebView

                firstWebView?.applyPropertyToWebView(ref)
                secondWebView?.applyPropertyToWebView(ref)
                singleWebView?.applyPropertyToWebView(ref)
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Applies the current value of the user property [ref] to this web view,
     * removing the CSS property when the value is blank.
     */
    private fun R2BasicWebView.applyPropertyToWebView(ref: String) {
        // The ref must be one registered in initialize, or the non-null assertion throws.
        // notifyPropertyChanged catches that.
        val userProperty = this@ReadingSettingsSheet.userProperties.properties.firstOrNull { it.ref == ref }!!
        val value = userProperty.toString()
        // A blank value removes the CSS variable. For example, the colour properties start empty,
        // so the page's own colours apply until applyTheme sets them.
        if (value.isNotBlank()) {
            setProperty(userProperty.name, value)
        } else {
            removeProperty(userProperty.name)
        }
    }

    /**
     * The preferences are cached on the first call, and only that call runs initialize. After
     * that, the context argument is not used.
     */
    fun getPreferences(context: Context): SharedPreferences {
        return preferences ?: context
            .getSharedPreferences("org.readium.r2.settings", Context.MODE_PRIVATE)
            .also { preferences = it }
            .also(::initialize)
    }

    /**
     * Serialises every property into one JSON line. Opening FileOutputStream truncates
     * UserProperties.json each time, and use closes the writer before the UI is refreshed.
     */
    fun saveUserProperties(context: Context) {
        val json = buildUserPropertiesJson()
        val filepath = context.filesDir.path + "/" + Injectable.Style.rawValue + "/"
        val file = File(filepath)
        file.mkdirs()
        val fileWriter = FileOutputStream(File(file, "UserProperties.json"))
        val printWriter = PrintWriter(fileWriter.bufferedWriter())
        printWriter.use { out -> out.println(json) }
        refreshSettingsUi()
    }

    /**
     * Builds the full property set from stored preferences, or from the defaults here when keys
     * are missing. Refs match the preference keys that the setters write, and the CSS names are
     * what the web views receive. All typed references are resolved at the end.
     */
    @Suppress("UNCHECKED_CAST")
    private fun initialize(sharedPreferences: SharedPreferences) {
        val userPropByCssKey = UserProperties()

        val appearanceValue = sharedPreferences.getInt("appearance", 0)
        val colCount = sharedPreferences.getInt("colCount", 0)
        val fontFamilyValue = sharedPreferences.getInt("fontFamily", 0)
        // The font override is not stored directly. It is derived from the family index, and 0
        // means off.
        val fontOverride = fontFamilyValue != 0
        val fontSizeValue = sharedPreferences.getFloat("fontSize", 100f)
        val letterSpacingValue = sharedPreferences.getFloat("letterSpacing", 0f)
        val lineHeightValue = sharedPreferences.getFloat("lineHeight", 1.5f)
        val pageMarginsValue = sharedPreferences.getFloat("pageMargins", 2.0f)
        // Publisher defaults are stored under the key "advancedSettings" and default to on.
        val publisherDefaultsValue = sharedPreferences.getBoolean("advancedSettings", true)
        val textAlignValue = sharedPreferences.getInt("textAlign", 0)
        val scrollValue = sharedPreferences.getBoolean("scroll", false)
        val wordSpacingValue = sharedPreferences.getFloat("wordSpacing", 0f)

        userPropByCssKey.addSwitchable(
            "readium-advanced-off",
            "readium-advanced-on",
            publisherDefaultsValue,
            "advancedSettings",
            "--USER__advancedSettings"
        )

        userPropByCssKey.addSwitchable(
            "readium-font-on",
            "readium-font-off",
            fontOverride,
            "fontOverride",
            "--USER__fontOverride"
        )

        userPropByCssKey.addEnumerable(
            colCount,
            colCountValues,
            "colCount",
            "--USER__colCount"
        )

        userPropByCssKey.addEnumerable(
            appearanceValue,
            themeValues,
            "appearance",
            "--USER__appearance"
        )

        // Page margins range from 0.5 to 4.0 in steps of 0.25, with no unit suffix, and default to
        // 2.0.
        userPropByCssKey.addIncremental(
            pageMarginsValue,
            0.5f,
            4.0f,
            0.25f,
            "",
            "pageMargins",
            "--USER__pageMargins"
        )

        userPropByCssKey.addEnumerable(
            textAlignValue,
            textAlignValues,
            "textAlign",
            "--USER__textAlign"
        )

        // The family names come from FontFamily.all(), the same list used for the label typeface
        // and the picker, so the indexes line up.
        userPropByCssKey.addEnumerable(
            fontFamilyValue,
            FontFamily.all().map { it.familyName() },
            "fontFamily",
            "--USER__fontFamily"
        )

        // Font size ranges from 50 to 300 in steps of 10 with a "%" suffix, which fits the
        // rounding to 10 on the font size buttons.
        userPropByCssKey.addIncremental(
            fontSizeValue,
            50.0f,
            300.0f,
            10.0f,
            "%",
            "fontSize",
            "--USER__fontSize"
        )

        userPropByCssKey.addIncremental(
            lineHeightValue,
            1.0f,
            2.0f,
            0.25f,
            "",
            "lineHeight",
            "--USER__lineHeight"
        )

        // Word spacing ranges from 0 to 0.5 rem in steps of 0.25, which gives just three values.
        userPropByCssKey.addIncremental(
            wordSpacingValue,
            0.0f,
            0.5f,
            0.25f,
            "rem",
            "wordSpacing",
            "--USER__wordSpacing"
        )

        // Letter spacing steps by 0.0625 em from 0 to 0.5, which gives nine values.
        userPropByCssKey.addIncremental(
            letterSpacingValue,
            0.0f,
            0.5f,
            0.0625f,
            "em",
            "letterSpacing",
            "--USER__letterSpacing"
        )

        userPropByCssKey.addSwitchable(
            "readium-scroll-on",
            "readium-scroll-off",
            scrollValue,
            "scroll",
            "--USER__scroll"
        )

        // The colour properties are never read from preferences. They start as empty strings until
        // applyTheme sets them.
        userPropByCssKey.properties.add(StringProperty("", TEXT_COLOR_KEY, TEXT_COLOR_VARIABLE))
        userPropByCssKey.properties.add(
            StringProperty("", BACKGROUND_COLOR_KEY, BACKGROUND_COLOR_VARIABLE)
        )

        // Assigned before the lookups below. applyPropertyToWebView also searches this set by ref.
        userProperties = userPropByCssKey

        /*
         * Setup References
         */
        val preferenceProperties = userPropByCssKey.properties
        // Each lookup asserts that the ref exists and casts it to the expected type, so a ref
        // renamed above without a matching change here fails at startup.
        appearance = preferenceProperties.firstOrNull { it.ref == "appearance" }!! as Enumerable
        columnCount = preferenceProperties.firstOrNull { it.ref == "colCount" }!! as Enumerable
        fontFamily = preferenceProperties.firstOrNull { it.ref == "fontFamily" }!! as Enumerable
        fontSize = preferenceProperties.firstOrNull { it.ref == "fontSize" }!! as Incremental
        this.fontOverride = preferenceProperties.firstOrNull { it.ref == "fontOverride" }!! as Switchable
        letterSpacing = preferenceProperties.firstOrNull { it.ref == "letterSpacing" }!! as Incremental
        this.lineHeight = preferenceProperties.firstOrNull { it.ref == "lineHeight" }!! as Incremental
        pageMargins = preferenceProperties.firstOrNull { it.ref == "pageMargins" }!! as Incremental
        publisherDefaults = preferenceProperties.firstOrNull { it.ref == "advancedSettings" }!! as Switchable
        scroll = preferenceProperties.firstOrNull { it.ref == "scroll" }!! as Switchable
        textAlignment = preferenceProperties.firstOrNull { it.ref == "textAlign" }!! as Enumerable
        wordSpacing = preferenceProperties.firstOrNull { it.ref == "wordSpacing" }!! as Incremental
        textColor = preferenceProperties.firstOrNull { it.ref == TEXT_COLOR_KEY }!! as StringProperty
        backgroundColor =
            preferenceProperties.firstOrNull { it.ref == BACKGROUND_COLOR_KEY }!! as StringProperty
    }

    /*
     * onClick methods, to be bound.
     */

    private fun onFontSizeDecreaseClick(fragment: ReadingSettingsSheet, view: View) {
        // Font size steps by 10 and then rounds to a multiple of 10.
        fragment.decrementProperty(fontSize, 10)
    }

    private fun onFontSizeIncreaseClick(fragment: ReadingSettingsSheet, view: View) {
        fragment.incrementProperty(fontSize, 10)
    }

    private fun onFontFamilyClick(fragment: ReadingSettingsSheet, view: View) {
        showFontFamilyDialog()
    }

    /**
     * Margin buttons step by 0.25 without rounding, and unlike the spacing buttons they leave
     * publisher defaults alone.
     */
    private fun onMarginsLessClick(view: View) = decrementProperty(pageMargins)

    private fun onMarginsMoreClick(view: View) = incrementProperty(this.pageMargins)

    /**
     * Checked means index 0, "auto", and unchecked means index 1, a single column.
     */
    private fun onDualPageChanged(button: CompoundButton, isChecked: Boolean) =
        setEnumerableValue(columnCount, if (isChecked) 0 else 1)

    private fun onPublisherDefaultsChanged(button: CompoundButton, isChecked: Boolean) {
        setSwitchableValue(publisherDefaults, isChecked)
        // Unchecking publisher defaults goes on to expandAdvancedSettings, even when the value
        // was already off.
        if (isChecked.not()) expandAdvancedSettings()
    }

    /**
     * Publisher defaults are switched off first so the new line height takes effect. Each of the
     * two calls saves and notifies separately.
     */
    private fun onLineHeightLessClick(view: View) {
        setSwitchableValue(publisherDefaults, false)
        decrementProperty(lineHeight)
    }

    private fun onLineHeightMoreClick(view: View) {
        setSwitchableValue(publisherDefaults, false)
        incrementProperty(lineHeight)
    }

    /**
     * Turns publisher defaults off, then stores alignment index 1, which is start.
     */
    private fun onTextAlignStartClick(sheet: ReadingSettingsSheet, view: View) {
        sheet.setSwitchableValue(sheet.publisherDefaults, false)
        sheet.setEnumerableValue(sheet.textAlignment, 1)
    }

    /**
     * Turns publisher defaults off, then stores index 0, which is justify.
     */
    private fun onTextAlignJustifyClick(sheet: ReadingSettingsSheet, view: View) {
        sheet.setSwitchableValue(sheet.publisherDefaults, false)
        sheet.setEnumerableValue(sheet.textAlignment, 0)
    }

    /**
     * Turns publisher defaults off, then stores index 2, which is right.
     */
    private fun onTextAlignRightClick(sheet: ReadingSettingsSheet, view: View) {
        sheet.setSwitchableValue(sheet.publisherDefaults, false)
        sheet.setEnumerableValue(sheet.textAlignment, 2)
    }

    /**
     * Letter spacing changes also switch publisher defaults off first. The step is 0.0625 em and
     * no rounding is applied.
     */
    private fun onLetterSpacingLessClick(sheet: ReadingSettingsSheet, view: View) {
        sheet.setSwitchableValue(sheet.publisherDefaults, false)
        sheet.decrementProperty(sheet.letterSpacing)
    }

    private fun onLetterSpacingMoreClick(sheet: ReadingSettingsSheet, view: View) {
        sheet.setSwitchableValue(sheet.publisherDefaults, false)
        sheet.incrementProperty(sheet.letterSpacing)
    }

    /**
     * Word spacing changes switch publisher defaults off first, then step by 0.25 rem within 0 to
     * 0.5.
     */
    private fun onWordSpacingLessClick(sheet: ReadingSettingsSheet, view: View) {
        sheet.setSwitchableValue(sheet.publisherDefaults, false)
        sheet.decrementProperty(sheet.wordSpacing)
    }

    private fun onWordSpacingMoreClick(sheet: ReadingSettingsSheet, view: View) {
        sheet.setSwitchableValue(sheet.publisherDefaults, false)
        sheet.incrementProperty(sheet.wordSpacing)
    }

}
