/*
 * Declares an empty class with no members, state or behavior.
 */
package com.lanredor.android.ui.list

class ListPlaceholder
