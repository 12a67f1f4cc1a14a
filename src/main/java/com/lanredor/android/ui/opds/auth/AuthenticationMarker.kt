/*
 * Declares an empty class with no members or behavior.
 */
package com.lanredor.android.ui.opds.auth

class AuthenticationMarker
