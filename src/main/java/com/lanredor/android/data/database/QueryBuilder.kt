package com.lanredor.android.data.database

import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQuery

/** Builds an SQL statement with its bind values, in the order of their placeholders. */
interface QueryBuilder {
    fun build(): Pair<String, List<Any>>

    fun toSupportQuery(): SupportSQLiteQuery {
        val (sql, args) = build()
        return SimpleSQLiteQuery(sql, args.toTypedArray())
    }
}

/** Starts a SELECT of the given columns or expressions. */
fun select(vararg selection: String): SelectQuery = SelectQuery(*selection)
