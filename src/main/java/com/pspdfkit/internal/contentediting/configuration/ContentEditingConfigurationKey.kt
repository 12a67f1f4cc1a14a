package com.pspdfkit.internal.contentediting.configuration

/**
 * Class that defines a configuration key that can be used to define a configuration object for the content editing feature.
 */
class ContentEditingConfigurationKey<T> {

    /**
     * Generics are erased, so this cast checks nothing. A wrong type fails with ClassCastException
     * only where the caller uses the value.
     */
    fun cast(obj: Any): T {
        @Suppress("UNCHECKED_CAST")
        return obj as T
    }

    /**
     * Keys do not override equals, so lookups match only these exact instances.
     */
    companion object {
        /**
         * Used to turn on or off a custom color picker for selecting colors.
         */
        @JvmField
        val CUSTOM_COLOR_PICKER_ENABLED: ContentEditingConfigurationKey<Boolean> = ContentEditingConfigurationKey()

        /**
         * Defines a default fill color.
         */
        @JvmField
        val DEFAULT_FILL_COLOR: ContentEditingConfigurationKey<Int> = ContentEditingConfigurationKey()

        /**
         * Defines a list of available fill colors.
         */
        @JvmField
        val AVAILABLE_FILL_COLORS: ContentEditingConfigurationKey<List<Int>> = ContentEditingConfigurationKey()
    }
}
