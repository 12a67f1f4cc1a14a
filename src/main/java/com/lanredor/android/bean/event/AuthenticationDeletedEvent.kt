package com.lanredor.android.bean.event

/** Posted when a stored sign-in was removed. */
class AuthenticationDeletedEvent(val deleted: Boolean)
