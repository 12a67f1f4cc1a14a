/*
 * Declares an empty class with no members or behavior.
 */
package com.lanredor.android.ui.catalogs

class CatalogsPlaceholder
