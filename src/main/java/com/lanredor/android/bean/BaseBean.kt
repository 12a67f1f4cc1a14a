package com.lanredor.android.bean

import java.io.Serializable

/**
 * Common type of the library's rows that lists show side by side (collections, subjects,
 * contributors, accounts). It holds no column. A row can travel in an intent.
 */
abstract class BaseBean : Serializable
