package com.pspdfkit.internal.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.pspdfkit.R

@Suppress("ForbiddenComment")
internal class PermissionFragment(
    val permissions: Array<String>
) : Fragment() {

    companion object {

        private const val STATE_PENDING_REQUEST = "hasPendingRequest"

        private const val REQUEST_PERMISSIONS = 9041
        private const val REQUEST_PERMISSION_SETTING = 9042
    }

    private lateinit var permissionsRequestLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var settingsMenuLauncher: ActivityResultLauncher<Intent>

    /**
     * Set this callback when creating the fragment to be notified when the permission request
     * outcome has been determined.
     *
     * This will be invoked regardless of if the permission requirements pass or fail.
     */
    var onPermissionGrantedCallback: ((Boolean) -> Unit)? = null

    /**
     * Rationale for the required permission. This may be displayed to the user in order
     * to explain to the user why the permission is necessary.
     */
    @StringRes
    var permissionsRationale: Int = 0

    /**
     * Whether a permission request is pending. This is kept across re-creation of the fragment
     * through the saved instance state.
     */
    var hasPendingRequest = false
        private set

    /**
     * Should finish when resumed. If set, we should finish the fragment as soon as possible.
     */
    private var shouldFinish = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is false on a fresh start or when the key is missing.
        hasPendingRequest = savedInstanceState?.getBoolean(STATE_PENDING_REQUEST, false) ?: false

        permissionsRequestLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { results: Map<String, Boolean> ->
            val granted = if (requiresAllPermissionsGranted) {
                // Every requested permission must also appear in the results, so an empty or
                // partial result map counts as denied.
                results.size == permissions.size && results.all { it.value }
            } else {
                // An empty result map also counts as denied here.
                results.any { it.value }
            }

            if (granted) {
                finish(true)
                return@registerForActivityResult
            }

            // Only the first permission is checked. When no rationale should be shown for it, the
            // settings dialog is offered instead.
            val showSettings = !shouldShowRequestPermissionRationale(permissions.first())
            if (showSettings && context != null) {
                showPermissionSettingsDialog(context)
            } else {
                // Without the settings dialog, the callback gets false right away.
                finish(false)
            }
        }
        // Returning from the settings screen counts as denied, and permissions are not checked
        // again on return.
        settingsMenuLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { finish(false) }
    }

    override fun onResume() {
        super.onResume()
        // This completes a removal that was deferred because the fragment was not resumed when it
        // finished.
        if (shouldFinish) {
            shouldFinish = false
            if (isAdded) {
                parentFragmentManager.w().x(this).m()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_PENDING_REQUEST, hasPendingRequest)
    }

    /**
     * Whether every requested permission has to be granted. This is the case unless all of them
     * are handled by the external storage permission handler, where one granted permission suffices.
     */
    private val requiresAllPermissionsGranted: Boolean
        get() = !permissions.all { AndroidPermissionHandler.externalStoragePermissionHandler.handlesPermission(it) }

    /**
     * Shows a dialog with the permissions rationale that offers to open the app's settings.
     */
    private fun showPermissionSettingsDialog(context: Context?) {
        // Without a context, no dialog is shown.
        context ?: return

        AlertDialog.Builder(context)
            .setMessage(context.getString(permissionsRationale))
            .setNegativeButton(context.getString(R.string.pspdf__cancel)) { dialog, _ -> dialog.cancel() }
            .setPositiveButton(context.getString(R.string.pspdf__open_settings)) { dialog, _ ->
                dialog.dismiss()
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // This opens the details page of this app's own package.
                    data = Uri.fromParts("package", context.packageName, null)
                }
                settingsMenuLauncher.launch(intent)
            }
            .setOnCancelListener { finish(false) }
            .setCancelable(true)
            .show()
    }

    fun requestPermissions() {
        hasPendingRequest = true
        permissionsRequestLauncher.launch(permissions)
    }

    private fun finish(permissionGranted: Boolean) {
        hasPendingRequest = false
        // The callback runs before removal, so it fires even when removal has to wait until
        // onResume.
        onPermissionGrantedCallback?.invoke(permissionGranted)

        // Removal only happens while the fragment is resumed.
        if (isResumed) {
            if (isAdded) {
                parentFragmentManager.w()
                    .x(this)
                    .m()
            }
        } else {
            // We need to call finish later when the fragment is resumed again.
            shouldFinish = true
        }
    }
}
