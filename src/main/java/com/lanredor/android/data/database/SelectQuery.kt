/*
 * Builds a parameterized SQL SELECT by collecting fragments through chained calls that each return
 * the same mutable instance. build then joins them in a fixed clause order: joins, WHERE
 * conditions combined with AND, GROUP BY, and ORDER BY. Bind arguments are appended in the same
 * order their conditions are added, so they line up with the "?" placeholders. At least one column
 * must be selected and from must be called before build.
 */
package com.lanredor.android.data.database

import androidx.sqlite.db.SupportSQLiteQuery

class SelectQuery(vararg selection: String) : QueryBuilder {

    private val selection: List<String> = selection.asList()
    private var table: String? = null
    private var whereClauses: MutableList<String> = mutableListOf()
    private var orderClauses: MutableList<String> = mutableListOf()
    private var groupColumns: MutableList<String> = mutableListOf()
    private var joinClauses: MutableList<String> = mutableListOf()
    private var bindArgs: MutableList<Any> = mutableListOf()

    override fun build(): Pair<String, List<Any>> {
        // Both checks throw before any SQL is produced: require fails on an empty column list, and
        // requireNotNull fails if from was never called.
        require(this.selection.isNotEmpty())
        val table = requireNotNull(table)
        var sql = "SELECT ${this.selection.joinToString(", ")} FROM $table"
        if (joinClauses.isNotEmpty()) {
            sql += " " + joinClauses.joinToString(" ")
        }

        if (whereClauses.isNotEmpty()) {
            sql += " WHERE " + whereClauses.joinToString(" AND ")
        }
        if (groupColumns.isNotEmpty()) {
            sql += " GROUP BY " + groupColumns.joinToString(", ")
        }
        if (orderClauses.isNotEmpty()) {
            sql += " ORDER BY " + orderClauses.joinToString(", ")
        }
        return sql to bindArgs
    }

    fun from(source: String): SelectQuery {
        this.table = source
        return this
    }

    fun orderBy(vararg critera: String): SelectQuery {
        this.orderClauses.addAll(critera)
        return this
    }

    fun groupBy(vararg columns: String): SelectQuery {
        this.groupColumns.addAll(columns)
        return this
    }

    fun leftJoin(table: String, on: String): SelectQuery {
        this.joinClauses.add("LEFT JOIN $table ON $on")
        return this
    }

    fun whereEquals(field: String, value: Any): SelectQuery {
        return where("$field = ?", value)
    }

    fun whereInSubquery(field: String, select: SelectQuery): SelectQuery {
        // The subquery's bind values follow any values added earlier, which matches where its SQL
        // text lands in the WHERE list.
        val (sql, binds) = select.build()
        return where("$field IN ($sql)", *binds.toTypedArray())
    }

    fun whereIn(field: String, values: List<Any>?): SelectQuery {
        // A null list adds no condition at all; for values [3, 7] the clause becomes "(field IN
        // (?, ?))" with binds 3 then 7.
        values ?: return this
        val placeholders = values.joinToString(", ") { "?" }
        return where("$field IN ($placeholders)", *values.toTypedArray())
    }


    fun where(condition: String, vararg args: Any): SelectQuery {
        // Each condition is wrapped in parentheses so an OR inside it cannot merge with the AND
        // that joins the clauses.
        this.whereClauses.add("($condition)")
        this.bindArgs.addAll(args)
        return this
    }

    override fun toSupportQuery(): SupportSQLiteQuery {
        return super.toSupportQuery()
    }
}
