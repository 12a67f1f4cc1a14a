/*
 * Shows a settings menu in a Compose-based fragment that is opened as a dialog. The rendered
 * column always offers preferences and account management, while file import, classic migration
 * and the help and legal links appear only when the branding configuration allows them. The
 * branding configuration is loaded lazily from the fragment's context, so it is first read during
 * rendering. Import requests and dismissals go to a listener that is set only when the host is
 * MainActivity. The other items start activities or open URLs themselves.
 */
package com.lanredor.android.widgets

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.ListItem
import androidx.compose.material.LocalTextStyle
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentManager
import com.lanredor.android.R
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.ui.setting.AccountManageActivity
import com.lanredor.android.ui.setting.PreferencesActivity
import com.lanredor.android.app.DeApplication
import com.lanredor.android.utils.CustomTabOpener
import com.lanredor.android.utils.onboarding.OnboardingPreferences
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.Settings
import org.readium.r2.shared.publication.firstWithRel

class AppSettingsDialogFragment : ComposeFragmentBase() {
    /**
     * Stays null for any host other than MainActivity. In that case the import item does nothing
     * and dismissals are not reported.
     */
    private var listener: SettingsActionListener? = null
    /**
     * requireContext throws if the fragment is not attached, so this must not be read before
     * onAttach. The first read happens in renderBody.
     */
    private val brandingConfig: BrandingConfig by lazy {
        BrandingConfig.get(requireContext())
    }

    /**
     * Draws one list row. By default a click closes the dialog and then runs onClick. A null icon
     * leaves the icon slot empty, and lowEmphasis switches the text to body2.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    private fun SettingsItem(
        @StringRes title: Int,
        icon: ImageVector? = null,
        onClick: () -> Unit,
        dismiss: Boolean = true,
        lowEmphasis: Boolean = false,
    ) {
        ListItem(
            modifier = Modifier
                .clickable {
                    if (dismiss) {
                        // The Boolean parameter named dismiss shadows the fragment's method, so
                        // the explicit this is needed to call the fragment's dismiss().
                        this.dismiss()
                    }

                    onClick.invoke()
                }
                .padding(
                    horizontal = AppTheme.itemSpacing,
                ),
            icon = icon?.let {
                {
                    // The title string is also used as the icon's content description.
                    Icon(
                        imageVector = it,
                        contentDescription = stringResource(title),
                    )
                }
            },
            text = {
                Text(
                    text = stringResource(id = title),
                    style = if (lowEmphasis) MaterialTheme.typography.body2
                    else LocalTextStyle.current,
                )
            },
        )
    }

    /**
     * Returns the href of the first branding link with rel "help", or null when there is none. A
     * null result hides the help row.
     */
    private fun getHelpUrl(): String? {
        return brandingConfig.links.firstWithRel("help")?.href
    }

    private fun getPrivacyPolicyUrl(): String? {
        return brandingConfig.links.firstWithRel("privacy-policy")?.href
    }

    private fun getTermsOfServiceUrl(): String? {
        return brandingConfig.links.firstWithRel("terms-of-service")?.href
    }

    /**
     * Takes the listener from an instance of MainActivity's inner SettingsListener class. The
     * listener is set only when the fragment attaches to that activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainActivity) {
            listener = context.SettingsListener()
        }
    }

     /**
      * Tells the listener after the base class has handled the dismissal.
      */
     override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        listener?.onDismiss()
     }

    @Composable
    override fun renderBody() {
        // The composition's context is captured here and used later by the click callbacks to
        // start activities and open tabs.
        val context = LocalContext.current
        Column(
            modifier = Modifier.padding(
                vertical = AppTheme.sectionSpacing,
                horizontal = 0.dp,
            ),
            verticalArrangement = Arrangement.Top
        ) {
            SettingsItem(
                R.string.preferences,
                Icons.Default.Settings,
                {
                    PreferencesActivity.start(context)
                },
            )

            // The import row exists only when the branding feature flag for importing files is
            // set.
            if (brandingConfig.features.settings.importFiles) {
                SettingsItem(
                    R.string.import_files,
                    Icons.Default.FileDownload,
                    {
                        listener?.onImportFiles()
                    },
                )
            }

            SettingsItem(
                R.string.account_management,
                Icons.Default.AccountCircle,
                {
                    AccountManageActivity.start(context)
                },
            )

            // Shown only for Aldiko branding.
            if (brandingConfig.isAldiko) {
                SettingsItem(
                    R.string.classic_migration_title,
                    Icons.Default.FileDownload,
                    {
                        // The done flag is cleared before the migration starts, so the import
                        // counts as not done while it runs again.
                        OnboardingPreferences(context).isAldikoImportDone = false
                        DeApplication
                            .instance
                            .startClassicMigration()
                    },
                )
            }

            // The divider separates the main actions above it from the link rows below it.
            val verticalPadding = AppTheme.itemSpacing
            Divider(
                modifier = Modifier.padding(
                    horizontal = AppTheme.sectionSpacing,
                    vertical = verticalPadding,
                )
            )

            // Each of the three link rows (help, terms, privacy) is built only if its URL
            // resolves. The rows have no icon and use low-emphasis text.
            getHelpUrl()?.let { url ->
                SettingsItem(
                    R.string.help,
                    onClick = {
                        CustomTabOpener.openUrlInCustomTab(url, context)
                    },
                    lowEmphasis = true,
                )
            }

            getTermsOfServiceUrl()?.let { url ->
                SettingsItem(
                    R.string.terms_of_use,
                    onClick = {
                        CustomTabOpener.openUrlInCustomTab(url, context)
                    },
                    lowEmphasis = true,
                )
            }

            getPrivacyPolicyUrl()?.let { url ->
                SettingsItem(
                    R.string.privacy_policy,
                    onClick = {
                        CustomTabOpener.openUrlInCustomTab(url, context)
                    },
                    lowEmphasis = true,
                )
            }
        }
    }

    companion object {
        /**
         * The fragment tag used when show adds this dialog to the FragmentManager.
         */
        const val TAG = "AppSettingsDialogFragment"
    }

    /**
     * Lets callers open the dialog without supplying a tag.
     */
    fun show(manager: FragmentManager) {
        show(manager, TAG)
    }

    /**
     * MainActivity provides the implementation through its inner SettingsListener class.
     */
    interface SettingsActionListener {
        fun onImportFiles()
        fun onDismiss()
    }
}
