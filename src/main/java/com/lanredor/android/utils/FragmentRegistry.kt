package com.lanredor.android.utils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import kotlin.reflect.KClass

class FragmentRegistry : FragmentFactory() {

    /**
     * Keys are JVM class names, the same string FragmentManager passes to instantiate when
     * recreating fragments.
     */
    private val factories = mutableMapOf<String, () -> Fragment>()

    /**
     * Returns a [Fragment] factory function for the given fragment [kClass].
     */
    fun getFactory(kClass: KClass<Fragment>): (() -> Fragment)? =
        factories[kClass.java.name]

    /**
     * Registers a [factory] function for the given fragment [kClass].
     */
    fun <F : Fragment> registerFactory(
        kClass: KClass<F>,
        factory: () -> F
    ) {
        // Registering the same class again replaces the earlier factory.
        factories[kClass.java.name] = factory
    }

    override fun instantiate(classLoader: ClassLoader, className: String): Fragment {
        val instance = factories[className]?.invoke()
        // Unregistered classes fall back to default reflective construction, which needs a
        // no-argument constructor.
        return instance ?: super.instantiate(classLoader, className)
    }
}
