/*
 * Maps Authentication entities to and from rows of the authentications table, and hands every
 * suspend query, with its coroutine Continuation, to the Queries helpers. The constructor builds
 * the insert, delete and whole-row update adapters and two shared update statements once.
 * bindColumns fills placeholders 1 to 8 for both insert and update, and read rebuilds an entity by
 * column name. Dates pass through the DateConverter and permissions through their converter on
 * both write and read, so stored rows and loaded entities use matching forms.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.data.database.DateConverter;
import com.lanredor.android.data.database.bean.Authentication;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the authentications table: the sign-in of a catalogue, found by the URL of
 * its authentication document (the identifier).
 */
public final class AuthenticationDaoImpl implements AuthenticationDao {
  private final RoomDatabase database;

  private final DateConverter dateConverter = new DateConverter();

  /**
   * Stores Permissions as a string, so a value compared with the permissions column, as in
   * getWithoutPermissions, must be in this converter's form.
   */
  private final Authentication.Permissions.Converter permissionsConverter = new Authentication.Permissions.Converter();

  private final EntityInsertionAdapter<Authentication> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<Authentication> deletionAdapter;

  private final EntityDeletionOrUpdateAdapter<Authentication> updateAdapter;

  private final SharedSQLiteStatement updateTitleStatement;

  private final SharedSQLiteStatement updateTimeStatement;

  public AuthenticationDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<Authentication>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores id 0 as NULL so SQLite assigns a new key; OR REPLACE deletes and
        // rewrites a row whose key or other unique value clashes, instead of failing.
        return "INSERT OR REPLACE INTO `authentications` (`id`,`created`,`updated`,`catalog_id`,`identifier`,`title`,`type`,`permissions`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Authentication entity) {
        bindColumns(statement, entity);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Authentication>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `authentications` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Authentication entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Authentication>(database) {
      @Override
      public String createQuery() {
        // OR ABORT fails the statement on a constraint clash rather than replacing another row; id
        // is set to its own value, so the key stays the same.
        return "UPDATE OR ABORT `authentications` SET `id` = ?,`created` = ?,`updated` = ?,`catalog_id` = ?,`identifier` = ?,`title` = ?,`type` = ?,`permissions` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Authentication entity) {
        bindColumns(statement, entity);
        // Placeholder 9 is the WHERE id that follows the eight bound by bindColumns; adding a
        // column shifts it.
        statement.bindLong(9, entity.getId());
      }
    };
    this.updateTitleStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The new title is also bound to the != guard, so rows already holding it are left
        // untouched; the filter is the identifier text, not the numeric id.
        return "UPDATE authentications SET title = ? WHERE identifier = ? AND title != ?";
      }
    };
    this.updateTimeStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE authentications SET updated = ? WHERE identifier = ?";
      }
    };
  }

  /**
   * The bind order must follow both column lists; id goes in as a plain long, and the insert's
   * nullif turns 0 into a new key.
   */
  private void bindColumns(SupportSQLiteStatement statement, Authentication entity) {
    statement.bindLong(1, entity.getId());
    Columns.bind(statement, 2, dateConverter.toTimestamp(entity.getCreated()));
    Columns.bind(statement, 3, dateConverter.toTimestamp(entity.getUpdated()));
    Columns.bind(statement, 4, entity.getCatalog_id());
    statement.bindString(5, entity.getIdentifier());
    statement.bindString(6, entity.getTitle());
    statement.bindString(7, entity.getType());
    Columns.bind(statement, 8, permissionsConverter.toString(entity.getPermissions()));
  }

  /**
   * Reads columns by name, not position, so it fits each SELECT * query here.
   */
  private Authentication read(Cursor cursor) {
    return new Authentication(
        Columns.getInt(cursor, "id"),
        dateConverter.toDate(Columns.getLong(cursor, "created")),
        dateConverter.toDate(Columns.getLong(cursor, "updated")),
        Columns.getInt(cursor, "catalog_id"),
        Columns.getString(cursor, "identifier"),
        Columns.getString(cursor, "title"),
        Columns.getString(cursor, "type"),
        permissionsConverter.fromString(Columns.getString(cursor, "permissions")));
  }

  @Override
  public Object insert(final Authentication auth, final Continuation<? super Long> continuation) {
    return Queries.insert(database, insertionAdapter, auth, continuation);
  }

  @Override
  public Object getIdByIdentifier(final String identifier, final Continuation<? super Long> continuation) {
    // Selects only id and reads column 0 as a long, so no entity is built.
    return Queries.first(database, Queries.acquire("SELECT id FROM authentications WHERE identifier = ?", identifier), cursor -> cursor.getLong(0), continuation);
  }

  @Override
  public Object updateTitle(final String title, final String id, final Continuation<? super Unit> continuation) {
    return Queries.execute(database, updateTitleStatement, statement -> {
      statement.bindString(1, title);
      statement.bindString(2, id);
      statement.bindString(3, title);
    }, continuation);
  }

  @Override
  public Object delete(final Authentication authentication, final Continuation<? super Unit> continuation) {
    return Queries.write(database, () -> deletionAdapter.handle(authentication), continuation);
  }

  @Override
  public Object getByIdentifier(final String identifier, final Continuation<? super Authentication> continuation) {
    return Queries.first(database, Queries.acquire("SELECT * FROM authentications WHERE identifier = ?", identifier), this::read, continuation);
  }

  @Override
  public Object update(final String identifier, final Date updated, final Continuation<? super Unit> continuation) {
    return Queries.execute(database, updateTimeStatement, statement -> {
      Columns.bind(statement, 1, dateConverter.toTimestamp(updated));
      statement.bindString(2, identifier);
    }, continuation);
  }

  @Override
  public Object getByCatalogId(final int catalogId, final Continuation<? super Authentication> continuation) {
    // There is no ORDER BY, so if several rows share the catalog id, the one returned follows
    // SQLite's scan order.
    return Queries.first(database, Queries.acquire("SELECT * FROM authentications WHERE catalog_id = ?", catalogId), this::read, continuation);
  }

  @Override
  public Object count(final Continuation<? super Integer> continuation) {
    // count(*) yields one row even on an empty table, where column 0 reads 0.
    return Queries.first(database, Queries.acquire("SELECT count(*) FROM authentications"), cursor -> cursor.getInt(0), continuation);
  }

  @Override
  public Object getAuthenticationById(final int authenticationId, final Continuation<? super Authentication> continuation) {
    return Queries.first(database, Queries.acquire("SELECT * FROM authentications WHERE id = ?", authenticationId), this::read, continuation);
  }

  @Override
  public Object getWithoutPermissions(final String permissions, final Continuation<? super List<Authentication>> continuation) {
    // A row with NULL permissions is not returned, since NULL != value is never true in SQL.
    return Queries.list(database, Queries.acquire("SELECT * FROM authentications WHERE permissions != ?", permissions), this::read, continuation);
  }

  @Override
  public Flow<List<Authentication>> observeAll() {
    // Gives authentications as the table for the flow to watch; rows come oldest update first,
    // with NULL updated times ahead of all others.
    return Queries.flow(database, new String[]{"authentications"}, Queries.acquire("SELECT * FROM authentications ORDER BY updated ASC"), this::read);
  }

  @Override
  public Object update(final Authentication authentication, final Continuation<? super Unit> continuation) {
    // Rewrites all columns from the entity, so stale fields on it replace newer stored values.
    return Queries.write(database, () -> updateAdapter.handle(authentication), continuation);
  }

  /**
   * This DAO needs no extra type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
