/*
 * Maps MPublication rows to and from the publications table, and reads or writes the bookmark each
 * publication points at. One bindColumns method binds the eighteen columns for both the insert and
 * the update adapter, and read rebuilds an MPublication by column name, so the two must change
 * together with the table. Methods without a Continuation block on the calling thread. The
 * suspending ones run through Queries on Room's executors, and observePublicationsWithAuthors
 * gives a Flow that queries again when publications or contributors change.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.data.database.DateConverter;
import com.lanredor.android.data.database.bean.Bookmark;
import com.lanredor.android.data.database.bean.MPublication;
import com.lanredor.android.data.database.bean.MPublicationWithAuthors;
import com.lanredor.android.data.database.bean.PublicationExtras;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;
import org.readium.r2.shared.publication.Locator;

/**
 * Room data access for the publications table, and for the bookmark that holds each
 * publication's current position.
 */
public final class PublicationDaoImpl implements PublicationDao {
  private final RoomDatabase database;

  private final DateConverter dateConverter = new DateConverter();

  private final PublicationExtras.Converter extrasConverter = new PublicationExtras.Converter();

  private final EntityInsertionAdapter<MPublication> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<MPublication> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<MPublication> updateAdapter;

  private final EntityInsertionAdapter<Bookmark> bookmarkInsertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Bookmark> bookmarkUpdateAdapter;

  private final SharedSQLiteStatement updateCurrentBookmarkIdStatement;

  private final SharedSQLiteStatement updateProgressionStatement;

  private final SharedSQLiteStatement updateFinishedStatement;

  private final SharedSQLiteStatement updateUpdatedTimeStatement;

  private final SharedSQLiteStatement updateExpiresTimeStatement;

  public PublicationDaoImpl(RoomDatabase database) {
    this.database = database;
    // INSERT OR REPLACE: if an existing row clashes on the id, or on another unique constraint the
    // table has, SQLite deletes that row and inserts this one, so the call acts as an upsert. An
    // id of 0 becomes NULL through nullif and gets a new rowid.
    this.insertionAdapter = new EntityInsertionAdapter<MPublication>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `publications` (`id`,`created`,`updated`,`identifier`,`title`,`title_sort`,`language`,`href`,`type`,`cover`,`source`,`sample`,`finished`,`expires`,`progression`,`current_bookmark_id`,`rating`,`extras`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MPublication entity) {
        bindColumns(statement, entity);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MPublication>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `publications` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MPublication entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<MPublication>(database) {
      @Override
      public String createQuery() {
        // Sets every column, id included, from the entity, and matches the row by that same id
        // bound again at the last position. OR ABORT backs out only this statement on a constraint
        // clash and raises an error.
        return "UPDATE OR ABORT `publications` SET `id` = ?,`created` = ?,`updated` = ?,`identifier` = ?,`title` = ?,`title_sort` = ?,`language` = ?,`href` = ?,`type` = ?,`cover` = ?,`source` = ?,`sample` = ?,`finished` = ?,`expires` = ?,`progression` = ?,`current_bookmark_id` = ?,`rating` = ?,`extras` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MPublication entity) {
        bindColumns(statement, entity);
        // Parameter 19 is the WHERE id; positions 1 to 18 come from bindColumns.
        statement.bindLong(19, entity.getId());
      }
    };
    // Bookmark writes reuse the adapters built by BookmarkDao_Impl instead of declaring their own
    // SQL here.
    this.bookmarkInsertionAdapter = BookmarkDao_Impl.insertionAdapter(database);
    this.bookmarkUpdateAdapter = BookmarkDao_Impl.updateAdapter(database);
    // Every single-column update takes the new value as parameter 1 and the publication id as
    // parameter 2.
    this.updateCurrentBookmarkIdStatement = statement(database, "UPDATE publications SET current_bookmark_id = ? WHERE id = ?");
    this.updateProgressionStatement = statement(database, "UPDATE publications SET progression = ? WHERE id = ?");
    this.updateFinishedStatement = statement(database, "UPDATE publications SET finished = ? WHERE id = ?");
    this.updateUpdatedTimeStatement = statement(database, "UPDATE publications SET updated = ? WHERE id = ?");
    this.updateExpiresTimeStatement = statement(database, "UPDATE publications SET expires = ? WHERE id = ?");
  }

  /**
   * Wraps fixed SQL in a SharedSQLiteStatement, which Room compiles once and hands out again
   * between calls; all five single-column updates use this helper.
   */
  private static SharedSQLiteStatement statement(RoomDatabase database, final String sql) {
    return new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return sql;
      }
    };
  }

  /**
   * Binds positions 1 to 18 in the column order shared by the insert and the update SQL. A column
   * added to one must be added here, and to read, at the same position. Nullable fields go through
   * Columns, so a null becomes SQL NULL, while title, title_sort, href and type use bindString
   * directly and must not be null.
   */
  private void bindColumns(SupportSQLiteStatement statement, MPublication entity) {
    statement.bindLong(1, entity.getId());
    Columns.bind(statement, 2, dateConverter.toTimestamp(entity.getCreated()));
    Columns.bind(statement, 3, dateConverter.toTimestamp(entity.getUpdated()));
    Columns.bind(statement, 4, entity.getIdentifier());
    statement.bindString(5, entity.getTitle());
    statement.bindString(6, entity.getTitle_sort());
    Columns.bind(statement, 7, entity.getLanguage());
    statement.bindString(8, entity.getHref());
    statement.bindString(9, entity.getType());
    Columns.bind(statement, 10, entity.getCover());
    Columns.bind(statement, 11, entity.getSource());
    // Booleans are stored as 1 or 0; read turns any non-zero value back into true.
    statement.bindLong(12, entity.getSample() ? 1 : 0);
    statement.bindLong(13, entity.getFinished() ? 1 : 0);
    Columns.bind(statement, 14, dateConverter.toTimestamp(entity.getExpires()));
    statement.bindDouble(15, entity.getProgression());
    Columns.bind(statement, 16, entity.getCurrentBookmarkId());
    Columns.bind(statement, 17, entity.getRating());
    // extras is stored as JSON text, which hasPublicationWithHref searches with LIKE.
    statement.bindString(18, extrasConverter.toJson(entity.getExtras()));
  }

  /**
   * Reads by column name, so it serves SELECT * as well as queries that add columns such as
   * authors. A missing column throws from getColumnIndexOrThrow. Stored longs go back to dates
   * through dateConverter.
   */
  private MPublication read(Cursor cursor) {
    return new MPublication(
        Columns.getInt(cursor, "id"),
        dateConverter.toDate(Columns.getLong(cursor, "created")),
        dateConverter.toDate(Columns.getLong(cursor, "updated")),
        Columns.getString(cursor, "identifier"),
        Columns.getString(cursor, "title"),
        Columns.getString(cursor, "title_sort"),
        Columns.getString(cursor, "language"),
        Columns.getString(cursor, "href"),
        Columns.getString(cursor, "type"),
        Columns.getString(cursor, "cover"),
        Columns.getString(cursor, "source"),
        Columns.getInt(cursor, "sample") != 0,
        Columns.getInt(cursor, "finished") != 0,
        dateConverter.toDate(Columns.getLong(cursor, "expires")),
        Columns.getDouble(cursor, "progression"),
        Columns.getInt(cursor, "current_bookmark_id"),
        Columns.getDouble(cursor, "rating"),
        extrasConverter.fromJson(Columns.getString(cursor, "extras")));
  }

  /**
   * An EXISTS query always yields exactly one row, whose only column is 0 or 1, so this never
   * returns null.
   */
  private static Boolean readExists(Cursor cursor) {
    return cursor.getInt(0) != 0;
  }

  @Override
  public long insertPublication(final MPublication publication) {
    // Blocking upsert in its own transaction; returns the stored row's id.
    return Queries.insertNow(database, insertionAdapter, publication);
  }

  @Override
  public void deletePublication(final MPublication publication) {
    // Deletes by id only, blocking, in its own transaction.
    Queries.writeNow(database, () -> deletionAdapter.handle(publication));
  }

  // Runs the interface's default implementation inside a single transaction.
  @Override
  public Object setCurrentLocation(final int publicationId, final Locator locator,
      final Continuation<? super Unit> continuation) {
    return RoomDatabaseKt.withTransaction(database,
        __cont -> PublicationDao.DefaultImpls.setCurrentLocation(PublicationDaoImpl.this, publicationId, locator, __cont),
        continuation);
  }

  // A raw query names no tables, so the observed tables are those of the entities the DAO lists.
  @Override
  public Flow<List<MPublicationWithAuthors>> observePublicationsWithAuthors(final SupportSQLiteQuery query) {
    // Each row must carry every publications column plus an authors column from the caller's
    // query, or read throws. The list is emitted again when either observed table changes.
    return Queries.flow(database, new String[]{"publications", "contributors"}, query,
        cursor -> new MPublicationWithAuthors(read(cursor), Columns.getString(cursor, "authors")));
  }

  @Override
  public Object insertBookmark(final Bookmark bookmark, final Continuation<? super Long> continuation) {
    // Suspends until the bookmark is inserted, then gives its new row id.
    return Queries.insert(database, bookmarkInsertionAdapter, bookmark, continuation);
  }

  @Override
  public Object getCurrentBookmark(final int publicationId, final Continuation<? super Bookmark> continuation) {
    // Follows the publication's current_bookmark_id. The result is null when the publication is
    // missing, when its current_bookmark_id is NULL, or when no bookmark has that id, because id =
    // NULL matches nothing.
    return Queries.first(database, Queries.acquire("SELECT * FROM bookmarks WHERE id = (SELECT current_bookmark_id FROM publications WHERE id = ?)", publicationId), BookmarkDao_Impl::read, continuation);
  }

  @Override
  public Object updateBookmark(final Bookmark bookmark, final Continuation<? super Unit> continuation) {
    return Queries.write(database, () -> bookmarkUpdateAdapter.handle(bookmark), continuation);
  }

  @Override
  public Object updatePublication(final MPublication publication, final Continuation<? super Unit> continuation) {
    // Matches by the entity's id; if no row has it, nothing changes and no error is raised.
    return Queries.write(database, () -> updateAdapter.handle(publication), continuation);
  }

  @Override
  public Object updateCurrentBookmarkId(final int publicationId, final long currentBookmarkId,
      final Continuation<? super Unit> continuation) {
    // Changes only the pointer; the bookmark row itself is left as it is.
    return Queries.execute(database, updateCurrentBookmarkIdStatement, statement -> {
      statement.bindLong(1, currentBookmarkId);
      statement.bindLong(2, publicationId);
    }, continuation);
  }

  @Override
  public Object updateProgression(final int publicationId, final double progression,
      final Continuation<? super Unit> continuation) {
    return Queries.execute(database, updateProgressionStatement, statement -> {
      statement.bindDouble(1, progression);
      statement.bindLong(2, publicationId);
    }, continuation);
  }

  @Override
  public Object updateFinished(final int publicationId, final boolean finished,
      final Continuation<? super Unit> continuation) {
    // The flag is stored as 1 or 0, as bindColumns stores it.
    return Queries.execute(database, updateFinishedStatement, statement -> {
      statement.bindLong(1, finished ? 1 : 0);
      statement.bindLong(2, publicationId);
    }, continuation);
  }

  @Override
  public Object updateUpdatedTime(final int bookId, final Date updated, final Continuation<? super Unit> continuation) {
    return Queries.execute(database, updateUpdatedTimeStatement, statement -> {
      // If dateConverter gives null, Columns.bind sets the column to NULL.
      Columns.bind(statement, 1, dateConverter.toTimestamp(updated));
      statement.bindLong(2, bookId);
    }, continuation);
  }

  @Override
  public Object updateExpiresTime(final int bookId, final Date expiresTime, final Continuation<? super Unit> continuation) {
    return Queries.execute(database, updateExpiresTimeStatement, statement -> {
      // Same binding rule as updateUpdatedTime, applied to the expires column.
      Columns.bind(statement, 1, dateConverter.toTimestamp(expiresTime));
      statement.bindLong(2, bookId);
    }, continuation);
  }

  @Override
  public Object getPublicationById(final int id, final Continuation<? super MPublication> continuation) {
    // Null when no publication has this id.
    return Queries.first(database, Queries.acquire("SELECT * FROM publications WHERE id = ?", id), this::read, continuation);
  }

  @Override
  public Object getNonSamplePublications(final String source, final Continuation<? super List<MPublication>> continuation) {
    // Keeps rows whose source equals the argument and whose sample is not 1. A null source matches
    // no row, because source = NULL is never true.
    return Queries.list(database, Queries.acquire("SELECT * FROM publications WHERE source = ? AND sample != 1", source), this::read, continuation);
  }

  @Override
  public Object getAllSources(final Continuation<? super List<String>> continuation) {
    // Gives one entry per publication row with no DISTINCT, so a repeated source appears
    // repeatedly and a NULL source is read as null.
    return Queries.list(database, Queries.acquire("SELECT source FROM publications"), cursor -> cursor.isNull(0) ? null : cursor.getString(0), continuation);
  }

  @Override
  public Object existsBySource(final String href, final Continuation<? super Boolean> continuation) {
    // Compares the argument, named href, with the source column.
    return Queries.first(database, Queries.acquire("SELECT EXISTS (SELECT 1 FROM publications WHERE source = ?)", href), PublicationDaoImpl::readExists, continuation);
  }

  @Override
  public Object existsById(final int id, final Continuation<? super Boolean> continuation) {
    return Queries.first(database, Queries.acquire("SELECT EXISTS (SELECT 1 FROM publications WHERE id = ?)", id), PublicationDaoImpl::readExists, continuation);
  }

  @Override
  public Object existsByIdentifier(final String identifier, final Continuation<? super Boolean> continuation) {
    return Queries.first(database, Queries.acquire("SELECT EXISTS (SELECT 1 FROM publications WHERE identifier = ?)", identifier), PublicationDaoImpl::readExists, continuation);
  }

  @Override
  public Object hasPublicationWithHref(final String href, final Continuation<? super Boolean> continuation) {
    // Matches when the extras JSON text holds the href wrapped in double quotes; for example, a
    // href of book.epub matches text containing "book.epub". As in any LIKE, a % or _ inside href
    // acts as a wildcard, and ASCII letters compare without regard to case.
    return Queries.first(database, Queries.acquire("SELECT EXISTS (SELECT 1 FROM publications WHERE extras LIKE '%\"' || ? || '\"%')", href), PublicationDaoImpl::readExists, continuation);
  }

  @Override
  public Object getSamplePublications(final String source, final Continuation<? super List<MPublication>> continuation) {
    // Counterpart of getNonSamplePublications that keeps only rows whose sample is 1.
    return Queries.list(database, Queries.acquire("SELECT * FROM publications WHERE source = ? AND sample = 1", source), this::read, continuation);
  }

  @Override
  public Object getPublicationByIdentifier(final String identifier, final Continuation<? super MPublication> continuation) {
    // If several rows share the identifier, the first row the query returns is used; if none has
    // it, the result is null.
    return Queries.first(database, Queries.acquire("SELECT * FROM publications WHERE identifier = ?", identifier), this::read, continuation);
  }

  @Override
  public Object getAllPublications(final Continuation<? super List<MPublication>> continuation) {
    return Queries.list(database, Queries.acquire("SELECT * FROM publications"), this::read, continuation);
  }

  @Override
  public List<MPublication> getPublicationsByAuthorId(final String authorId) {
    // Blocking. It goes from contributors by their identifier column, through the link table, to
    // the publications. A publication linked to several matching contributors appears once,
    // because IN ignores duplicates.
    return Queries.listNow(database, Queries.acquire("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_contributors WHERE contributor_id IN (SELECT id FROM contributors WHERE identifier = ?))", authorId), this::read);
  }

  @Override
  public List<MPublication> findPublicationsByContributorId(final String contributorId) {
    // Blocking. It matches contributor_id in the link table directly against the argument, with no
    // lookup in contributors.
    return Queries.listNow(database, Queries.acquire("SELECT * FROM publications WHERE id IN (SELECT publication_id FROM publications_contributors WHERE contributor_id = ?)", contributorId), this::read);
  }

  /**
   * This DAO needs no extra type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
