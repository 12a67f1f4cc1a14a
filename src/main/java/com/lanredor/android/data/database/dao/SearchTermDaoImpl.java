/*
 * Hand-written Room access to search_terms, where each row holds a term searched in one
 * publication, a count and two timestamps. Both write adapters bind through bindColumns and every
 * read goes through read, so the column order of the INSERT and UPDATE texts and the column names
 * read back must stay in step. Each query or write is handed to a Queries helper together with the
 * database, the SQL or adapter, a row mapper and the coroutine continuation.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.data.database.DateConverter;
import com.lanredor.android.data.database.bean.SearchTerm;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the search_terms table: the searches made in each publication.
 */
public final class SearchTermDaoImpl implements SearchTermDao {
  private final RoomDatabase database;

  /**
   * Converts the entity's created and updated values into the bound timestamps, and turns the
   * stored Long columns back into them in read.
   */
  private final DateConverter dateConverter = new DateConverter();

  private final EntityInsertionAdapter<SearchTerm> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<SearchTerm> updateAdapter;

  public SearchTermDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<SearchTerm>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores an id of 0 as NULL, so a new SearchTerm built with id 0 is inserted
        // without an explicit key. OR ABORT makes a constraint conflict fail this insert rather
        // than replace a row.
        return "INSERT OR ABORT INTO `search_terms` (`id`,`created`,`updated`,`publication_id`,`term`,`count`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SearchTerm entity) {
        bindColumns(statement, entity);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<SearchTerm>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `search_terms` SET `id` = ?,`created` = ?,`updated` = ?,`publication_id` = ?,`term` = ?,`count` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, SearchTerm entity) {
        bindColumns(statement, entity);
        // Position 7 is the WHERE id. Position 1 is also set from the same getId, so a row keeps
        // its id and only its other columns change.
        statement.bindLong(7, entity.getId());
      }
    };
  }

  /**
   * Fills positions 1 to 6 in the order of the column lists in both adapters' SQL; the update
   * adapter binds position 7 after this.
   */
  private void bindColumns(SupportSQLiteStatement statement, SearchTerm entity) {
    statement.bindLong(1, entity.getId());
    Columns.bind(statement, 2, dateConverter.toTimestamp(entity.getCreated()));
    Columns.bind(statement, 3, dateConverter.toTimestamp(entity.getUpdated()));
    Columns.bind(statement, 4, entity.getPublicationId());
    statement.bindString(5, entity.getTerm());
    statement.bindLong(6, entity.getCount());
  }

  /**
   * Columns are looked up by name, so the column order of SELECT * does not matter. The two Long
   * timestamps go back through dateConverter.
   */
  private SearchTerm read(Cursor cursor) {
    return new SearchTerm(
        Columns.getInt(cursor, "id"),
        dateConverter.toDate(Columns.getLong(cursor, "created")),
        dateConverter.toDate(Columns.getLong(cursor, "updated")),
        Columns.getInt(cursor, "publication_id"),
        Columns.getString(cursor, "term"),
        Columns.getInt(cursor, "count"));
  }

  @Override
  public Flow<List<SearchTerm>> observeByBookId(final int bookId) {
    // search_terms is the only table the query reads. The bookId argument fills publication_id,
    // and rows come with the most recently updated first.
    return Queries.flow(database, new String[]{"search_terms"}, Queries.acquire("SELECT * FROM search_terms WHERE publication_id = ? ORDER BY updated DESC", bookId), this::read);
  }

  @Override
  public Object findLatestMatching(final String term, final int bookId, final Continuation<? super SearchTerm> continuation) {
    // ORDER BY updated DESC LIMIT 1 keeps only the most recently updated row whose term equals the
    // argument within that publication. For example, of two rows for the same term, the one
    // updated later is returned.
    return Queries.first(database, Queries.acquire("SELECT * FROM search_terms WHERE term = ? AND publication_id = ? ORDER BY updated DESC LIMIT 1", term, bookId), this::read, continuation);
  }

  @Override
  public Object insert(final SearchTerm searchTerm, final Continuation<? super Long> continuation) {
    return Queries.insert(database, insertionAdapter, searchTerm, continuation);
  }

  @Override
  public Object updateSearchTerm(final SearchTerm searchTerm, final Continuation<? super Unit> continuation) {
    // handle returns the count of changed rows, which is dropped here. A SearchTerm whose id
    // matches no row changes nothing, and the call completes normally.
    return Queries.write(database, () -> updateAdapter.handle(searchTerm), continuation);
  }

  /**
   * This DAO needs no extra type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
