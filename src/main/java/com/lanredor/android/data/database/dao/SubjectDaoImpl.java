/*
 * Hand-written Room access to the subjects table, running the same SQL that SubjectDao declares.
 * Entity writes share bindColumns and reads share read, so the column order of the INSERT and
 * UPDATE texts and the names read back must agree. deleteById and updateName reuse two
 * SharedSQLiteStatement instances and bind them inside the lambdas they pass to Queries.execute.
 * The bookshelf query maps its rows with CollectionDaoImpl's reader instead of read.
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
import com.lanredor.android.data.database.bean.MSubject;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the subjects table, and the subjects as the bookshelf's categories.
 */
public final class SubjectDaoImpl implements SubjectDao {
  private final RoomDatabase database;

  private final DateConverter dateConverter = new DateConverter();

  private final EntityInsertionAdapter<MSubject> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<MSubject> updateAdapter;

  /**
   * SharedSQLiteStatement lets Room reuse one compiled DELETE across calls instead of compiling it
   * each time; the id is bound again on each use.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement updateNameStatement;

  public SubjectDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<MSubject>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE removes any row that conflicts on a key or unique column before inserting.
        // nullif turns an id of 0 into NULL, so a new subject is written without an explicit key.
        return "INSERT OR REPLACE INTO `subjects` (`id`,`created`,`updated`,`identifier`,`name`,`name_sort`,`source`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MSubject entity) {
        bindColumns(statement, entity);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<MSubject>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `subjects` SET `id` = ?,`created` = ?,`updated` = ?,`identifier` = ?,`name` = ?,`name_sort` = ?,`source` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MSubject entity) {
        bindColumns(statement, entity);
        // Position 8 is the WHERE id. The same id also fills position 1, so the row's key does not
        // change.
        statement.bindLong(8, entity.getId());
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM subjects WHERE id = ?";
      }
    };
    this.updateNameStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE subjects SET name = ? WHERE id = ?";
      }
    };
  }

  /**
   * Positions 1 to 7 follow the column lists of both adapters. name and name_sort are bound with
   * bindString, and the other columns go through Columns.bind, including the converted dates.
   */
  private void bindColumns(SupportSQLiteStatement statement, MSubject entity) {
    statement.bindLong(1, entity.getId());
    Columns.bind(statement, 2, dateConverter.toTimestamp(entity.getCreated()));
    Columns.bind(statement, 3, dateConverter.toTimestamp(entity.getUpdated()));
    Columns.bind(statement, 4, entity.getIdentifier());
    statement.bindString(5, entity.getName());
    statement.bindString(6, entity.getName_sort());
    Columns.bind(statement, 7, entity.getSource());
  }

  private MSubject read(Cursor cursor) {
    return new MSubject(
        Columns.getInt(cursor, "id"),
        dateConverter.toDate(Columns.getLong(cursor, "created")),
        dateConverter.toDate(Columns.getLong(cursor, "updated")),
        Columns.getString(cursor, "identifier"),
        Columns.getString(cursor, "name"),
        Columns.getString(cursor, "name_sort"),
        Columns.getString(cursor, "source"));
  }

  @Override
  public Flow<List<BookshelfItemModel>> observeBookshelfItems() {
    // Two tables are named because the count subquery reads publications_subjects, so the list is
    // tied to changes in either table. For example, a subject with three matching
    // publications_subjects rows gets publicationCount 3, and one with none gets 0.
    return Queries.flow(database, new String[]{"publications_subjects", "subjects"}, Queries.acquire("SELECT 'category' AS type, subjects.id,subjects.name,(SELECT COUNT(*) FROM publications_subjects WHERE publications_subjects.subject_id = subjects.id) AS publicationCount FROM subjects ORDER BY subjects.name_sort ASC"), CollectionDaoImpl::readBookshelfItem);
  }

  @Override
  public Object insert(final MSubject subject, final Continuation<? super Long> continuation) {
    return Queries.insert(database, insertionAdapter, subject, continuation);
  }

  @Override
  public Object updateSubject(final MSubject subject, final Continuation<? super Unit> continuation) {
    return Queries.write(database, () -> updateAdapter.handle(subject), continuation);
  }

  @Override
  public Object getByName(final String name, final Continuation<? super MSubject> continuation) {
    return Queries.first(database, Queries.acquire("SELECT * FROM subjects WHERE name = ? LIMIT 1", name), this::read, continuation);
  }

  @Override
  public Object getSubjectByIdentifier(final String identifier, final Continuation<? super MSubject> continuation) {
    // Unlike getByName, this SQL has no LIMIT.
    return Queries.first(database, Queries.acquire("SELECT * FROM subjects WHERE identifier = ?", identifier), this::read, continuation);
  }

  @Override
  public Object deleteById(final long id, final Continuation<? super Unit> continuation) {
    // Deletes only from subjects; this statement does not touch publications_subjects.
    return Queries.execute(database, deleteByIdStatement, statement -> statement.bindLong(1, id), continuation);
  }

  @Override
  public Object updateName(final int id, final String name, final Continuation<? super Unit> continuation) {
    // Binding follows the SQL: name is position 1 in the SET and id is position 2 in the WHERE.
    // name_sort is left unchanged, so the subject keeps its old place in name_sort order.
    return Queries.execute(database, updateNameStatement, statement -> {
      statement.bindString(1, name);
      statement.bindLong(2, id);
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<MSubject>> continuation) {
    // Reads every subject, sorted by name_sort ascending, and maps each row through read.
    return Queries.list(database, Queries.acquire("SELECT * FROM subjects ORDER BY name_sort ASC"), this::read, continuation);
  }

  /**
   * This DAO needs no extra type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
