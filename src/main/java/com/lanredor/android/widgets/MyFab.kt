package com.lanredor.android.widgets

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.gordonwong.materialsheetfab.AnimatedFab

/** The catalogues screen's button that MaterialSheetFab morphs into its sheet and back. */
class MyFab @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = com.google.android.material.R.attr.floatingActionButtonStyle
) : FloatingActionButton(context, attrs, defStyleAttr), AnimatedFab {

    /** Shows the button moved by ([translationX], [translationY]) from its place. */
    override fun show(translationX: Float, translationY: Float) {
        setTranslationX(translationX)
        setTranslationY(translationY)
        show()
    }
}
