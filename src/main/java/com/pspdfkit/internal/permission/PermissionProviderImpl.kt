/*
 * Answers permission queries through the application's package manager: whether a system feature
 * exists, whether a runtime permission is granted, and whether the manifest requests a permission.
 */
package com.pspdfkit.internal.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.pspdfkit.utils.getSupportPackageInfo

internal class PermissionProviderImpl(context: Context) : PermissionProvider {
    /**
     * Keeps only the application context, not the context passed in.
     */
    private val context = context.applicationContext

    override fun hasFeature(feature: String): Boolean {
        return context.packageManager.hasSystemFeature(feature)
    }

    override fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    override fun hasPermissionInManifest(requiredPermission: String): Boolean = try {
        val packageInfo = context.packageManager.getSupportPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
        // A null requestedPermissions array, as when the manifest requests nothing, yields false.
        packageInfo.requestedPermissions?.any { it == requiredPermission } ?: false
    } catch (e: PackageManager.NameNotFoundException) {
        // If the package name cannot be found, the permission is reported as not declared.
        false
    }
}
