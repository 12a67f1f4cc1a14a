/*
 * Reads and writes the publications_collections table, whose rows link a publication id to a
 * collection id with an optional position, and loads the collections linked to one publication.
 * The constructor builds one insert adapter and three reusable delete statements on the shared
 * RoomDatabase, and every method goes through them or through a pooled query. Suspending methods
 * hand their work to CoroutinesRoom or withTransaction and return that call's result as the
 * continuation-passing value, while deleteAssociation and deleteByCollectionId block the calling
 * thread. Each write runs inside a transaction, so a thrown error rolls the write back.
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
import com.lanredor.android.data.database.bean.MCollection;
import com.lanredor.android.data.database.bean.MPublicationCollection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;

public final class PublicationCollectionDaoImpl implements PublicationCollectionDao {
  private final RoomDatabase database;

  /**
   * Binds one MPublicationCollection per execution of the insert below; a list insert reuses the
   * same compiled statement for every element.
   */
  private final EntityInsertionAdapter<MPublicationCollection> insertionAdapter;

  private final DateConverter converter = new DateConverter();

  /**
   * This and the next two delete statements are compiled on first acquire and must be handed back
   * with release after each use so later calls can reuse them.
   */
  private final SharedSQLiteStatement deleteByCollectionStatement;

  private final SharedSQLiteStatement deleteByCollectionAndBookStatement;

  private final SharedSQLiteStatement deleteByBookStatement;

  public PublicationCollectionDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<MPublicationCollection>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new link with id 0 never stores 0 as its
        // key, while any other id is written as given; OR REPLACE lets a row that clashes on a
        // unique key replace the old one instead of failing.
        return "INSERT OR REPLACE INTO `publications_collections` (`id`,`created`,`updated`,`publication_id`,`collection_id`,`position`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MPublicationCollection entity) {
        // Placeholder indexes follow the column list: 1 id, 2 created, 3 updated, 4
        // publication_id, 5 collection_id, 6 position.
        statement.bindLong(1, entity.getId());
        final Long _tmp = converter.toTimestamp(entity.getCreated());
        // A null timestamp from the converter is bound as SQL NULL, since passing it to bindLong
        // would unbox null and throw NullPointerException.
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
        statement.bindLong(5, entity.getCollection_id());
        if (entity.getPosition() == null) {
          statement.bindNull(6);
        } else {
          statement.bindDouble(6, entity.getPosition());
        }
      }
    };
    this.deleteByCollectionStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM publications_collections WHERE collection_id = (?)";
        return _query;
      }
    };
    this.deleteByCollectionAndBookStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM publications_collections WHERE collection_id = (?) AND publication_id = (?)";
        return _query;
      }
    };
    this.deleteByBookStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM publications_collections WHERE publication_id = (?)";
        return _query;
      }
    };
  }

  @Override
  public Object insertAssociations(final List<MPublicationCollection> associations,
      final Continuation<? super Unit> continuation) {
    // true runs the callable as a write on Room's transaction dispatcher; the explicit transaction
    // makes the list all-or-nothing, e.g. if the third of five rows fails,
    // setTransactionSuccessful is skipped and endTransaction rolls back the first two.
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
  public Object deleteByPublicationId(final int publicationId, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The finally block ends the transaction first and then releases the shared statement, so
        // the statement goes back even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteByBookStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, publicationId);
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
  public void deleteAssociation(final int collectionId, final int bookId) {
    // This is a blocking method, and this check throws if it is called from a coroutine inheriting
    // a suspending transaction that this thread's connection does not hold.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByCollectionAndBookStatement.acquire();
    int _argIndex = 1;
    // Argument 1 is the collection and 2 the book, in the order of the WHERE clause; swapping them
    // would match a different pair or nothing.
    _stmt.bindLong(_argIndex, collectionId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, bookId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByCollectionAndBookStatement.release(_stmt);
    }
  }

  @Override
  public void deleteByCollectionId(final int collectionId) {
    // Removes every link to the collection whatever the publication; no matching row is not an
    // error, the delete simply affects 0 rows.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteByCollectionStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, collectionId);
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteByCollectionStatement.release(_stmt);
    }
  }

  @Override
  public Object insertCollectionAssociations(final int publicationId,
      final List<MPublicationCollection> associations, final Continuation<? super Unit> continuation) {
    // Runs the interface's default implementation inside a single transaction.
    return RoomDatabaseKt.withTransaction(database, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> __cont) {
        // Passing this lets the default body call back into this DAO, so those calls join the
        // surrounding transaction and roll back together if one throws.
        return PublicationCollectionDao.DefaultImpls.insertCollectionAssociations(PublicationCollectionDaoImpl.this, publicationId, associations, __cont);
      }
    }, continuation);
  }

  @Override
  public Object getCollectionsForPublication(final int publicationId,
      final Continuation<? super List<MCollection>> continuation) {
    // IN returns each linked collection once even if the link table repeats a pair, e.g. two rows
    // (publication 7, collection 3) still yield collection 3 a single time; rows come back ordered
    // by name ascending.
    final String _sql = "SELECT * FROM collections c WHERE id IN (SELECT pc.collection_id FROM publications_collections AS pc WHERE pc.publication_id = (?)) ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, publicationId);
    // Cancelling the calling coroutine triggers this signal, which aborts the running query; false
    // below means the read runs without a transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<MCollection>>() {
      @Override
      public List<MCollection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, _cancellationSignal);
        try {
          // Columns are resolved by name once per query; a missing column throws here, before any
          // row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameSort = CursorUtil.getColumnIndexOrThrow(_cursor, "name_sort");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          // Sized to the row count; no match gives an empty list, never null.
          final List<MCollection> _result = new ArrayList<MCollection>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MCollection _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpCreated;
            final Long _tmp;
            // A NULL column is never read through getLong; null goes to the converter as is.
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
            // Argument order matches the MCollection constructor: id, created, updated,
            // identifier, name, name_sort, source.
            _item = new MCollection(_tmpId,_tmpCreated,_tmpUpdated,_tmpIdentifier,_tmpName,_tmpNameSort,_tmpSource);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The finally returns the pooled query even when mapping a row throws.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Lists no converter classes to supply from outside; DateConverter is created by this instance
   * itself.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
