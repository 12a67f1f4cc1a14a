/*
 * Reads and writes the publications_subjects table, whose rows link a publication id to a subject
 * id, and loads the subjects linked to one publication sorted by name. The constructor prepares
 * one insert adapter and three reusable delete statements on the shared RoomDatabase; insertAll,
 * deleteByBookId, getSubjectsForBook and replaceForSubject suspend, while deleteBySubject and
 * deleteBySubjectAndBook block the calling thread. Every write opens its own transaction or runs
 * under withTransaction, so an error rolls the write back.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.data.database.DateConverter;
import com.lanredor.android.data.database.bean.MPublicationSubject;
import com.lanredor.android.data.database.bean.MSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class PublicationSubjectDaoImpl implements PublicationSubjectDao {
  private final RoomDatabase database;

  /**
   * Binds one MPublicationSubject per execution; insertAll reuses the compiled statement for each
   * list element.
   */
  private final EntityInsertionAdapter<MPublicationSubject> insertionAdapter;

  private final DateConverter converter = new DateConverter();

  /**
   * Each shared delete statement here and in the next two fields is compiled when first acquired
   * and has to be released after use so it can be handed out again.
   */
  private final SharedSQLiteStatement deleteBySubjectStatement;

  private final SharedSQLiteStatement deleteBySubjectAndBookStatement;

  private final SharedSQLiteStatement deleteByBookStatement;

  public PublicationSubjectDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<MPublicationSubject>(database) {
      @Override
      public String createQuery() {
        // Five placeholders, one per column; nullif makes an id of 0 bind as NULL rather than a
        // stored 0, and OR REPLACE swaps out an existing row that collides on a unique key.
        return "INSERT OR REPLACE INTO `publications_subjects` (`id`,`created`,`updated`,`publication_id`,`subject_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MPublicationSubject entity) {
        statement.bindLong(1, entity.getId());
        // Dates become nullable Long timestamps; null is bound with bindNull because bindLong
        // takes a primitive and unboxing null throws.
        final Long _tmp = converter.toTimestamp(entity.getCreated());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        final Long _tmp_1 = converter.toTimestamp(entity.getUpdated());
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindLong(3, _tmp_1);
        }
        statement.bindLong(4, entity.getPublication_id());
        // Placeholders 4 and 5 carry publication_id and subject_id; the insert writes no column
        // beyond the link and its timestamps.
        statement.bindLong(5, entity.getSubject_id());
      }
    };
    this.deleteBySubjectStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM publications_subjects WHERE subject_id = (?)";
        return _query;
      }
    };
    this.deleteBySubjectAndBookStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM publications_subjects WHERE subject_id = (?) AND publication_id = (?)";
        return _query;
      }
    };
    this.deleteByBookStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM publications_subjects WHERE publication_id = (?)";
        return _query;
      }
    };
  }

  @Override
  public Object insertAll(final List<MPublicationSubject> associations,
      final Continuation<? super Unit> continuation) {
    // true runs the callable on Room's transaction dispatcher; the explicit transaction means a
    // failure on any element, e.g. the fourth of ten, rolls back the three already written.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertionAdapter.insert(associations);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteByBookId(final int bookId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is bound before the transaction begins and released in finally after
        // endTransaction, so it returns to the shared slot even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteByBookStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, bookId);
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteByBookStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getSubjectsForBook(final int bookId, final Continuation<? super List<MSubject>> continuation) {
    // IN yields each linked subject once even if a pair is repeated in the link table; rows are
    // sorted by name ascending.
    final String _sql = "SELECT * FROM subjects WHERE id IN (SELECT subject_id FROM publications_subjects WHERE publication_id = (?)) ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    // Cancelling the calling coroutine fires this signal and aborts the query; false keeps the
    // read outside a transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<MSubject>>() {
      @Override
      public List<MSubject> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, _cancellationSignal);
        try {
          // Name lookups happen once per query and throw on a missing column before any row is
          // read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameSort = CursorUtil.getColumnIndexOrThrow(_cursor, "name_sort");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          // Sized from the row count; a book with no subjects gives an empty list.
          final List<MSubject> _result = new ArrayList<MSubject>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MSubject _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpCreated;
            final Long _tmp;
            // NULL dates reach the converter as null rather than being read with getLong.
            if (_cursor.isNull(_cursorIndexOfCreated)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfCreated);
            }
            _tmpCreated = converter.toDate(_tmp);
            final Date _tmpUpdated;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfUpdated);
            }
            _tmpUpdated = converter.toDate(_tmp_1);
            final String _tmpIdentifier;
            if (_cursor.isNull(_cursorIndexOfIdentifier)) {
              _tmpIdentifier = null;
            } else {
              _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
            }
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final String _tmpNameSort;
            if (_cursor.isNull(_cursorIndexOfNameSort)) {
              _tmpNameSort = null;
            } else {
              _tmpNameSort = _cursor.getString(_cursorIndexOfNameSort);
            }
            final String _tmpSource;
            if (_cursor.isNull(_cursorIndexOfSource)) {
              _tmpSource = null;
            } else {
              _tmpSource = _cursor.getString(_cursorIndexOfSource);
            }
            // Constructor arguments follow MSubject's order: id, created, updated, identifier,
            // name, name_sort, source.
            _item = new MSubject(_tmpId,_tmpCreated,_tmpUpdated,_tmpIdentifier,_tmpName,_tmpNameSort,_tmpSource);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public void deleteBySubject(final int subjectId) {
    // Blocking delete of every link to one subject across all books; this check throws if called
    // from a coroutine inheriting a suspending transaction this thread does not hold.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteBySubjectStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, subjectId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteBySubjectStatement.release(_stmt);
    }
  }

  @Override
  public Object replaceForSubject(final int bookId,
      final List<MPublicationSubject> associations, final Continuation<? super Unit> continuation) {
    // Runs the interface's default implementation inside a single transaction.
    return RoomDatabaseKt.withTransaction(database, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> __cont) {
        // Passing this lets the default body call back into this DAO, so any DAO calls it makes
        // join the surrounding transaction and roll back together if one throws.
        return PublicationSubjectDao.DefaultImpls.replaceForSubjectAssociations(PublicationSubjectDaoImpl.this, bookId, associations, __cont);
      }
    }, continuation);
  }

  @Override
  public void deleteBySubjectAndBook(final int subjectId, final int bookId) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteBySubjectAndBookStatement.acquire();
    int _argIndex = 1;
    // Subject binds to placeholder 1 and book to 2, in WHERE-clause order; no matching row simply
    // deletes nothing.
    _stmt.bindLong(_argIndex, subjectId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, bookId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteBySubjectAndBookStatement.release(_stmt);
    }
  }

  /**
   * Needs no converter class from outside; this instance builds its own DateConverter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
