package com.lanredor.android.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** The app's one DataStore, holding the reader settings of [AppSettings]. */
val Context.appDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
