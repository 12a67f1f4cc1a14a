/*
 * Reads and writes the publications_contributors table, whose rows link a publication id to a
 * contributor id with an optional role, and reads the contributors linked to a publication in
 * three forms. getContributorNames suspends, getContributorsForPublication and insertAssociation
 * block the calling thread, and observeContributorsForPublication returns a Flow that reruns the
 * same query whenever either of its two tables changes. All of them share one RoomDatabase and one
 * DateConverter, and each read turns cursor rows into objects with nulls kept as nulls.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.data.database.DateConverter;
import com.lanredor.android.data.database.bean.MContributor;
import com.lanredor.android.data.database.bean.MPublicationContributor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public final class PublicationContributorDaoImpl implements PublicationContributorDao {
  private final RoomDatabase database;

  /**
   * Holds the compiled insert; insertAssociation is the only caller and binds one entity per
   * execution.
   */
  private final EntityInsertionAdapter<MPublicationContributor> insertionAdapter;

  private final DateConverter converter = new DateConverter();

  public PublicationContributorDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<MPublicationContributor>(database) {
      @Override
      public String createQuery() {
        // An id of 0 is bound as NULL through nullif, so it is never stored as a literal 0; with
        // OR REPLACE, a row colliding on a unique key replaces the existing row rather than
        // raising a constraint error.
        return "INSERT OR REPLACE INTO `publications_contributors` (`id`,`created`,`updated`,`publication_id`,`contributor_id`,`role`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MPublicationContributor entity) {
        // Placeholders run 1 id, 2 created, 3 updated, 4 publication_id, 5 contributor_id, 6 role,
        // matching the column list above.
        statement.bindLong(1, entity.getId());
        final Long _tmp = converter.toTimestamp(entity.getCreated());
        // Null timestamps must be bound with bindNull; handing null to bindLong would fail on
        // unboxing.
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
        statement.bindLong(5, entity.getContributor_id());
        // Role is optional text: null becomes SQL NULL, any other value is bound as a string.
        if (entity.getRole() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRole());
        }
      }
    };
  }

  @Override
  public Object getContributorNames(final int bookId, final Continuation<? super List<String>> continuation) {
    // Selects only the name column, so column 0 is read directly; with no ORDER BY the order of
    // names is whatever SQLite returns, and each contributor appears once even if linked twice.
    final String _sql = "SELECT name FROM contributors WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = (?))";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    // The signal lets cancellation of the calling coroutine abort the query; false runs it without
    // a transaction.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, _cancellationSignal);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // A NULL name adds null to the list rather than being skipped, so the list length
            // equals the number of matching contributors, e.g. three linked contributors with one
            // unnamed give three entries, one null.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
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
  public List<MContributor> getContributorsForPublication(final int bookId) {
    // Same query as the Flow version below but run once, synchronously, with no cancellation
    // signal.
    final String _sql = "SELECT * FROM contributors WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = (?))";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    // This blocking read throws if called from a coroutine inheriting a suspending transaction not
    // held by this thread.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Each column is looked up by name; a missing one throws before any row is mapped.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
      final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfNameSort = CursorUtil.getColumnIndexOrThrow(_cursor, "name_sort");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      // Starts at the cursor's row count; an unlinked publication yields an empty list.
      final List<MContributor> _result = new ArrayList<MContributor>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MContributor _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final Date _tmpCreated;
        final Long _tmp;
        // A NULL timestamp is passed to the converter as null instead of being read with getLong.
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
        // Arguments are in constructor order: id, created, updated, identifier, name, name_sort,
        // source.
        _item = new MContributor(_tmpId,_tmpCreated,_tmpUpdated,_tmpIdentifier,_tmpName,_tmpNameSort,_tmpSource);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAssociation(final MPublicationContributor association) {
    // Blocking insert of one link; if the insert throws, setTransactionSuccessful is skipped and
    // the transaction rolls back.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(association);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flow<List<MContributor>> observeContributorsForPublication(final int bookId) {
    // The query is bound once here and reused for every emission, so all emissions use the same
    // bookId.
    final String _sql = "SELECT * FROM contributors WHERE id IN (SELECT contributor_id FROM publications_contributors WHERE publication_id = (?))";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, bookId);
    // false means no transaction; the table array lists the tables whose changes make the Flow
    // rerun call, so edits to contributors or to the links both trigger a fresh list, while other
    // tables do not.
    return CoroutinesRoom.createFlow(database, false, new String[]{"contributors","publications_contributors"}, new Callable<List<MContributor>>() {
      // The query is reused for every emission, so it is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<MContributor> call() throws Exception {
        // Runs on each emission, first when the Flow is collected, not when this method returns.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "identifier");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfNameSort = CursorUtil.getColumnIndexOrThrow(_cursor, "name_sort");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final List<MContributor> _result = new ArrayList<MContributor>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final MContributor _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Date _tmpCreated;
            final Long _tmp;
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
            _item = new MContributor(_tmpId,_tmpCreated,_tmpUpdated,_tmpIdentifier,_tmpName,_tmpNameSort,_tmpSource);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  /**
   * No outside converter classes are required; this instance makes its own DateConverter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
