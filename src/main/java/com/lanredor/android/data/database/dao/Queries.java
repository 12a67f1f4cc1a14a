package com.lanredor.android.data.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * How the hand-kept DAO implementations run their statements, the way Room's generated code does:
 * suspending reads on Room's query executor, cancellable with the calling coroutine; writes in
 * their own transaction; flows that query again whenever one of their tables changes.
 */
final class Queries {
  private Queries() {
  }

  /** Makes one result object of the cursor's current row. */
  interface Row<T> {
    T read(Cursor cursor);
  }

  /** Binds a shared statement's arguments. */
  interface Binding {
    void bind(SupportSQLiteStatement statement);
  }

  /** A query with its arguments bound in order: strings, numbers and booleans, or NULL. */
  static RoomSQLiteQuery acquire(String sql, Object... args) {
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, args.length);
    for (int i = 0; i < args.length; i++) {
      final Object arg = args[i];
      if (arg == null) {
        query.bindNull(i + 1);
      } else if (arg instanceof String) {
        query.bindString(i + 1, (String) arg);
      } else if (arg instanceof Boolean) {
        query.bindLong(i + 1, ((Boolean) arg) ? 1 : 0);
      } else if (arg instanceof Double) {
        query.bindDouble(i + 1, (Double) arg);
      } else {
        query.bindLong(i + 1, ((Number) arg).longValue());
      }
    }
    return query;
  }

  /** Runs writes through entity adapters in one transaction. */
  static Object write(RoomDatabase database, Runnable write, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, () -> {
      writeNow(database, write);
      return Unit.INSTANCE;
    }, continuation);
  }

  static void writeNow(RoomDatabase database, Runnable write) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      write.run();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  static <T> Object insert(RoomDatabase database, EntityInsertionAdapter<T> adapter, T entity,
      Continuation<? super Long> continuation) {
    return CoroutinesRoom.execute(database, true, () -> insertNow(database, adapter, entity), continuation);
  }

  /** The new row's id; -1 when the insert was ignored on a conflict. */
  static <T> long insertNow(RoomDatabase database, EntityInsertionAdapter<T> adapter, T entity) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      final long id = adapter.insertAndReturnId(entity);
      database.setTransactionSuccessful();
      return id;
    } finally {
      database.endTransaction();
    }
  }

  static <T> List<T> readAll(RoomDatabase database, SupportSQLiteQuery query, Row<T> row) {
    final Cursor cursor = DBUtil.query(database, query, false, null);
    try {
      final List<T> result = new ArrayList<T>(cursor.getCount());
      while (cursor.moveToNext()) {
        result.add(row.read(cursor));
      }
      return result;
    } finally {
      cursor.close();
    }
  }

  /** The first row's result, or null when the query gives no row. */
  static <T> T readFirst(RoomDatabase database, SupportSQLiteQuery query, Row<T> row) {
    final List<T> all = readAll(database, query, row);
    return all.isEmpty() ? null : all.get(0);
  }

  static <T> Object list(RoomDatabase database, RoomSQLiteQuery query, Row<T> row,
      Continuation<? super List<T>> continuation) {
    final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, cancellationSignal, () -> {
      try {
        return readAll(database, query, row);
      } finally {
        query.release();
      }
    }, continuation);
  }

  static <T> Object first(RoomDatabase database, RoomSQLiteQuery query, Row<T> row,
      Continuation<? super T> continuation) {
    final CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, cancellationSignal, () -> {
      try {
        return readFirst(database, query, row);
      } finally {
        query.release();
      }
    }, continuation);
  }

  /** A blocking read, refused on the main thread as Room refuses it. */
  static <T> List<T> listNow(RoomDatabase database, RoomSQLiteQuery query, Row<T> row) {
    database.assertNotSuspendingTransaction();
    try {
      return readAll(database, query, row);
    } finally {
      query.release();
    }
  }

  static <T> Flow<List<T>> flow(RoomDatabase database, String[] tables, SupportSQLiteQuery query,
      Row<T> row) {
    return CoroutinesRoom.createFlow(database, false, tables, () -> readAll(database, query, row));
  }

  /** Runs an UPDATE or DELETE in its own transaction and gives the statement back. */
  static int executeNow(RoomDatabase database, SharedSQLiteStatement shared, Binding binding) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement statement = shared.acquire();
    binding.bind(statement);
    database.beginTransaction();
    try {
      final int changed = statement.executeUpdateDelete();
      database.setTransactionSuccessful();
      return changed;
    } finally {
      database.endTransaction();
      shared.release(statement);
    }
  }

  static Object execute(RoomDatabase database, SharedSQLiteStatement shared, Binding binding,
      Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, () -> {
      executeNow(database, shared, binding);
      return Unit.INSTANCE;
    }, continuation);
  }
}
