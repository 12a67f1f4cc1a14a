/*
 * Keeps one authentication step for a screen and passes the user's choices (cancel, resume in the
 * browser, submit a login) to an optional Authenticator. After each choice it sets the loading
 * flag to true. The title is set separately. Both are exposed as read-only LiveData.
 */
package com.lanredor.android.ui.opds.auth

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AuthViewModel(
    private val controller: Authenticator?,
    val interaction: Authenticator.Step?,
) : ViewModel() {

    companion object {

        /**
         * Lets the ViewModel provider build this class with constructor arguments. A request for
         * any other class throws.
         */
        fun createFactory(
            controller: Authenticator?,
            interaction: Authenticator.Step?,
        ): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    when {
                        modelClass.isAssignableFrom(AuthViewModel::class.java) -> {
                            AuthViewModel(controller, interaction) as T
                        }
                        else -> throw IllegalAccessException("Unknown ViewModel class")
                    }
            }
        }
    }

    private val _loading = MutableLiveData(false)
    private val _title = MutableLiveData<String?>(null)

    val loading: LiveData<Boolean> = _loading
    val title: LiveData<String?> = _title


    fun cancelPending() {
        controller?.cancelPending()
        // Runs even when controller is null. LiveData.setValue must be called on the main thread.
        _loading.value = true
    }

    fun resumeBrowser() {
        controller?.resumeBrowser()
        _loading.value = true
    }

    fun submitLogin(login: AuthenticationService.Login?) {
        controller?.resumeForm(login)
        _loading.value = true
    }

    fun setTitle(title: String?) {
        _title.value = title
    }

}
