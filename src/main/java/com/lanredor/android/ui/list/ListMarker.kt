/*
 * Declares ListMarker, an empty class with no members, state or behaviour.
 */
package com.lanredor.android.ui.list

class ListMarker
