/*
 * Maps Catalog entities to and from rows of the catalogs table, with insert, delete and whole-row
 * update adapters plus a guarded update of the type alone. Every sorted read goes through SORTED,
 * so the plain list, the observed flow and getFirstCatalog agree on order. Dates and permissions
 * pass through their converters on write and read. getAllSorted uses listNow with no Continuation,
 * while the other queries pass theirs to the Queries helpers.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.data.database.DateConverter;
import com.lanredor.android.data.database.bean.Catalog;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the catalogs table: the OPDS catalogues, in their list order.
 */
public final class CatalogDaoImpl implements CatalogDao {
  /**
   * A NULL position sorts as 999999, after every smaller position, and ties fall back to name:
   * positions 2, NULL and 1 on catalogs C, A and B give B, C, A.
   */
  private static final String SORTED = "SELECT * FROM catalogs ORDER BY IFNULL(position, 999999) ASC, name ASC";

  private final RoomDatabase database;

  private final DateConverter dateConverter = new DateConverter();

  private final Catalog.Permissions.Converter permissionsConverter = new Catalog.Permissions.Converter();

  private final EntityInsertionAdapter<Catalog> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Catalog> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<Catalog> updateAdapter;

  private final SharedSQLiteStatement updateTypeStatement;

  public CatalogDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Catalog>(database) {
      @Override
      public String createQuery() {
        // nullif stores id 0 as NULL so SQLite gives a new key; OR REPLACE rewrites a row whose
        // key or unique value clashes.
        return "INSERT OR REPLACE INTO `catalogs` (`id`,`created`,`updated`,`name`,`href`,`type`,`description`,`source`,`position`,`permissions`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Catalog entity) {
        bindColumns(statement, entity);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Catalog>(database) {
      @Override
      public String createQuery() {
        // Only the entity's id is bound; its other fields play no part.
        return "DELETE FROM `catalogs` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Catalog entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Catalog>(database) {
      @Override
      public String createQuery() {
        // All ten columns are set from the entity, and placeholder 11 is the WHERE id; OR ABORT
        // fails on a constraint clash instead of replacing.
        return "UPDATE OR ABORT `catalogs` SET `id` = ?,`created` = ?,`updated` = ?,`name` = ?,`href` = ?,`type` = ?,`description` = ?,`source` = ?,`position` = ?,`permissions` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Catalog entity) {
        bindColumns(statement, entity);
        statement.bindLong(11, entity.getId());
      }
    };
    this.updateTypeStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // type is bound twice, as the new value and for the != guard, so rows already of that type
        // stay untouched; a row with NULL type is skipped too, since NULL != value is not true.
        return "UPDATE catalogs SET type = ? WHERE id = ? AND type != ?";
      }
    };
  }

  /**
   * Placeholders 1 to 10 follow both column lists, so a new column must be added here and in both
   * queries at the same place.
   */
  private void bindColumns(SupportSQLiteStatement statement, Catalog entity) {
    statement.bindLong(1, entity.getId());
    Columns.bind(statement, 2, dateConverter.toTimestamp(entity.getCreated()));
    Columns.bind(statement, 3, dateConverter.toTimestamp(entity.getUpdated()));
    statement.bindString(4, entity.getName());
    statement.bindString(5, entity.getHref());
    statement.bindString(6, entity.getType());
    Columns.bind(statement, 7, entity.getDescription());
    Columns.bind(statement, 8, entity.getSource());
    Columns.bind(statement, 9, entity.getPosition());
    statement.bindString(10, permissionsConverter.toString(entity.getPermissions()));
  }

  /**
   * Reads by column name, so it fits SORTED and each SELECT * here.
   */
  private Catalog read(Cursor cursor) {
    return new Catalog(
        Columns.getInt(cursor, "id"),
        dateConverter.toDate(Columns.getLong(cursor, "created")),
        dateConverter.toDate(Columns.getLong(cursor, "updated")),
        Columns.getString(cursor, "name"),
        Columns.getString(cursor, "href"),
        Columns.getString(cursor, "type"),
        Columns.getString(cursor, "description"),
        Columns.getString(cursor, "source"),
        Columns.getInt(cursor, "position"),
        permissionsConverter.fromString(Columns.getString(cursor, "permissions")));
  }

  @Override
  public Object insert(final Catalog catalog, final Continuation<? super Long> continuation) {
    return Queries.insert(database, insertionAdapter, catalog, continuation);
  }

  @Override
  public Object updateType(final int id, final String type, final Continuation<? super Unit> continuation) {
    return Queries.execute(database, updateTypeStatement, statement -> {
      statement.bindString(1, type);
      statement.bindLong(2, id);
      statement.bindString(3, type);
    }, continuation);
  }

  @Override
  public Object updateCatalog(final Catalog catalog, final Continuation<? super Unit> continuation) {
    return Queries.write(database, () -> updateAdapter.handle(catalog), continuation);
  }

  @Override
  public Object deleteCatalog(final Catalog catalog, final Continuation<? super Unit> continuation) {
    return Queries.write(database, () -> deletionAdapter.handle(catalog), continuation);
  }

  @Override
  public List<Catalog> getAllSorted() {
    return Queries.listNow(database, Queries.acquire(SORTED), this::read);
  }

  @Override
  public Flow<List<Catalog>> observeAllSorted() {
    // catalogs is the table the flow is given to watch, so writes there bring a freshly sorted
    // list.
    return Queries.flow(database, new String[]{"catalogs"}, Queries.acquire(SORTED), this::read);
  }

  @Override
  public Object getById(final int id, final Continuation<? super Catalog> continuation) {
    return Queries.first(database, Queries.acquire("SELECT * FROM catalogs WHERE id = ?", id), this::read, continuation);
  }

  @Override
  public Object getByHref(final String href, final Continuation<? super Catalog> continuation) {
    // href is compared exactly, so the same address written differently finds nothing.
    return Queries.first(database, Queries.acquire("SELECT * FROM catalogs WHERE href = ?", href), this::read, continuation);
  }

  @Override
  public Object getByPermissions(final String value, final Continuation<? super List<Catalog>> continuation) {
    // value is matched against the stored text, so it must be in the form the permissions
    // converter writes.
    return Queries.list(database, Queries.acquire("SELECT * FROM catalogs WHERE permissions = ?", value), this::read, continuation);
  }

  @Override
  public Object getWithoutPermissions(final String value, final Continuation<? super List<Catalog>> continuation) {
    // Takes the same form as getByPermissions; rows with NULL permissions are left out, since NULL
    // != value is not true.
    return Queries.list(database, Queries.acquire("SELECT * FROM catalogs WHERE permissions != ?", value), this::read, continuation);
  }

  @Override
  public Object getFirstCatalog(final Continuation<? super Catalog> continuation) {
    // Adds limit 1 to SORTED, so this is the catalog that heads getAllSorted and observeAllSorted.
    return Queries.first(database, Queries.acquire(SORTED + " limit 1"), this::read, continuation);
  }

  /**
   * This DAO needs no extra type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
