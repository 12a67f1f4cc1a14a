package com.lanredor.android.ui.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lanredor.android.ui.opds.auth.AuthenticationDocument

/**
 * A catalogue's account page. Only the entry point the catalogues screen calls is here; the page
 * comes with the sign-in and profiles issue.
 */
class UserProfileActivity : Activity() {

    companion object {
        fun start(context: Context, authenticationDocument: AuthenticationDocument, id: String) {
            context.startActivity(Intent(context, UserProfileActivity::class.java).putExtra("id", id))
        }
    }
}
