/*
 * Declares an empty class with no members, state or behavior.
 */
package com.lanredor.android.utils.extensions.readium

class ReadiumUtils
