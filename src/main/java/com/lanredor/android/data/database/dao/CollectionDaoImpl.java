/*
 * Maps MCollection entities to and from rows of the collections table, and also turns each
 * collection into a bookshelf group with a count of its rows in publications_collections. Writes
 * use insert, delete and whole-row update adapters, plus a delete and a rename keyed by id; reads
 * rebuild entities by column name. getByName runs through listNow with no Continuation, while the
 * suspend queries pass their Continuation to the Queries helpers.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.bean.BookshelfItemModel;
import com.lanredor.android.data.database.DateConverter;
import com.lanredor.android.data.database.bean.MCollection;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the collections table, and the collections as groups of the bookshelf.
 */
public final class CollectionDaoImpl implements CollectionDao {
  private final RoomDatabase database;

  private final DateConverter dateConverter = new DateConverter();

  private final EntityInsertionAdapter<MCollection> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<MCollection> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<MCollection> updateAdapter;

  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement updateNameStatement;

  public CollectionDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<MCollection>(database) {
      @Override
      public String createQuery() {
        // nullif stores id 0 as NULL so SQLite gives a new key; OR REPLACE rewrites a row whose
        // key or unique value clashes.
        return "INSERT OR REPLACE INTO `collections` (`id`,`created`,`updated`,`identifier`,`name`,`name_sort`,`source`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MCollection entity) {
        bindColumns(statement, entity);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MCollection>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `collections` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MCollection entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<MCollection>(database) {
      @Override
      public String createQuery() {
        // OR ABORT fails on a constraint clash; placeholder 8 is the WHERE id that follows the
        // seven from bindColumns.
        return "UPDATE OR ABORT `collections` SET `id` = ?,`created` = ?,`updated` = ?,`identifier` = ?,`name` = ?,`name_sort` = ?,`source` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MCollection entity) {
        bindColumns(statement, entity);
        statement.bindLong(8, entity.getId());
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Deletes by id alone, unlike deleteCollection, which binds the id taken from an entity.
        return "DELETE FROM collections WHERE id = ?";
      }
    };
    this.updateNameStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Writes name only; name_sort, which the sorted queries order by, keeps its old value.
        return "UPDATE collections SET name = ? WHERE id = ?";
      }
    };
  }

  /**
   * Placeholders 1 to 7 follow both column lists; id goes in as a plain long for the insert's
   * nullif.
   */
  private void bindColumns(SupportSQLiteStatement statement, MCollection entity) {
    statement.bindLong(1, entity.getId());
    Columns.bind(statement, 2, dateConverter.toTimestamp(entity.getCreated()));
    Columns.bind(statement, 3, dateConverter.toTimestamp(entity.getUpdated()));
    Columns.bind(statement, 4, entity.getIdentifier());
    statement.bindString(5, entity.getName());
    statement.bindString(6, entity.getName_sort());
    Columns.bind(statement, 7, entity.getSource());
  }

  private MCollection read(Cursor cursor) {
    return new MCollection(
        Columns.getInt(cursor, "id"),
        dateConverter.toDate(Columns.getLong(cursor, "created")),
        dateConverter.toDate(Columns.getLong(cursor, "updated")),
        Columns.getString(cursor, "identifier"),
        Columns.getString(cursor, "name"),
        Columns.getString(cursor, "name_sort"),
        Columns.getString(cursor, "source"));
  }

  /** A bookshelf group of a query that selects type, id, name and publicationCount. */
  static BookshelfItemModel readBookshelfItem(Cursor cursor) {
    // The type text goes through fromValue; the bookshelf query below always selects the literal
    // 'collection' for it.
    return new BookshelfItemModel(
        BookshelfItemModel.Type.Companion.fromValue(Columns.getString(cursor, "type")),
        Columns.getInt(cursor, "id"),
        Columns.getString(cursor, "name"),
        Columns.getInt(cursor, "publicationCount"));
  }

  @Override
  public Flow<List<BookshelfItemModel>> observeBookshelfItems() {
    // The count is a correlated subquery, so a collection with no publications still appears with
    // publicationCount 0: collections A with three links and B with none give (A, 3) and (B, 0).
    // Both tables are given to the flow, so linking a book to a collection also refreshes the
    // list.
    return Queries.flow(database, new String[]{"publications_collections", "collections"}, Queries.acquire("SELECT 'collection' AS type, collections.id,collections.name,(SELECT COUNT(*) FROM publications_collections WHERE publications_collections.collection_id = collections.id) AS publicationCount FROM collections ORDER BY collections.name_sort ASC"), CollectionDaoImpl::readBookshelfItem);
  }

  @Override
  public Object insert(final MCollection collection, final Continuation<? super Long> continuation) {
    return Queries.insert(database, insertionAdapter, collection, continuation);
  }

  @Override
  public MCollection getByName(final String name) {
    // LIMIT 1 keeps one row when names repeat, chosen by scan order since there is no ORDER BY; an
    // empty result becomes null.
    final List<MCollection> found = Queries.listNow(database, Queries.acquire("SELECT * FROM collections WHERE name = ? LIMIT 1", name), this::read);
    return found.isEmpty() ? null : found.get(0);
  }

  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> continuation) {
    // A missing id matches no row, so the delete changes nothing.
    return Queries.execute(database, deleteByIdStatement, statement -> statement.bindLong(1, id), continuation);
  }

  @Override
  public Object updateCollection(final MCollection collection, final Continuation<? super Unit> continuation) {
    // Rewrites every column from the entity, including name_sort.
    return Queries.write(database, () -> updateAdapter.handle(collection), continuation);
  }

  @Override
  public Object deleteCollection(final MCollection collection, final Continuation<? super Unit> continuation) {
    // Only the entity's id reaches the statement, through the deletion adapter.
    return Queries.write(database, () -> deletionAdapter.handle(collection), continuation);
  }

  @Override
  public Object updateName(final int id, final String name, final Continuation<? super Unit> continuation) {
    return Queries.execute(database, updateNameStatement, statement -> {
      statement.bindString(1, name);
      statement.bindLong(2, id);
    }, continuation);
  }

  @Override
  public Object getAllSorted(final Continuation<? super List<MCollection>> continuation) {
    // Sorted by name_sort, the same key the bookshelf query orders by.
    return Queries.list(database, Queries.acquire("SELECT * FROM collections ORDER BY name_sort ASC"), this::read, continuation);
  }

  /**
   * This DAO needs no extra type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
