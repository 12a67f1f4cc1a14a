package com.lanredor.android.data.database.bean

import androidx.room.DatabaseView

/**
 * One row per publication with its contributors, collections and categories joined by commas, for
 * the library search. The SQL is the one CantookDatabase_Impl creates and validates.
 */
@DatabaseView(
    viewName = "searchable_publications",
    value = """SELECT p.id, p.title,
           GROUP_CONCAT(DISTINCT cont.name) AS contributors,
           GROUP_CONCAT(DISTINCT coll.name) AS collections,
           GROUP_CONCAT(DISTINCT cat.name) AS categories
      FROM publications p
      LEFT JOIN publications_contributors pcont ON pcont.publication_id = p.id
      LEFT JOIN contributors cont ON pcont.contributor_id = cont.id
      LEFT JOIN publications_collections pcoll ON pcoll.publication_id = p.id
      LEFT JOIN collections coll ON pcoll.collection_id = coll.id
      LEFT JOIN publications_subjects pcat ON pcat.publication_id = p.id
      LEFT JOIN subjects cat ON pcat.subject_id = cat.id
     GROUP BY p.id"""
)
data class SearchablePublication(
    val id: Int,
    val title: String,
    val contributors: String?,
    val collections: String?,
    val categories: String?,
)
