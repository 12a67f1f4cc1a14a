package com.lanredor.android.utils.extensions.android

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProvider.Factory
import timber.log.Timber

/**
 * A @see [ViewModelProvider.Factory] implementation for combination of factories.
 */
internal class CompositeViewModelFactory(
    private vararg val factories: Factory
) : Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Order matters: the first factory that creates the model wins. Failures other than
        // IllegalAccessException are logged, then skipped.
        factories.forEach { factory ->
            try {
                return factory.create(modelClass)
            } catch (e: IllegalAccessException) {
                // This factory doesn't know the class, try the next one.
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
        // Also reached when no factories were given.
        throw IllegalAccessException("Unknown ViewModel class")
    }
}
