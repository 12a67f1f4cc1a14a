package com.lanredor.android.bean

/**
 * Common type of the library's rows that lists show side by side (collections, subjects,
 * contributors, accounts). It holds no column.
 */
abstract class BaseBean
