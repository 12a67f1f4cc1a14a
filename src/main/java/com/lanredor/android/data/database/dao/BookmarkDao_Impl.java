/*
 * Maps Bookmark entities to and from rows of the bookmarks table, handing each suspend query and
 * its coroutine Continuation to the Queries helpers; deleteAll uses executeNow with no
 * Continuation. The converters, bindColumns and read are static, and the insert and update
 * adapters come from static factories, so a class in the package can build adapters for its own
 * database and map bookmark rows the same way. Locator extras and text are written as converter
 * strings and parsed back on read. The two queries that exclude a current bookmark id, passed in
 * or read from publications, leave that bookmark out of their results.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.data.database.DateConverter;
import com.lanredor.android.data.database.bean.Bookmark;
import com.lanredor.android.data.database.bean.LocatorEntityConverter;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the bookmarks table. It also holds the rows publications.current_bookmark_id
 * points at, so PublicationDaoImpl reads and writes bookmarks through the adapters made here.
 */
public final class BookmarkDao_Impl implements BookmarkDao {
  /**
   * Static so the static factories, bindColumns and read can use it without an instance.
   */
  private static final DateConverter dateConverter = new DateConverter();

  private static final LocatorEntityConverter locatorConverter = new LocatorEntityConverter();

  /**
   * Every column but id, in the order bindColumns fills placeholders 2 to 13; the insert puts id
   * before it.
   */
  private static final String COLUMNS = "`created`,`updated`,`publication_id`,`href`,`type`,`title`,`total_progression`,`progression`,`fragment`,`position`,`extra_locations`,`text`";

  private final RoomDatabase database;

  private final EntityInsertionAdapter<Bookmark> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Bookmark> updateAdapter;

  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public BookmarkDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = insertionAdapter(database);
    this.updateAdapter = updateAdapter(database);
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM bookmarks WHERE id = ?";
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM bookmarks";
      }
    };
  }

  // An id of 0 is stored as NULL, so SQLite gives the row a new id; any other id replaces its row.
  static EntityInsertionAdapter<Bookmark> insertionAdapter(RoomDatabase database) {
    return new EntityInsertionAdapter<Bookmark>(database) {
      @Override
      public String createQuery() {
        // Thirteen placeholders: id, then the twelve columns of COLUMNS.
        return "INSERT OR REPLACE INTO `bookmarks` (`id`," + COLUMNS + ") VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Bookmark entity) {
        bindColumns(statement, entity);
      }
    };
  }

  /**
   * OR ABORT fails the statement on a constraint clash instead of replacing another row.
   */
  static EntityDeletionOrUpdateAdapter<Bookmark> updateAdapter(RoomDatabase database) {
    return new EntityDeletionOrUpdateAdapter<Bookmark>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `bookmarks` SET `id` = ?,`created` = ?,`updated` = ?,`publication_id` = ?,`href` = ?,`type` = ?,`title` = ?,`total_progression` = ?,`progression` = ?,`fragment` = ?,`position` = ?,`extra_locations` = ?,`text` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Bookmark entity) {
        bindColumns(statement, entity);
        // Placeholder 14 is the WHERE id that follows the thirteen from bindColumns.
        statement.bindLong(14, entity.getId());
      }
    };
  }

  /**
   * The order must match COLUMNS and the SET list: id at 1, timestamps at 2 and 3, then
   * publication, place and locator parts up to 13.
   */
  private static void bindColumns(SupportSQLiteStatement statement, Bookmark entity) {
    statement.bindLong(1, entity.getId());
    Columns.bind(statement, 2, dateConverter.toTimestamp(entity.getCreated()));
    Columns.bind(statement, 3, dateConverter.toTimestamp(entity.getUpdated()));
    statement.bindLong(4, entity.getPublicationId());
    statement.bindString(5, entity.getHref());
    statement.bindString(6, entity.getType());
    Columns.bind(statement, 7, entity.getTitle());
    statement.bindDouble(8, entity.getTotalProgression());
    statement.bindDouble(9, entity.getProgression());
    Columns.bind(statement, 10, entity.getFragment());
    Columns.bind(statement, 11, entity.getPosition());
    statement.bindString(12, locatorConverter.fromExtraLocations(entity.getExtraLocations()));
    statement.bindString(13, locatorConverter.fromText(entity.getLocatorText()));
  }

  /**
   * Reads by column name, so it maps any SELECT * from bookmarks, whichever class runs the query.
   */
  static Bookmark read(Cursor cursor) {
    return new Bookmark(
        Columns.getInt(cursor, "id"),
        dateConverter.toDate(Columns.getLong(cursor, "created")),
        dateConverter.toDate(Columns.getLong(cursor, "updated")),
        Columns.getInt(cursor, "publication_id"),
        Columns.getString(cursor, "href"),
        Columns.getString(cursor, "type"),
        Columns.getString(cursor, "title"),
        Columns.getDouble(cursor, "total_progression"),
        Columns.getDouble(cursor, "progression"),
        Columns.getString(cursor, "fragment"),
        Columns.getInt(cursor, "position"),
        locatorConverter.toExtraLocations(Columns.getString(cursor, "extra_locations")),
        locatorConverter.toText(Columns.getString(cursor, "text")));
  }

  @Override
  public Object insert(final Bookmark bookmark, final Continuation<? super Long> continuation) {
    return Queries.insert(database, insertionAdapter, bookmark, continuation);
  }

  @Override
  public Object updateBookmark(final Bookmark bookmark, final Continuation<? super Unit> continuation) {
    return Queries.write(database, () -> updateAdapter.handle(bookmark), continuation);
  }

  @Override
  public Object deleteById(final int id, final Continuation<? super Unit> continuation) {
    // A missing id matches no row, so the delete changes nothing.
    return Queries.execute(database, deleteByIdStatement, statement -> statement.bindLong(1, id), continuation);
  }

  // A null current bookmark id binds NULL, and "id IS NOT NULL" holds for every row: any bookmark
  // at that place is found while the publication has no current bookmark.
  @Override
  public Object findLatestMatching(final int publicationId, final Integer currentBookmarkId,
      final String href, final double progression, final Continuation<? super Bookmark> continuation) {
    // A row matches only when progression equals the bound double exactly; among matches, updated
    // DESC with LIMIT 1 keeps the latest, so of two at the same place updated at 10 and 20, the
    // one at 20 is returned.
    return Queries.first(database, Queries.acquire("SELECT * FROM bookmarks WHERE publication_id = ? AND href = ? AND progression = ? AND id IS NOT ? ORDER BY updated DESC LIMIT 1", publicationId, href, progression, currentBookmarkId), BookmarkDao_Impl::read, continuation);
  }

  @Override
  public Object getBookmarksByPublicationId(final long id, final Continuation<? super List<Bookmark>> continuation) {
    // There is no ORDER BY, so bookmarks come in SQLite's scan order.
    return Queries.list(database, Queries.acquire("SELECT * FROM bookmarks WHERE publication_id = ?", id), BookmarkDao_Impl::read, continuation);
  }

  @Override
  public Flow<List<Bookmark>> observeBookmarksForBook(final int bookId) {
    // Both tables are given to the flow because the subquery reads publications, so changing a
    // book's current bookmark changes which rows appear. If the subquery yields no row or NULL, IS
    // NOT NULL keeps every bookmark of the book. Rows run through the book by total_progression,
    // newest first where it ties.
    return Queries.flow(database, new String[]{"bookmarks", "publications"}, Queries.acquire("SELECT * FROM bookmarks WHERE publication_id = ? AND id IS NOT (SELECT current_bookmark_id FROM publications WHERE id = ?) ORDER BY total_progression ASC, created DESC", bookId, bookId), BookmarkDao_Impl::read);
  }

  @Override
  public void deleteAll() {
    // The binder is empty because the statement has no placeholders.
    Queries.executeNow(database, deleteAllStatement, statement -> { });
  }

  /**
   * This DAO needs no extra type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
