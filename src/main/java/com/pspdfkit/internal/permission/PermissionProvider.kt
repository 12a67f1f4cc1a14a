package com.pspdfkit.internal.permission

import android.content.Context

internal interface PermissionProvider {
    fun hasFeature(feature: String): Boolean

    fun hasPermission(permission: String): Boolean

    /**
     * Returns whether [permission] has been declared in the app's manifest.
     */
    fun hasPermissionInManifest(permission: String): Boolean

    /**
     * The returned provider keeps the application context of the given context.
     */
    companion object {
        @JvmStatic
        fun implementation(context: Context): PermissionProvider = PermissionProviderImpl(context)
    }
}
