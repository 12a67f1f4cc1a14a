package com.lanredor.android.bean

/**
 * A user's profile as a catalogue's profile document gives it: who, and the counts of loans and
 * holds.
 */
data class ProfileBean(val name: String?, val email: String?, val loans: Count?, val holds: Count?) {
    data class Count(val total: Int, val available: Int)
}
