/*
 * Implements the app's Room database on SQLite. On first open it creates twelve tables, their
 * indexes and one aggregating view. When Room checks an existing file it compares that file
 * against the same schema, and it hands out one lazily built DAO per interface. RoomOpenHelper
 * drives the lifecycle through the delegate built in createOpenHelper: createAllTables then
 * onCreate for a new file, onValidateSchema when a file must be checked, and onOpen on every open,
 * where foreign keys are switched on and the invalidation tracker is started. The DDL, the
 * validation blocks, the drop list, the clear list and the tracker's table list name the same
 * tables, so a schema change has to touch all of them together.
 */
package com.lanredor.android.data.database;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.ViewInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lanredor.android.data.database.dao.AnnotationDao;
import com.lanredor.android.data.database.dao.AnnotationDaoImpl;
import com.lanredor.android.data.database.dao.AuthenticationDao;
import com.lanredor.android.data.database.dao.AuthenticationDaoImpl;
import com.lanredor.android.data.database.dao.BookmarkDao;
import com.lanredor.android.data.database.dao.BookmarkDao_Impl;
import com.lanredor.android.data.database.dao.CatalogDao;
import com.lanredor.android.data.database.dao.CatalogDaoImpl;
import com.lanredor.android.data.database.dao.CollectionDao;
import com.lanredor.android.data.database.dao.CollectionDaoImpl;
import com.lanredor.android.data.database.dao.ContributorDao;
import com.lanredor.android.data.database.dao.ContributorDaoImpl;
import com.lanredor.android.data.database.dao.PublicationCollectionDao;
import com.lanredor.android.data.database.dao.PublicationCollectionDaoImpl;
import com.lanredor.android.data.database.dao.PublicationContributorDao;
import com.lanredor.android.data.database.dao.PublicationContributorDaoImpl;
import com.lanredor.android.data.database.dao.PublicationDao;
import com.lanredor.android.data.database.dao.PublicationDaoImpl;
import com.lanredor.android.data.database.dao.PublicationSubjectDao;
import com.lanredor.android.data.database.dao.PublicationSubjectDaoImpl;
import com.lanredor.android.data.database.dao.SearchTermDao;
import com.lanredor.android.data.database.dao.SearchTermDaoImpl;
import com.lanredor.android.data.database.dao.SubjectDao;
import com.lanredor.android.data.database.dao.SubjectDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CantookDatabase_Impl extends CantookDatabase {
    // Each cached DAO field stays null until its getter first runs, then holds the single instance
    // for this database. Volatile is what lets a getter's unlocked fast-path read see a fully
    // constructed object that another thread wrote under the lock.
    private volatile AnnotationDao _annotationDao;

    // Filled by publicationContributorDao(), with the same lazy, lock-guarded caching as the
    // annotation DAO field.
    private volatile PublicationContributorDao _publicationContributorDao;

    // Filled by contributorDao(); null until first requested.
    private volatile ContributorDao _contributorDao;

    // Filled by publicationCollectionDao(); null until first requested.
    private volatile PublicationCollectionDao _publicationCollectionDao;

    // Filled by bookmarkDao(), which builds a BookmarkDao_Impl rather than a class ending in Impl
    // without the underscore.
    private volatile BookmarkDao _bookmarkDao;

    // Filled by searchTermDao(); null until first requested.
    private volatile SearchTermDao _searchTermDao;

    // Filled by publicationSubjectDao(); null until first requested.
    private volatile PublicationSubjectDao _publicationSubjectDao;

    // Filled by collectionDao(); null until first requested.
    private volatile CollectionDao _collectionDao;

    // Filled by publicationDao(); null until first requested.
    private volatile PublicationDao _publicationDao;

    // Filled by authenticationDao(); null until first requested.
    private volatile AuthenticationDao _authenticationDao;

    // Filled by catalogDao(); null until first requested.
    private volatile CatalogDao _catalogDao;

    // Filled by subjectDao(); null until first requested.
    private volatile SubjectDao _subjectDao;

    // Empties every entity table but leaves the schema, indexes and view in place, then tries to
    // shrink the file. It must run off the main thread: assertNotMainThread throws there unless
    // the builder allowed main-thread queries.
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Below API 21 foreign keys are switched off instead of deferred.
        final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        try {
            // SQLite ignores changes to foreign_keys while a transaction is open. On old devices
            // the switch-off therefore has to happen before beginTransaction, not after.
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            // Everything from here to setTransactionSuccessful commits or rolls back as one unit.
            // If any DELETE throws, the finally block ends the transaction without success and all
            // rows stay.
            super.beginTransaction();
            // defer_foreign_keys lasts only until the current transaction ends, so it is set after
            // beginTransaction. With it on, foreign-key checks wait until commit, when every table
            // is already empty and no violation can remain.
            if (_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // The deletes are not in dependency order: annotations goes before publications, and
            // publications and bookmarks point at each other. This works only because checks are
            // deferred or off. A new table must be added to this list, or its rows survive a
            // clear.
            _db.execSQL("DELETE FROM `annotations`");
            _db.execSQL("DELETE FROM `authentications`");
            _db.execSQL("DELETE FROM `bookmarks`");
            _db.execSQL("DELETE FROM `catalogs`");
            _db.execSQL("DELETE FROM `collections`");
            _db.execSQL("DELETE FROM `contributors`");
            _db.execSQL("DELETE FROM `publications`");
            _db.execSQL("DELETE FROM `publications_collections`");
            _db.execSQL("DELETE FROM `publications_contributors`");
            _db.execSQL("DELETE FROM `publications_subjects`");
            _db.execSQL("DELETE FROM `subjects`");
            _db.execSQL("DELETE FROM `search_terms`");
            // Only marks success; the commit itself happens inside endTransaction in the finally
            // block.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Restores the enforcement switched off above on pre-21 devices, including after a
            // failed delete.
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM fails inside a transaction. If a caller had already opened an outer
            // transaction, endTransaction above only closed the nested level, so compaction is
            // skipped rather than throwing.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    // Tells the InvalidationTracker what to watch. The listed base tables get change tracking, and
    // observers that name the view are mapped onto the tables it reads. For example, a write to
    // contributors notifies observers of both contributors and searchable_publications.
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Empty because no table in this schema is an FTS table backed by a shadow content table.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(1);
        // Must list every table the searchable_publications view joins. A table left out would
        // change the view's output without notifying the view's observers.
        final HashSet<String> _searchablePublicationsSources = new HashSet<String>(7);
        _searchablePublicationsSources.add("publications");
        _searchablePublicationsSources.add("publications_contributors");
        _searchablePublicationsSources.add("contributors");
        _searchablePublicationsSources.add("publications_collections");
        _searchablePublicationsSources.add("collections");
        _searchablePublicationsSources.add("publications_subjects");
        _searchablePublicationsSources.add("subjects");
        // Keyed by the view name exactly as written in CREATE VIEW, so observers asking for
        // searchable_publications are expanded to these seven tables.
        _viewTables.put("searchable_publications", _searchablePublicationsSources);
        // Names must match the SQL table names exactly. The view is absent from this list because
        // observers of it are resolved through the view map above.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "annotations","authentications","bookmarks","catalogs","collections","contributors","publications","publications_collections","publications_contributors","publications_subjects","subjects","search_terms");
    }

    // Builds the SQLite open helper that creates, checks and opens the file by wrapping the
    // delegate below in a RoomOpenHelper. The 5 given to the delegate is the schema version that a
    // file is created at or migrated up to.
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // RoomOpenHelper calls this delegate in a fixed order. A new file gets createAllTables
        // then onCreate. A file at an older version gets onPreMigrate, the registered migrations,
        // onValidateSchema and onPostMigrate. Every open ends with onOpen. With no migration path
        // and destructive migration allowed, it runs dropAllTables and then createAllTables
        // instead.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Each annotation belongs to one publication and is removed with it by ON DELETE
                // CASCADE. extra_locations defaults to the text '{}' and both progression columns
                // default to 0, so an insert may leave them out.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `annotations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `kind` TEXT NOT NULL, `title` TEXT DEFAULT NULL, `note` TEXT DEFAULT NULL, `color` TEXT DEFAULT NULL, `publication_id` INTEGER NOT NULL, `href` TEXT NOT NULL, `type` TEXT NOT NULL, `total_progression` REAL NOT NULL DEFAULT 0, `progression` REAL NOT NULL DEFAULT 0, `fragment` TEXT DEFAULT NULL, `position` INTEGER DEFAULT NULL, `extra_locations` TEXT NOT NULL DEFAULT '{}', `selection` TEXT DEFAULT NULL, `selection_before` TEXT DEFAULT NULL, `selection_after` TEXT DEFAULT NULL, FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotations_updated` ON `annotations` (`updated`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotations_publication_id` ON `annotations` (`publication_id`)");
                // Composite index over publication_id then href, for lookups of one publication's
                // annotations at a given href.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_annotations_publication_id_href` ON `annotations` (`publication_id`, `href`)");
                // catalog_id is nullable and cascades from catalogs, so deleting a catalog removes
                // its authentication, while rows with no catalog are untouched. permissions
                // defaults to 'delete'.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `authentications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `catalog_id` INTEGER DEFAULT NULL, `identifier` TEXT NOT NULL, `title` TEXT NOT NULL, `type` TEXT NOT NULL, `permissions` TEXT NOT NULL DEFAULT 'delete', FOREIGN KEY(`catalog_id`) REFERENCES `catalogs`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // SQLite treats NULLs as distinct in a unique index. This allows at most one
                // authentication per catalog, while any number of authentications may have no
                // catalog.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_authentications_catalog_id` ON `authentications` (`catalog_id`)");
                // identifier is NOT NULL and unique, so with default conflict handling a second
                // row with the same identifier makes the insert fail.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_authentications_identifier` ON `authentications` (`identifier`)");
                // Bookmarks cascade from publications like annotations do and share the same
                // locator columns: href, type, both progressions, fragment, position and
                // extra_locations.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `publication_id` INTEGER NOT NULL, `href` TEXT NOT NULL, `type` TEXT NOT NULL, `title` TEXT DEFAULT NULL, `total_progression` REAL NOT NULL DEFAULT 0, `progression` REAL NOT NULL DEFAULT 0, `fragment` TEXT DEFAULT NULL, `position` INTEGER DEFAULT NULL, `extra_locations` TEXT NOT NULL DEFAULT '{}', `text` TEXT DEFAULT NULL, FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bookmarks_updated` ON `bookmarks` (`updated`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bookmarks_publication_id` ON `bookmarks` (`publication_id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_bookmarks_publication_id_href` ON `bookmarks` (`publication_id`, `href`)");
                // catalogs has no foreign keys. permissions defaults to 'write', and the optional
                // source and position default to NULL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `catalogs` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `name` TEXT NOT NULL, `href` TEXT NOT NULL, `type` TEXT NOT NULL, `description` TEXT, `source` TEXT DEFAULT NULL, `position` INTEGER DEFAULT NULL, `permissions` TEXT NOT NULL DEFAULT 'write')");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_catalogs_href` ON `catalogs` (`href`)");
                // Unique on a nullable column: several catalogs may have no position, but two
                // non-null equal positions conflict. For example, positions 1, 2, NULL, NULL are
                // accepted, while inserting another 2 is not.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_catalogs_position` ON `catalogs` (`position`)");
                // Collections, contributors and subjects share one shape: an optional identifier,
                // a display name, a name_sort used for ordering, and an optional source.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `collections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `identifier` TEXT DEFAULT NULL, `name` TEXT NOT NULL, `name_sort` TEXT NOT NULL, `source` TEXT DEFAULT NULL)");
                // Unique but nullable, so any number of collections may lack an identifier while
                // each non-null identifier can appear only once.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_collections_identifier` ON `collections` (`identifier`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_collections_name_sort` ON `collections` (`name_sort`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `contributors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `identifier` TEXT DEFAULT NULL, `name` TEXT NOT NULL, `name_sort` TEXT NOT NULL, `source` TEXT DEFAULT NULL)");
                // Same rule as the collections identifier: NULLs may repeat, non-null identifiers
                // may not.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_contributors_identifier` ON `contributors` (`identifier`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_contributors_name_sort` ON `contributors` (`name_sort`)");
                // current_bookmark_id points at bookmarks with ON DELETE SET NULL, while
                // bookmarks.publication_id points back with CASCADE. Deleting a publication
                // removes its bookmarks, and deleting a bookmark only clears this pointer. sample,
                // finished and progression default to 0, and extras defaults to '{}'.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `publications` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `identifier` TEXT DEFAULT NULL, `title` TEXT NOT NULL, `title_sort` TEXT NOT NULL, `language` TEXT DEFAULT NULL, `href` TEXT NOT NULL, `type` TEXT NOT NULL, `cover` TEXT DEFAULT NULL, `source` TEXT DEFAULT NULL, `sample` INTEGER NOT NULL DEFAULT 0, `finished` INTEGER NOT NULL DEFAULT 0, `expires` INTEGER DEFAULT NULL, `progression` REAL NOT NULL DEFAULT 0, `current_bookmark_id` INTEGER DEFAULT NULL, `rating` REAL DEFAULT NULL, `extras` TEXT NOT NULL DEFAULT '{}', FOREIGN KEY(`current_bookmark_id`) REFERENCES `bookmarks`(`id`) ON UPDATE NO ACTION ON DELETE SET NULL )");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_updated` ON `publications` (`updated`)");
                // identifier may be NULL on many publications, but href below is NOT NULL and must
                // differ on every row.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_publications_identifier` ON `publications` (`identifier`)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_publications_href` ON `publications` (`href`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_title_sort` ON `publications` (`title_sort`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_type` ON `publications` (`type`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_sample` ON `publications` (`sample`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_finished` ON `publications` (`finished`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_expires` ON `publications` (`expires`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_progression` ON `publications` (`progression`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_current_bookmark_id` ON `publications` (`current_bookmark_id`)");
                // Composite index led by finished then progression; the single-column progression
                // index above still covers progression on its own.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_finished_progression` ON `publications` (`finished`, `progression`)");
                // Link rows between publications and collections; deleting either side cascades to
                // the link. position is an optional REAL.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `publications_collections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `publication_id` INTEGER NOT NULL, `collection_id` INTEGER NOT NULL, `position` REAL DEFAULT NULL, FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`collection_id`) REFERENCES `collections`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_collections_publication_id` ON `publications_collections` (`publication_id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_collections_collection_id` ON `publications_collections` (`collection_id`)");
                // Link rows between publications and contributors, with an optional role text;
                // deleting either side cascades to the link.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `publications_contributors` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `publication_id` INTEGER NOT NULL, `contributor_id` INTEGER NOT NULL, `role` TEXT DEFAULT NULL, FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`contributor_id`) REFERENCES `contributors`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_contributors_publication_id` ON `publications_contributors` (`publication_id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_contributors_contributor_id` ON `publications_contributors` (`contributor_id`)");
                // Link rows between publications and subjects with no extra data; both sides
                // cascade.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `publications_subjects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `publication_id` INTEGER NOT NULL, `subject_id` INTEGER NOT NULL, FOREIGN KEY(`publication_id`) REFERENCES `publications`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`subject_id`) REFERENCES `subjects`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_subjects_publication_id` ON `publications_subjects` (`publication_id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_publications_subjects_subject_id` ON `publications_subjects` (`subject_id`)");
                // Same shape and rules as collections and contributors.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `subjects` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `identifier` TEXT DEFAULT NULL, `name` TEXT NOT NULL, `name_sort` TEXT NOT NULL, `source` TEXT DEFAULT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_subjects_identifier` ON `subjects` (`identifier`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_subjects_name_sort` ON `subjects` (`name_sort`)");
                // search_terms declares no foreign key: publication_id is a plain nullable column.
                // Deleting a publication therefore leaves its search terms in place, which is why
                // clearAllTables deletes this table explicitly.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `search_terms` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `publication_id` INTEGER DEFAULT NULL, `term` TEXT NOT NULL, `count` INTEGER NOT NULL)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_search_terms_id` ON `search_terms` (`id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_search_terms_publication_id` ON `search_terms` (`publication_id`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_search_terms_term` ON `search_terms` (`term`)");
                // The LEFT JOINs keep publications that have no contributors, collections or
                // subjects; those columns are then NULL. The joins multiply per publication: 2
                // contributors, 3 collections and 1 subject give 6 joined rows. GROUP_CONCAT with
                // DISTINCT folds these back to 2, 3 and 1 names, so two contributors who share a
                // name appear once.
                _db.execSQL("CREATE VIEW `searchable_publications` AS SELECT p.id, p.title,\n           GROUP_CONCAT(DISTINCT cont.name) AS contributors,\n           GROUP_CONCAT(DISTINCT coll.name) AS collections,\n           GROUP_CONCAT(DISTINCT cat.name) AS categories\n      FROM publications p\n      LEFT JOIN publications_contributors pcont ON pcont.publication_id = p.id\n      LEFT JOIN contributors cont ON pcont.contributor_id = cont.id\n      LEFT JOIN publications_collections pcoll ON pcoll.publication_id = p.id\n      LEFT JOIN collections coll ON pcoll.collection_id = coll.id\n      LEFT JOIN publications_subjects pcat ON pcat.publication_id = p.id\n      LEFT JOIN subjects cat ON pcat.subject_id = cat.id\n     GROUP BY p.id");
                // room_master_table holds one row under a fixed id with this schema's identity
                // hash. On later opens Room compares that row with the hash given to
                // RoomOpenHelper and refuses a file whose hash differs.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps exactly one row under that id. The string must equal the
                // first hash argument passed to RoomOpenHelper where this delegate is closed.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8c52812eae81900de4696ac3b9ec88ff')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `annotations`");
                _db.execSQL("DROP TABLE IF EXISTS `authentications`");
                _db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
                _db.execSQL("DROP TABLE IF EXISTS `catalogs`");
                _db.execSQL("DROP TABLE IF EXISTS `collections`");
                _db.execSQL("DROP TABLE IF EXISTS `contributors`");
                _db.execSQL("DROP TABLE IF EXISTS `publications`");
                _db.execSQL("DROP TABLE IF EXISTS `publications_collections`");
                _db.execSQL("DROP TABLE IF EXISTS `publications_contributors`");
                _db.execSQL("DROP TABLE IF EXISTS `publications_subjects`");
                _db.execSQL("DROP TABLE IF EXISTS `subjects`");
                _db.execSQL("DROP TABLE IF EXISTS `search_terms`");
                // The view must go too, because the CREATE VIEW that follows in createAllTables
                // has no IF NOT EXISTS and would fail on a leftover view.
                _db.execSQL("DROP VIEW IF EXISTS `searchable_publications`");
                // mCallbacks is the builder's callback list inherited from RoomDatabase and is
                // null when none were added, so every loop over it is guarded.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the connection in RoomDatabase so that base-class code working on the
                // open database uses this one.
                mDatabase = _db;
                // SQLite starts each connection with foreign-key enforcement off. Without this,
                // the CASCADE and SET NULL actions declared above would never fire.
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up the tracker on this connection before the callbacks run, so changes made
                // by callbacks are already recorded.
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(
                    SupportSQLiteDatabase _db) {
                // The number given to each HashMap or HashSet is only its initial capacity,
                // matching the expected entry count; it does not limit the size.
                final HashMap<String, TableInfo.Column> _columnsAnnotations = new HashMap<String, TableInfo.Column>(18);
                // Column arguments are the name, declared type, NOT NULL flag, position in the
                // primary key (1 for id, 0 for every other column) and the default as SQL text,
                // followed by one further flag that is the same on every column here.
                _columnsAnnotations.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsAnnotations.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsAnnotations.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                _columnsAnnotations.put("kind", new TableInfo.Column("kind", "TEXT", true, 0, null, 1));
                // title has DEFAULT NULL, so the expected default is the SQL text NULL, not a Java
                // null. A Java null would mean the column has no DEFAULT clause at all.
                _columnsAnnotations.put("title", new TableInfo.Column("title", "TEXT", false, 0, "NULL", 1));
                _columnsAnnotations.put("note", new TableInfo.Column("note", "TEXT", false, 0, "NULL", 1));
                _columnsAnnotations.put("color", new TableInfo.Column("color", "TEXT", false, 0, "NULL", 1));
                _columnsAnnotations.put("publication_id", new TableInfo.Column("publication_id", "INTEGER", true, 0, null, 1));
                _columnsAnnotations.put("href", new TableInfo.Column("href", "TEXT", true, 0, null, 1));
                _columnsAnnotations.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsAnnotations.put("total_progression", new TableInfo.Column("total_progression", "REAL", true, 0, "0", 1));
                _columnsAnnotations.put("progression", new TableInfo.Column("progression", "REAL", true, 0, "0", 1));
                _columnsAnnotations.put("fragment", new TableInfo.Column("fragment", "TEXT", false, 0, "NULL", 1));
                _columnsAnnotations.put("position", new TableInfo.Column("position", "INTEGER", false, 0, "NULL", 1));
                // The default keeps its SQL quotes, '{}', exactly as written in the DDL; without
                // them it would not match what the file reports.
                _columnsAnnotations.put("extra_locations", new TableInfo.Column("extra_locations", "TEXT", true, 0, "'{}'", 1));
                _columnsAnnotations.put("selection", new TableInfo.Column("selection", "TEXT", false, 0, "NULL", 1));
                _columnsAnnotations.put("selection_before", new TableInfo.Column("selection_before", "TEXT", false, 0, "NULL", 1));
                _columnsAnnotations.put("selection_after", new TableInfo.Column("selection_after", "TEXT", false, 0, "NULL", 1));
                // ForeignKey arguments are the referenced table, the ON DELETE action, the ON
                // UPDATE action, then local and referenced columns. The actions must read exactly
                // as in the DDL.
                final HashSet<TableInfo.ForeignKey> _foreignKeysAnnotations = new HashSet<TableInfo.ForeignKey>(1);
                _foreignKeysAnnotations.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList("publication_id"), Arrays.asList("id")));
                // Index arguments are the name, uniqueness, columns and per-column sort orders. A
                // different name, uniqueness or column order counts as a mismatch.
                final HashSet<TableInfo.Index> _indicesAnnotations = new HashSet<TableInfo.Index>(3);
                _indicesAnnotations.add(new TableInfo.Index("index_annotations_updated", false, Arrays.asList("updated"), Arrays.asList("ASC")));
                _indicesAnnotations.add(new TableInfo.Index("index_annotations_publication_id", false, Arrays.asList("publication_id"), Arrays.asList("ASC")));
                _indicesAnnotations.add(new TableInfo.Index("index_annotations_publication_id_href", false, Arrays.asList("publication_id","href"), Arrays.asList("ASC","ASC")));
                final TableInfo _infoAnnotations = new TableInfo("annotations", _columnsAnnotations, _foreignKeysAnnotations, _indicesAnnotations);
                final TableInfo _existingAnnotations = TableInfo.read(_db, "annotations");
                // The first mismatch ends validation, so later tables go unchecked and the message
                // names only one table.
                if (!_infoAnnotations.equals(_existingAnnotations)) {
                    // The message names the table and its entity class and prints both
                    // descriptions, so the differing column, key or index can be spotted.
                    return new RoomOpenHelper.ValidationResult(false, "annotations(com.lanredor.android.data.database.bean.Annotation).\n"
                            + " Expected:\n" + _infoAnnotations + "\n"
                            + " Found:\n" + _existingAnnotations);
                }
                // Both authentication indexes are expected unique, matching the two CREATE UNIQUE
                // INDEX statements.
                final HashMap<String, TableInfo.Column> _columnsAuthentications = new HashMap<String, TableInfo.Column>(8);
                _columnsAuthentications.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsAuthentications.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsAuthentications.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                // catalog_id is the one nullable column here, with DEFAULT NULL, matching the
                // optional catalog link.
                _columnsAuthentications.put("catalog_id", new TableInfo.Column("catalog_id", "INTEGER", false, 0, "NULL", 1));
                _columnsAuthentications.put("identifier", new TableInfo.Column("identifier", "TEXT", true, 0, null, 1));
                _columnsAuthentications.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsAuthentications.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                // The default is the quoted text 'delete', exactly as in the DDL.
                _columnsAuthentications.put("permissions", new TableInfo.Column("permissions", "TEXT", true, 0, "'delete'", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAuthentications = new HashSet<TableInfo.ForeignKey>(1);
                _foreignKeysAuthentications.add(new TableInfo.ForeignKey("catalogs", "CASCADE", "NO ACTION", Arrays.asList("catalog_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesAuthentications = new HashSet<TableInfo.Index>(2);
                _indicesAuthentications.add(new TableInfo.Index("index_authentications_catalog_id", true, Arrays.asList("catalog_id"), Arrays.asList("ASC")));
                _indicesAuthentications.add(new TableInfo.Index("index_authentications_identifier", true, Arrays.asList("identifier"), Arrays.asList("ASC")));
                final TableInfo _infoAuthentications = new TableInfo("authentications", _columnsAuthentications, _foreignKeysAuthentications, _indicesAuthentications);
                final TableInfo _existingAuthentications = TableInfo.read(_db, "authentications");
                if (!_infoAuthentications.equals(_existingAuthentications)) {
                    return new RoomOpenHelper.ValidationResult(false, "authentications(com.lanredor.android.data.database.bean.Authentication).\n"
                            + " Expected:\n" + _infoAuthentications + "\n"
                            + " Found:\n" + _existingAuthentications);
                }
                // Bookmarks expect the same locator columns and defaults as annotations, plus a
                // nullable text column and no kind, note, color or selection columns.
                final HashMap<String, TableInfo.Column> _columnsBookmarks = new HashMap<String, TableInfo.Column>(13);
                _columnsBookmarks.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsBookmarks.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsBookmarks.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                _columnsBookmarks.put("publication_id", new TableInfo.Column("publication_id", "INTEGER", true, 0, null, 1));
                _columnsBookmarks.put("href", new TableInfo.Column("href", "TEXT", true, 0, null, 1));
                _columnsBookmarks.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsBookmarks.put("title", new TableInfo.Column("title", "TEXT", false, 0, "NULL", 1));
                _columnsBookmarks.put("total_progression", new TableInfo.Column("total_progression", "REAL", true, 0, "0", 1));
                _columnsBookmarks.put("progression", new TableInfo.Column("progression", "REAL", true, 0, "0", 1));
                _columnsBookmarks.put("fragment", new TableInfo.Column("fragment", "TEXT", false, 0, "NULL", 1));
                _columnsBookmarks.put("position", new TableInfo.Column("position", "INTEGER", false, 0, "NULL", 1));
                _columnsBookmarks.put("extra_locations", new TableInfo.Column("extra_locations", "TEXT", true, 0, "'{}'", 1));
                _columnsBookmarks.put("text", new TableInfo.Column("text", "TEXT", false, 0, "NULL", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarks = new HashSet<TableInfo.ForeignKey>(1);
                // Cascade on delete from publications, matching the bookmarks DDL.
                _foreignKeysBookmarks.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList("publication_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesBookmarks = new HashSet<TableInfo.Index>(3);
                _indicesBookmarks.add(new TableInfo.Index("index_bookmarks_updated", false, Arrays.asList("updated"), Arrays.asList("ASC")));
                _indicesBookmarks.add(new TableInfo.Index("index_bookmarks_publication_id", false, Arrays.asList("publication_id"), Arrays.asList("ASC")));
                _indicesBookmarks.add(new TableInfo.Index("index_bookmarks_publication_id_href", false, Arrays.asList("publication_id","href"), Arrays.asList("ASC","ASC")));
                final TableInfo _infoBookmarks = new TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
                final TableInfo _existingBookmarks = TableInfo.read(_db, "bookmarks");
                if (!_infoBookmarks.equals(_existingBookmarks)) {
                    return new RoomOpenHelper.ValidationResult(false, "bookmarks(com.lanredor.android.data.database.bean.Bookmark).\n"
                            + " Expected:\n" + _infoBookmarks + "\n"
                            + " Found:\n" + _existingBookmarks);
                }
                // Catalogs expect no foreign keys, so the set below stays empty and any foreign
                // key found in the file is a mismatch.
                final HashMap<String, TableInfo.Column> _columnsCatalogs = new HashMap<String, TableInfo.Column>(10);
                _columnsCatalogs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsCatalogs.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsCatalogs.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                _columnsCatalogs.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsCatalogs.put("href", new TableInfo.Column("href", "TEXT", true, 0, null, 1));
                _columnsCatalogs.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                // description expects a Java null default because its DDL column has no DEFAULT
                // clause, unlike source and position, whose default is the SQL text NULL.
                _columnsCatalogs.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                _columnsCatalogs.put("source", new TableInfo.Column("source", "TEXT", false, 0, "NULL", 1));
                _columnsCatalogs.put("position", new TableInfo.Column("position", "INTEGER", false, 0, "NULL", 1));
                _columnsCatalogs.put("permissions", new TableInfo.Column("permissions", "TEXT", true, 0, "'write'", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCatalogs = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCatalogs = new HashSet<TableInfo.Index>(2);
                _indicesCatalogs.add(new TableInfo.Index("index_catalogs_href", true, Arrays.asList("href"), Arrays.asList("ASC")));
                // Expected unique, matching CREATE UNIQUE INDEX on position, even though the
                // column is nullable.
                _indicesCatalogs.add(new TableInfo.Index("index_catalogs_position", true, Arrays.asList("position"), Arrays.asList("ASC")));
                final TableInfo _infoCatalogs = new TableInfo("catalogs", _columnsCatalogs, _foreignKeysCatalogs, _indicesCatalogs);
                final TableInfo _existingCatalogs = TableInfo.read(_db, "catalogs");
                if (!_infoCatalogs.equals(_existingCatalogs)) {
                    return new RoomOpenHelper.ValidationResult(false, "catalogs(com.lanredor.android.data.database.bean.Catalog).\n"
                            + " Expected:\n" + _infoCatalogs + "\n"
                            + " Found:\n" + _existingCatalogs);
                }
                // collections expects seven columns, a unique identifier index and a plain
                // name_sort index, with no foreign keys.
                final HashMap<String, TableInfo.Column> _columnsCollections = new HashMap<String, TableInfo.Column>(7);
                _columnsCollections.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsCollections.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsCollections.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                _columnsCollections.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0, "NULL", 1));
                _columnsCollections.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsCollections.put("name_sort", new TableInfo.Column("name_sort", "TEXT", true, 0, null, 1));
                _columnsCollections.put("source", new TableInfo.Column("source", "TEXT", false, 0, "NULL", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysCollections = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesCollections = new HashSet<TableInfo.Index>(2);
                _indicesCollections.add(new TableInfo.Index("index_collections_identifier", true, Arrays.asList("identifier"), Arrays.asList("ASC")));
                _indicesCollections.add(new TableInfo.Index("index_collections_name_sort", false, Arrays.asList("name_sort"), Arrays.asList("ASC")));
                final TableInfo _infoCollections = new TableInfo("collections", _columnsCollections, _foreignKeysCollections, _indicesCollections);
                final TableInfo _existingCollections = TableInfo.read(_db, "collections");
                if (!_infoCollections.equals(_existingCollections)) {
                    return new RoomOpenHelper.ValidationResult(false, "collections(com.lanredor.android.data.database.bean.MCollection).\n"
                            + " Expected:\n" + _infoCollections + "\n"
                            + " Found:\n" + _existingCollections);
                }
                // Same expectations as collections, for the contributors table.
                final HashMap<String, TableInfo.Column> _columnsContributors = new HashMap<String, TableInfo.Column>(7);
                _columnsContributors.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsContributors.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsContributors.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                _columnsContributors.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0, "NULL", 1));
                _columnsContributors.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsContributors.put("name_sort", new TableInfo.Column("name_sort", "TEXT", true, 0, null, 1));
                _columnsContributors.put("source", new TableInfo.Column("source", "TEXT", false, 0, "NULL", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysContributors = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesContributors = new HashSet<TableInfo.Index>(2);
                _indicesContributors.add(new TableInfo.Index("index_contributors_identifier", true, Arrays.asList("identifier"), Arrays.asList("ASC")));
                _indicesContributors.add(new TableInfo.Index("index_contributors_name_sort", false, Arrays.asList("name_sort"), Arrays.asList("ASC")));
                final TableInfo _infoContributors = new TableInfo("contributors", _columnsContributors, _foreignKeysContributors, _indicesContributors);
                final TableInfo _existingContributors = TableInfo.read(_db, "contributors");
                if (!_infoContributors.equals(_existingContributors)) {
                    return new RoomOpenHelper.ValidationResult(false, "contributors(com.lanredor.android.data.database.bean.MContributor).\n"
                            + " Expected:\n" + _infoContributors + "\n"
                            + " Found:\n" + _existingContributors);
                }
                // publications expects eighteen columns, one foreign key and eleven indexes. Every
                // index created in the DDL has to appear here with the same name and uniqueness.
                final HashMap<String, TableInfo.Column> _columnsPublications = new HashMap<String, TableInfo.Column>(18);
                _columnsPublications.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPublications.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsPublications.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                _columnsPublications.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0, "NULL", 1));
                _columnsPublications.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
                _columnsPublications.put("title_sort", new TableInfo.Column("title_sort", "TEXT", true, 0, null, 1));
                _columnsPublications.put("language", new TableInfo.Column("language", "TEXT", false, 0, "NULL", 1));
                _columnsPublications.put("href", new TableInfo.Column("href", "TEXT", true, 0, null, 1));
                _columnsPublications.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, 1));
                _columnsPublications.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, "NULL", 1));
                _columnsPublications.put("source", new TableInfo.Column("source", "TEXT", false, 0, "NULL", 1));
                // sample and finished are INTEGER NOT NULL with default 0, as in the DDL.
                _columnsPublications.put("sample", new TableInfo.Column("sample", "INTEGER", true, 0, "0", 1));
                _columnsPublications.put("finished", new TableInfo.Column("finished", "INTEGER", true, 0, "0", 1));
                _columnsPublications.put("expires", new TableInfo.Column("expires", "INTEGER", false, 0, "NULL", 1));
                _columnsPublications.put("progression", new TableInfo.Column("progression", "REAL", true, 0, "0", 1));
                _columnsPublications.put("current_bookmark_id", new TableInfo.Column("current_bookmark_id", "INTEGER", false, 0, "NULL", 1));
                _columnsPublications.put("rating", new TableInfo.Column("rating", "REAL", false, 0, "NULL", 1));
                _columnsPublications.put("extras", new TableInfo.Column("extras", "TEXT", true, 0, "'{}'", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPublications = new HashSet<TableInfo.ForeignKey>(1);
                // SET NULL here must match the current_bookmark_id clause in the DDL; a migration
                // that changes the action has to change both.
                _foreignKeysPublications.add(new TableInfo.ForeignKey("bookmarks", "SET NULL", "NO ACTION", Arrays.asList("current_bookmark_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesPublications = new HashSet<TableInfo.Index>(11);
                _indicesPublications.add(new TableInfo.Index("index_publications_updated", false, Arrays.asList("updated"), Arrays.asList("ASC")));
                _indicesPublications.add(new TableInfo.Index("index_publications_identifier", true, Arrays.asList("identifier"), Arrays.asList("ASC")));
                _indicesPublications.add(new TableInfo.Index("index_publications_href", true, Arrays.asList("href"), Arrays.asList("ASC")));
                _indicesPublications.add(new TableInfo.Index("index_publications_title_sort", false, Arrays.asList("title_sort"), Arrays.asList("ASC")));
                _indicesPublications.add(new TableInfo.Index("index_publications_type", false, Arrays.asList("type"), Arrays.asList("ASC")));
                _indicesPublications.add(new TableInfo.Index("index_publications_sample", false, Arrays.asList("sample"), Arrays.asList("ASC")));
                _indicesPublications.add(new TableInfo.Index("index_publications_finished", false, Arrays.asList("finished"), Arrays.asList("ASC")));
                _indicesPublications.add(new TableInfo.Index("index_publications_expires", false, Arrays.asList("expires"), Arrays.asList("ASC")));
                _indicesPublications.add(new TableInfo.Index("index_publications_progression", false, Arrays.asList("progression"), Arrays.asList("ASC")));
                _indicesPublications.add(new TableInfo.Index("index_publications_current_bookmark_id", false, Arrays.asList("current_bookmark_id"), Arrays.asList("ASC")));
                // Column order matters: finished then progression, each ascending, as in the
                // composite index in the DDL.
                _indicesPublications.add(new TableInfo.Index("index_publications_finished_progression", false, Arrays.asList("finished","progression"), Arrays.asList("ASC","ASC")));
                final TableInfo _infoPublications = new TableInfo("publications", _columnsPublications, _foreignKeysPublications, _indicesPublications);
                final TableInfo _existingPublications = TableInfo.read(_db, "publications");
                if (!_infoPublications.equals(_existingPublications)) {
                    return new RoomOpenHelper.ValidationResult(false, "publications(com.lanredor.android.data.database.bean.MPublication).\n"
                            + " Expected:\n" + _infoPublications + "\n"
                            + " Found:\n" + _existingPublications);
                }
                // The link table expects cascading foreign keys to both publications and
                // collections, plus an index on each foreign-key column.
                final HashMap<String, TableInfo.Column> _columnsPublicationsCollections = new HashMap<String, TableInfo.Column>(6);
                _columnsPublicationsCollections.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPublicationsCollections.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsPublicationsCollections.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                _columnsPublicationsCollections.put("publication_id", new TableInfo.Column("publication_id", "INTEGER", true, 0, null, 1));
                _columnsPublicationsCollections.put("collection_id", new TableInfo.Column("collection_id", "INTEGER", true, 0, null, 1));
                // position is expected as a nullable REAL with DEFAULT NULL.
                _columnsPublicationsCollections.put("position", new TableInfo.Column("position", "REAL", false, 0, "NULL", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPublicationsCollections = new HashSet<TableInfo.ForeignKey>(2);
                _foreignKeysPublicationsCollections.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList("publication_id"), Arrays.asList("id")));
                _foreignKeysPublicationsCollections.add(new TableInfo.ForeignKey("collections", "CASCADE", "NO ACTION", Arrays.asList("collection_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesPublicationsCollections = new HashSet<TableInfo.Index>(2);
                _indicesPublicationsCollections.add(new TableInfo.Index("index_publications_collections_publication_id", false, Arrays.asList("publication_id"), Arrays.asList("ASC")));
                _indicesPublicationsCollections.add(new TableInfo.Index("index_publications_collections_collection_id", false, Arrays.asList("collection_id"), Arrays.asList("ASC")));
                final TableInfo _infoPublicationsCollections = new TableInfo("publications_collections", _columnsPublicationsCollections, _foreignKeysPublicationsCollections, _indicesPublicationsCollections);
                final TableInfo _existingPublicationsCollections = TableInfo.read(_db, "publications_collections");
                if (!_infoPublicationsCollections.equals(_existingPublicationsCollections)) {
                    return new RoomOpenHelper.ValidationResult(false, "publications_collections(com.lanredor.android.data.database.bean.MPublicationCollection).\n"
                            + " Expected:\n" + _infoPublicationsCollections + "\n"
                            + " Found:\n" + _existingPublicationsCollections);
                }
                // Same structure as the collections link, with contributor_id and an optional role
                // text in place of collection_id and position.
                final HashMap<String, TableInfo.Column> _columnsPublicationsContributors = new HashMap<String, TableInfo.Column>(6);
                _columnsPublicationsContributors.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPublicationsContributors.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsPublicationsContributors.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                _columnsPublicationsContributors.put("publication_id", new TableInfo.Column("publication_id", "INTEGER", true, 0, null, 1));
                _columnsPublicationsContributors.put("contributor_id", new TableInfo.Column("contributor_id", "INTEGER", true, 0, null, 1));
                _columnsPublicationsContributors.put("role", new TableInfo.Column("role", "TEXT", false, 0, "NULL", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPublicationsContributors = new HashSet<TableInfo.ForeignKey>(2);
                _foreignKeysPublicationsContributors.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList("publication_id"), Arrays.asList("id")));
                _foreignKeysPublicationsContributors.add(new TableInfo.ForeignKey("contributors", "CASCADE", "NO ACTION", Arrays.asList("contributor_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesPublicationsContributors = new HashSet<TableInfo.Index>(2);
                _indicesPublicationsContributors.add(new TableInfo.Index("index_publications_contributors_publication_id", false, Arrays.asList("publication_id"), Arrays.asList("ASC")));
                _indicesPublicationsContributors.add(new TableInfo.Index("index_publications_contributors_contributor_id", false, Arrays.asList("contributor_id"), Arrays.asList("ASC")));
                final TableInfo _infoPublicationsContributors = new TableInfo("publications_contributors", _columnsPublicationsContributors, _foreignKeysPublicationsContributors, _indicesPublicationsContributors);
                final TableInfo _existingPublicationsContributors = TableInfo.read(_db, "publications_contributors");
                if (!_infoPublicationsContributors.equals(_existingPublicationsContributors)) {
                    return new RoomOpenHelper.ValidationResult(false, "publications_contributors(com.lanredor.android.data.database.bean.MPublicationContributor).\n"
                            + " Expected:\n" + _infoPublicationsContributors + "\n"
                            + " Found:\n" + _existingPublicationsContributors);
                }
                // The subjects link has five columns only; there is no position or role column to
                // expect.
                final HashMap<String, TableInfo.Column> _columnsPublicationsSubjects = new HashMap<String, TableInfo.Column>(5);
                _columnsPublicationsSubjects.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPublicationsSubjects.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsPublicationsSubjects.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                _columnsPublicationsSubjects.put("publication_id", new TableInfo.Column("publication_id", "INTEGER", true, 0, null, 1));
                _columnsPublicationsSubjects.put("subject_id", new TableInfo.Column("subject_id", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPublicationsSubjects = new HashSet<TableInfo.ForeignKey>(2);
                _foreignKeysPublicationsSubjects.add(new TableInfo.ForeignKey("publications", "CASCADE", "NO ACTION", Arrays.asList("publication_id"), Arrays.asList("id")));
                _foreignKeysPublicationsSubjects.add(new TableInfo.ForeignKey("subjects", "CASCADE", "NO ACTION", Arrays.asList("subject_id"), Arrays.asList("id")));
                final HashSet<TableInfo.Index> _indicesPublicationsSubjects = new HashSet<TableInfo.Index>(2);
                _indicesPublicationsSubjects.add(new TableInfo.Index("index_publications_subjects_publication_id", false, Arrays.asList("publication_id"), Arrays.asList("ASC")));
                _indicesPublicationsSubjects.add(new TableInfo.Index("index_publications_subjects_subject_id", false, Arrays.asList("subject_id"), Arrays.asList("ASC")));
                final TableInfo _infoPublicationsSubjects = new TableInfo("publications_subjects", _columnsPublicationsSubjects, _foreignKeysPublicationsSubjects, _indicesPublicationsSubjects);
                final TableInfo _existingPublicationsSubjects = TableInfo.read(_db, "publications_subjects");
                if (!_infoPublicationsSubjects.equals(_existingPublicationsSubjects)) {
                    return new RoomOpenHelper.ValidationResult(false, "publications_subjects(com.lanredor.android.data.database.bean.MPublicationSubject).\n"
                            + " Expected:\n" + _infoPublicationsSubjects + "\n"
                            + " Found:\n" + _existingPublicationsSubjects);
                }
                // Same expectations as collections and contributors, for the subjects table.
                final HashMap<String, TableInfo.Column> _columnsSubjects = new HashMap<String, TableInfo.Column>(7);
                _columnsSubjects.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSubjects.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsSubjects.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                _columnsSubjects.put("identifier", new TableInfo.Column("identifier", "TEXT", false, 0, "NULL", 1));
                _columnsSubjects.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                _columnsSubjects.put("name_sort", new TableInfo.Column("name_sort", "TEXT", true, 0, null, 1));
                _columnsSubjects.put("source", new TableInfo.Column("source", "TEXT", false, 0, "NULL", 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSubjects = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSubjects = new HashSet<TableInfo.Index>(2);
                _indicesSubjects.add(new TableInfo.Index("index_subjects_identifier", true, Arrays.asList("identifier"), Arrays.asList("ASC")));
                _indicesSubjects.add(new TableInfo.Index("index_subjects_name_sort", false, Arrays.asList("name_sort"), Arrays.asList("ASC")));
                final TableInfo _infoSubjects = new TableInfo("subjects", _columnsSubjects, _foreignKeysSubjects, _indicesSubjects);
                final TableInfo _existingSubjects = TableInfo.read(_db, "subjects");
                if (!_infoSubjects.equals(_existingSubjects)) {
                    return new RoomOpenHelper.ValidationResult(false, "subjects(com.lanredor.android.data.database.bean.MSubject).\n"
                            + " Expected:\n" + _infoSubjects + "\n"
                            + " Found:\n" + _existingSubjects);
                }
                // search_terms expects no foreign keys, so publication_id is checked only as a
                // nullable INTEGER with DEFAULT NULL.
                final HashMap<String, TableInfo.Column> _columnsSearchTerms = new HashMap<String, TableInfo.Column>(6);
                _columnsSearchTerms.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsSearchTerms.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
                _columnsSearchTerms.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
                _columnsSearchTerms.put("publication_id", new TableInfo.Column("publication_id", "INTEGER", false, 0, "NULL", 1));
                _columnsSearchTerms.put("term", new TableInfo.Column("term", "TEXT", true, 0, null, 1));
                _columnsSearchTerms.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysSearchTerms = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSearchTerms = new HashSet<TableInfo.Index>(3);
                // Expected unique on id, matching CREATE UNIQUE INDEX index_search_terms_id in the
                // DDL.
                _indicesSearchTerms.add(new TableInfo.Index("index_search_terms_id", true, Arrays.asList("id"), Arrays.asList("ASC")));
                _indicesSearchTerms.add(new TableInfo.Index("index_search_terms_publication_id", false, Arrays.asList("publication_id"), Arrays.asList("ASC")));
                _indicesSearchTerms.add(new TableInfo.Index("index_search_terms_term", false, Arrays.asList("term"), Arrays.asList("ASC")));
                final TableInfo _infoSearchTerms = new TableInfo("search_terms", _columnsSearchTerms, _foreignKeysSearchTerms, _indicesSearchTerms);
                final TableInfo _existingSearchTerms = TableInfo.read(_db, "search_terms");
                if (!_infoSearchTerms.equals(_existingSearchTerms)) {
                    return new RoomOpenHelper.ValidationResult(false, "search_terms(com.lanredor.android.data.database.bean.SearchTerm).\n"
                            + " Expected:\n" + _infoSearchTerms + "\n"
                            + " Found:\n" + _existingSearchTerms);
                }
                // A view is compared by its stored CREATE statement text, so any change to the
                // SQL, even whitespace, counts as a mismatch. This string must stay identical to
                // the one in createAllTables.
                final ViewInfo _infoSearchablePublications = new ViewInfo("searchable_publications", "CREATE VIEW `searchable_publications` AS SELECT p.id, p.title,\n           GROUP_CONCAT(DISTINCT cont.name) AS contributors,\n           GROUP_CONCAT(DISTINCT coll.name) AS collections,\n           GROUP_CONCAT(DISTINCT cat.name) AS categories\n      FROM publications p\n      LEFT JOIN publications_contributors pcont ON pcont.publication_id = p.id\n      LEFT JOIN contributors cont ON pcont.contributor_id = cont.id\n      LEFT JOIN publications_collections pcoll ON pcoll.publication_id = p.id\n      LEFT JOIN collections coll ON pcoll.collection_id = coll.id\n      LEFT JOIN publications_subjects pcat ON pcat.publication_id = p.id\n      LEFT JOIN subjects cat ON pcat.subject_id = cat.id\n     GROUP BY p.id");
                // ViewInfo.read takes the view's SQL as SQLite stored it when the view was
                // created.
                final ViewInfo _existingSearchablePublications = ViewInfo.read(_db, "searchable_publications");
                if (!_infoSearchablePublications.equals(_existingSearchablePublications)) {
                    return new RoomOpenHelper.ValidationResult(false, "searchable_publications(com.lanredor.android.data.database.bean.SearchablePublication).\n"
                            + " Expected:\n" + _infoSearchablePublications + "\n"
                            + " Found:\n" + _existingSearchablePublications);
                }
                // Reaching this point means every table and the view matched, so the open goes
                // ahead.
                return new RoomOpenHelper.ValidationResult(true, null);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "8c52812eae81900de4696ac3b9ec88ff", "1a9561f68646add4af6b34962c2c504c");
        // The file name comes from the builder configuration, and the callback is the
        // RoomOpenHelper, so every create, upgrade and open passes through the delegate above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build();
        // The factory from the configuration decides how the connection is actually opened; this
        // class supplies only the configuration and callback.
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    // No auto-migrations are declared, so upgrades rely only on migrations added to the builder or
    // on the destructive fallback.
    @Override
    public List<Migration> getAutoMigrations(
            @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs(
            ) {
        // Empty because no auto-migration needs a spec class; the set is returned as built.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    // Maps each DAO interface to the converter classes its implementation needs. Room checks these
    // against the converters supplied to the builder.
    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters(
            ) {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Each DAO with a getter below has an entry here. A new DAO needs one too, or its
        // converter needs are not checked.
        _typeConvertersMap.put(AnnotationDao.class, AnnotationDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(PublicationDao.class, PublicationDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(ContributorDao.class, ContributorDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(PublicationContributorDao.class, PublicationContributorDaoImpl.getRequiredConverters());
        // The bookmark entry pairs the interface with BookmarkDao_Impl, the same class
        // bookmarkDao() builds.
        _typeConvertersMap.put(BookmarkDao.class, BookmarkDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(SubjectDao.class, SubjectDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(PublicationSubjectDao.class, PublicationSubjectDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(CollectionDao.class, CollectionDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(PublicationCollectionDao.class, PublicationCollectionDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(AuthenticationDao.class, AuthenticationDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(CatalogDao.class, CatalogDaoImpl.getRequiredConverters());
        _typeConvertersMap.put(SearchTermDao.class, SearchTermDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    // Double-checked lazy initialisation. Once the field is set, the volatile read returns it
    // without locking. Only early callers take the lock on this database, and the null check is
    // repeated inside the lock so two racing threads still create one instance.
    @Override
    public AnnotationDao annotationDao() {
        if (_annotationDao != null) {
            return _annotationDao;
        } else {
            synchronized(this) {
                if(_annotationDao == null) {
                    // The implementation receives this database and runs its queries through it.
                    _annotationDao = new AnnotationDaoImpl(this);
                }
                return _annotationDao;
            }
        }
    }

    // Same double-checked caching as annotationDao(), for authentications.
    @Override
    public AuthenticationDao authenticationDao() {
        if (_authenticationDao != null) {
            return _authenticationDao;
        } else {
            synchronized(this) {
                if(_authenticationDao == null) {
                    // Created at most once per database object, under the lock.
                    _authenticationDao = new AuthenticationDaoImpl(this);
                }
                return _authenticationDao;
            }
        }
    }

    // Same caching pattern; the implementation class is BookmarkDao_Impl.
    @Override
    public BookmarkDao bookmarkDao() {
        if (_bookmarkDao != null) {
            return _bookmarkDao;
        } else {
            synchronized(this) {
                if(_bookmarkDao == null) {
                    _bookmarkDao = new BookmarkDao_Impl(this);
                }
                return _bookmarkDao;
            }
        }
    }

    // Same caching pattern, for catalogs.
    @Override
    public CatalogDao catalogDao() {
        if (_catalogDao != null) {
            return _catalogDao;
        } else {
            synchronized(this) {
                if(_catalogDao == null) {
                    _catalogDao = new CatalogDaoImpl(this);
                }
                return _catalogDao;
            }
        }
    }

    // Same caching pattern, for collections.
    @Override
    public CollectionDao collectionDao() {
        if (_collectionDao != null) {
            return _collectionDao;
        } else {
            synchronized(this) {
                if(_collectionDao == null) {
                    _collectionDao = new CollectionDaoImpl(this);
                }
                return _collectionDao;
            }
        }
    }

    // Same caching pattern, for contributors.
    @Override
    public ContributorDao contributorDao() {
        if (_contributorDao != null) {
            return _contributorDao;
        } else {
            synchronized(this) {
                if(_contributorDao == null) {
                    _contributorDao = new ContributorDaoImpl(this);
                }
                return _contributorDao;
            }
        }
    }

    // Same caching pattern, for publications; every other table except catalogs, authentications
    // and search_terms links to publications.
    @Override
    public PublicationDao publicationDao() {
        if (_publicationDao != null) {
            return _publicationDao;
        } else {
            synchronized(this) {
                if(_publicationDao == null) {
                    _publicationDao = new PublicationDaoImpl(this);
                }
                return _publicationDao;
            }
        }
    }

    // Same caching pattern, for the publication-to-collection links.
    @Override
    public PublicationCollectionDao publicationCollectionDao() {
        if (_publicationCollectionDao != null) {
            return _publicationCollectionDao;
        } else {
            synchronized(this) {
                if(_publicationCollectionDao == null) {
                    _publicationCollectionDao = new PublicationCollectionDaoImpl(this);
                }
                return _publicationCollectionDao;
            }
        }
    }

    // Same caching pattern, for the publication-to-contributor links.
    @Override
    public PublicationContributorDao publicationContributorDao() {
        if (_publicationContributorDao != null) {
            return _publicationContributorDao;
        } else {
            synchronized(this) {
                if(_publicationContributorDao == null) {
                    _publicationContributorDao = new PublicationContributorDaoImpl(this);
                }
                return _publicationContributorDao;
            }
        }
    }

    // Same caching pattern, for the publication-to-subject links.
    @Override
    public PublicationSubjectDao publicationSubjectDao() {
        if (_publicationSubjectDao != null) {
            return _publicationSubjectDao;
        } else {
            synchronized(this) {
                if(_publicationSubjectDao == null) {
                    _publicationSubjectDao = new PublicationSubjectDaoImpl(this);
                }
                return _publicationSubjectDao;
            }
        }
    }

    // Same caching pattern, for subjects.
    @Override
    public SubjectDao subjectDao() {
        if (_subjectDao != null) {
            return _subjectDao;
        } else {
            synchronized(this) {
                if(_subjectDao == null) {
                    _subjectDao = new SubjectDaoImpl(this);
                }
                return _subjectDao;
            }
        }
    }

    // Same caching pattern, for search terms.
    @Override
    public SearchTermDao searchTermDao() {
        if (_searchTermDao != null) {
            return _searchTermDao;
        } else {
            synchronized(this) {
                if(_searchTermDao == null) {
                    // Like every getter here, it passes this database so the DAO shares its
                    // connection and invalidation tracker.
                    _searchTermDao = new SearchTermDaoImpl(this);
                }
                return _searchTermDao;
            }
        }
    }
}
