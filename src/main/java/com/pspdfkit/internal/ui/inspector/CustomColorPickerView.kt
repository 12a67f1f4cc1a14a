/*
 * Custom color picker view that edits one color in three switchable modes: HSL sliders, RGB
 * sliders or a hex text field, plus a paste button that reads a color from the clipboard. The
 * checked radio button holds the mode, and switching it reconfigures the three shared sliders and
 * refills them from the stored color. User edits flow from the fields into the color through
 * updateColorWithFields and on to the listener. Setting currentColor from outside flows the other
 * way through updateFieldsWithColor, without notifying.
 */
package com.pspdfkit.internal.ui.inspector

import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorInt
import androidx.annotation.IdRes
import androidx.core.graphics.ColorUtils
import com.google.android.material.textfield.TextInputLayout
import com.pspdfkit.R
import com.pspdfkit.internal.ui.views.ValueSliderView
import com.pspdfkit.internal.utilities.LocalizationUtils.getString
import com.pspdfkit.internal.utilities.StringUtils.colorToHexColor

/**
 * Inspector color picker view that provides sliders and edit boxes for the user
 * to specify RGB, HSL, or hex values.
 */
internal class CustomColorPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Slider maxima: hue in degrees, saturation and lightness as percentages, and 8-bit RGB
     * channels.
     */
    companion object {
        private const val HUE_MAX = 360
        private const val PERCENT_MAX = 100
        private const val RGB_MAX = 255
    }

    interface OnColorPickedListener {
        /** @param color The newly chosen color. */
        fun onColorPicked(@ColorInt color: Int)
    }

    private val clipboardManager: ClipboardManager
    private val sliderContainer: View
    /**
     * The same three sliders serve both slider modes; setupForHSL and setupForRGB replace their
     * labels and ranges.
     */
    private val slider1: ValueSliderView
    private val slider2: ValueSliderView
    private val slider3: ValueSliderView
    private val modeSwitcher: RadioGroup
    private val hexContainer: View
    private val hexEditContainer: TextInputLayout
    private val hexEditText: EditText
    private val pasteHexButton: Button

    /**
     * Called for slider, hex and paste edits; setting currentColor does not call it.
     */
    var listener: OnColorPickedListener? = null

    /**
     * Backing color, red until set. updateColorWithFields writes it directly, so the fields the
     * user is editing are not rewritten.
     */
    @ColorInt
    private var color = Color.RED

    /**
     * Setting the current value again skips the refresh. A new value updates the visible fields
     * but never calls the listener.
     */
    @ColorInt
    var currentColor: Int
        get() = color
        set(value) {
            val changed = color != value
            color = value
            if (changed) {
                updateFieldsWithColor()
            }
        }

    @IdRes
    var currentMode: Int
        get() = modeSwitcher.checkedRadioButtonId
        set(value) {
            modeSwitcher.check(value)
        }

    init {
        clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        LayoutInflater.from(getContext()).inflate(R.layout.pspdf__custom_color_picker, this)
        orientation = VERTICAL

        sliderContainer = findViewById(R.id.pspdf__slider_container)

        slider1 = findViewById(R.id.pspdf__custom_color_slider_1)
        // Any slider change rebuilds the color from all three sliders and notifies the listener.
        slider1.setListener { updateColorWithFields(true) }

        slider2 = findViewById(R.id.pspdf__custom_color_slider_2)
        slider2.setListener { updateColorWithFields(true) }

        slider3 = findViewById(R.id.pspdf__custom_color_slider_3)
        slider3.setListener { updateColorWithFields(true) }

        modeSwitcher = findViewById(R.id.pspdf__custom_color_picker_switcher)
        // Ids other than the three modes, such as -1 when the group is cleared, are ignored.
        modeSwitcher.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.pspdf__custom_color_picker_hsl -> setupForHSL()
                R.id.pspdf__custom_color_picker_rgb -> setupForRGB()
                R.id.pspdf__custom_color_picker_hex -> setupForHex()
                else -> {// nop.
                }
            }
        }

        hexContainer = findViewById(R.id.pspdf__hex_container)
        hexEditContainer = findViewById(R.id.pspdf__hex_entry_container)
        hexEditText = findViewById(R.id.pspdf__hex_entry)
        // Returning false leaves the editor action unconsumed, so its default handling still runs.
        hexEditText.setOnEditorActionListener { _, _, _ ->
            updateColorWithFields(true)
            false
        }

        pasteHexButton = findViewById(R.id.pspdf__paste_hex_button)
        pasteHexButton.setOnClickListener {
            // Only plain-text or HTML clips are read; other clip types and an empty clipboard do
            // nothing.
            clipboardManager.primaryClip?.takeIf { clip ->
                clip.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ||
                    clip.description.hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)
            }?.let { clip ->
                var clipText = clip.getItemAt(0).text

                try {
                    // A missing leading # is added, so both "ff0000" and "#ff0000" parse to red.
                    if (!clipText.startsWith('#')) {
                        clipText = "#$clipText"
                    }

                    // Unparsable text throws IllegalArgumentException, which shows a toast and
                    // leaves the color unchanged.
                    val newColor = Color.parseColor(clipText.toString())
                    currentColor = newColor
                    // The setter skips the refresh when the pasted color equals the current one,
                    // so the fields are refreshed here as well.
                    updateFieldsWithColor()
                    listener?.onColorPicked(newColor)
                } catch (e: IllegalArgumentException) {
                    Toast.makeText(
                        context,
                        getString(context, R.string.pspdf__color_picker_invalid_color_value),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }

        // HSL is the starting mode; this checks its button and fills the sliders from the default
        // red.
        setupForHSL()
    }

    /**
     * INVISIBLE keeps the hidden hex container's layout space, unlike GONE.
     */
    private fun setupForHSL() {
        sliderContainer.visibility = VISIBLE
        hexContainer.visibility = INVISIBLE

        slider1.setup(getString(context, R.string.pspdf__color_picker_hue), 0, HUE_MAX, 0)
        slider2.setup(getString(context, R.string.pspdf__color_picker_saturation), 0, PERCENT_MAX, 0)
        slider3.setup(getString(context, R.string.pspdf__color_picker_lightness), 0, PERCENT_MAX, 0)

        // When this button was not yet checked, checking it fires the checked-change listener,
        // which calls this method again; in that nested call the button is already checked, so it
        // does not fire again.
        modeSwitcher.check(R.id.pspdf__custom_color_picker_hsl)
        updateFieldsWithColor()
    }

    private fun setupForHex() {
        sliderContainer.visibility = INVISIBLE
        hexContainer.visibility = VISIBLE

        modeSwitcher.check(R.id.pspdf__custom_color_picker_hex)
        updateFieldsWithColor()
    }

    private fun setupForRGB() {
        sliderContainer.visibility = VISIBLE
        hexContainer.visibility = INVISIBLE

        slider1.setup(getString(context, R.string.pspdf__color_red), 0, RGB_MAX, 0)
        slider2.setup(getString(context, R.string.pspdf__color_green), 0, RGB_MAX, 0)
        slider3.setup(getString(context, R.string.pspdf__color_blue), 0, RGB_MAX, 0)

        modeSwitcher.check(R.id.pspdf__custom_color_picker_rgb)
        updateFieldsWithColor()
    }

    private fun updateColorWithFields(notify: Boolean = false) {
        when (modeSwitcher.checkedRadioButtonId) {
            // HSLToColor takes hue in 0-360 and saturation and lightness in 0-1, so the percent
            // sliders are divided by 100: hue 120, 100 and 50 give pure green.
            R.id.pspdf__custom_color_picker_hsl -> color = ColorUtils.HSLToColor(floatArrayOf(slider1.value.toFloat(), slider2.value / 100f, slider3.value / 100f))
            R.id.pspdf__custom_color_picker_rgb -> color = Color.rgb(slider1.value, slider2.value, slider3.value)
            R.id.pspdf__custom_color_picker_hex -> {
                try {
                    // The hex text is parsed with a # prepended. Invalid text sets an error on the
                    // field and keeps the previous color, which is still sent to the listener when
                    // notify is true.
                    color = Color.parseColor("#${hexEditText.text}")
                    hexEditContainer.error = null
                } catch (e: IllegalArgumentException) {
                    hexEditContainer.error = getString(context, R.string.pspdf__color_picker_invalid_color_value)
                }
            }
        }

        if (notify) {
            listener?.onColorPicked(color)
        }
    }

    private fun updateFieldsWithColor() {
        @Suppress("IntroduceWhenSubject") // false positive.
        when (modeSwitcher.checkedRadioButtonId) {
            R.id.pspdf__custom_color_picker_hsl -> {
                val hsl = FloatArray(3)
                ColorUtils.colorToHSL(color, hsl)

                slider1.setValue(hsl[0].toInt(), false)
                // Saturation and lightness are truncated to whole percents, so 0.505 becomes 50
                // and a round trip through the sliders can shift the color slightly.
                slider2.setValue((hsl[1] * 100).toInt(), false)
                slider3.setValue((hsl[2] * 100).toInt(), false)
            }
            R.id.pspdf__custom_color_picker_rgb -> {
                slider1.setValue(Color.red(color), false)
                slider2.setValue(Color.green(color), false)
                slider3.setValue(Color.blue(color), false)
            }
            R.id.pspdf__custom_color_picker_hex -> hexEditText.setText(colorToHexColor(color, false, false))
        }
    }
}
