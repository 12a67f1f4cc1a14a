package com.pspdfkit.internal.permission

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager

/**
 * A handler for permission requests that shows a rationale dialog one permission is denied and a
 * small [PermissionFragment] to handle the permission requests and results.
 *
 * @property permissions The permissions that this handler handles.
 * @property rationaleStringRes The string resource ID with the rationale for why the app needs
 *   the permission.
 */
@Suppress("detekt.ExplicitApi")
class AndroidPermissionDialogHandler(
    private val permissions: Array<String>,
    @StringRes private val rationaleStringRes: Int
) : AndroidPermissionHandler {

    companion object {
        private const val FRAGMENT_TAG = "com.pspdfkit.internal.permission.AndroidPermissionDialogHandler.FRAGMENT_TAG"
    }

    /**
     * Returns true if all permissions of [permissions] are granted.
     */
    private fun hasPermissions(
        permissionProvider: PermissionProvider
    ): Boolean {
        return permissions.all { permissionProvider.hasPermission(it) }
    }

    /**
     * Returns true if [permission] is one of the permissions this handler handles.
     */
    override fun handlesPermission(permission: String): Boolean {
        return permissions.contains(permission)
    }

    /**
     * Requests permissions for this handler triggering a [PermissionFragment]. It also prepares
     * the UI for when a dialog is needed to notify the user why the app needs the permission.
     */
    @SuppressLint("CommitTransaction")
    override fun requestPermissions(
        context: Context,
        fragmentManager: FragmentManager,
        permissionProvider: PermissionProvider,
        callback: (Boolean) -> Unit
    ) {
        // When everything is already granted, the callback runs synchronously and no fragment is
        // created or added.
        if (hasPermissions(permissionProvider)) {
            // All permissions are already granted, no need to do anything here.
            callback(true)
            return
        }

        // A fragment already registered under this tag, for example after re-creation, is reused
        // so that only one request fragment exists.
        val storedPermissionFragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG)
        val permissionFragment = (storedPermissionFragment ?: PermissionFragment(permissions)) as PermissionFragment

        // The callback and rationale are replaced on every call, so only the latest caller
        // receives the result.
        with(permissionFragment) {
            onPermissionGrantedCallback = callback
            permissionsRationale = rationaleStringRes
        }

        // Adding the fragment and launching the request happen in a later main-thread pass. The
        // isAdded check keeps an already added fragment from being added again.
        Handler(Looper.getMainLooper()).post {
            if (!permissionFragment.isAdded) {
                fragmentManager.w()
                    .add(permissionFragment, FRAGMENT_TAG)
                    .o()
            }

            // The pending flag is restored from saved state and stops a second launch while a
            // request is still outstanding.
            if (!permissionFragment.hasPendingRequest) {
                permissionFragment.requestPermissions()
            }
        }
    }
}
