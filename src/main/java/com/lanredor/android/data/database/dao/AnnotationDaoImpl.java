/*
 * Implements AnnotationDao by hand on Room's runtime classes. Writes go through one insertion
 * adapter and three shared statements built in the constructor. Reads pass a cursor to read(),
 * which rebuilds an Annotation column by column. Each suspend method hands its statement or query,
 * with the continuation, to the Queries helpers. The converter fields turn dates, kinds, colours
 * and JSON columns into stored values and back, in the same way for writes and reads.
 */
package com.lanredor.android.data.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.data.database.DateConverter;
import com.lanredor.android.data.database.bean.Annotation;
import com.lanredor.android.data.database.bean.LocatorEntityConverter;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the annotations table: highlights, underlines and notes, each with the
 * locator of its passage.
 */
public final class AnnotationDaoImpl implements AnnotationDao {
  private final RoomDatabase database;

  /**
   * The converters are created once per DAO and shared by the insertion adapter, the update
   * lambdas and read().
   */
  private final DateConverter dateConverter = new DateConverter();

  private final LocatorEntityConverter locatorConverter = new LocatorEntityConverter();

  private final Annotation.Converter annotationConverter = new Annotation.Converter();

  private final EntityInsertionAdapter<Annotation> insertionAdapter;

  /**
   * A SharedSQLiteStatement compiles its query once and reuses it across calls, so each method
   * sets all of its bindings anew.
   */
  private final SharedSQLiteStatement updateColorAndKindStatement;

  private final SharedSQLiteStatement updateNoteStatement;

  private final SharedSQLiteStatement deleteByIdStatement;

  public AnnotationDaoImpl(RoomDatabase database) {
    this.database = database;
    // An id of 0 is stored as NULL, so SQLite gives the row a new id; any other id replaces its row.
    this.insertionAdapter = new EntityInsertionAdapter<Annotation>(database) {
      @Override
      public String createQuery() {
        // Column order here must match the bind indices below, 1 to 18. REPLACE deletes any row
        // with the same id before inserting, so every column, created included, is rewritten from
        // the entity and must carry the stored value to be kept.
        return "INSERT OR REPLACE INTO `annotations` (`id`,`created`,`updated`,`kind`,`title`,`note`,`color`,`publication_id`,`href`,`type`,`total_progression`,`progression`,`fragment`,`position`,`extra_locations`,`selection`,`selection_before`,`selection_after`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Annotation entity) {
        statement.bindLong(1, entity.getId());
        Columns.bind(statement, 2, dateConverter.toTimestamp(entity.getCreated()));
        Columns.bind(statement, 3, dateConverter.toTimestamp(entity.getUpdated()));
        // Non-null properties use the typed bind calls directly, and nullable ones go through
        // Columns.bind; every column here follows that pattern.
        statement.bindString(4, annotationConverter.fromKind(entity.getKind()));
        Columns.bind(statement, 5, entity.getTitle());
        Columns.bind(statement, 6, entity.getNote());
        Columns.bind(statement, 7, annotationConverter.fromColor(entity.getColor()));
        statement.bindLong(8, entity.getPublicationId());
        statement.bindString(9, entity.getHref());
        statement.bindString(10, entity.getType());
        statement.bindDouble(11, entity.getTotalProgression());
        statement.bindDouble(12, entity.getProgression());
        Columns.bind(statement, 13, entity.getFragment());
        Columns.bind(statement, 14, entity.getPosition());
        statement.bindString(15, locatorConverter.fromExtraLocations(entity.getExtraLocations()));
        // The locator's text is kept in the three selection columns.
        Columns.bind(statement, 16, entity.getLocatorText().getHighlight());
        Columns.bind(statement, 17, entity.getLocatorText().getBefore());
        Columns.bind(statement, 18, entity.getLocatorText().getAfter());
      }
    };
    this.updateColorAndKindStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE annotations SET color = ?, kind = ? WHERE id = ?";
      }
    };
    this.updateNoteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "UPDATE annotations SET note = ? WHERE id = ?";
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM annotations WHERE id = ?";
      }
    };
  }

  /**
   * Arguments follow the order of Annotation's primary constructor, not the table, so a new column
   * must be added here at its constructor place. A null or unknown kind reads as HIGHLIGHT, an
   * unknown colour as null, and a null extra_locations as an empty object.
   */
  private Annotation read(Cursor cursor) {
    return new Annotation(
        Columns.getInt(cursor, "id"),
        dateConverter.toDate(Columns.getLong(cursor, "created")),
        dateConverter.toDate(Columns.getLong(cursor, "updated")),
        annotationConverter.toKind(Columns.getString(cursor, "kind")),
        Columns.getString(cursor, "title"),
        Columns.getString(cursor, "note"),
        annotationConverter.toColor(Columns.getString(cursor, "color")),
        Columns.getInt(cursor, "publication_id"),
        Columns.getString(cursor, "href"),
        Columns.getString(cursor, "type"),
        Columns.getDouble(cursor, "total_progression"),
        Columns.getDouble(cursor, "progression"),
        Columns.getString(cursor, "fragment"),
        Columns.getInt(cursor, "position"),
        locatorConverter.toExtraLocations(Columns.getString(cursor, "extra_locations")),
        Columns.getString(cursor, "selection"),
        Columns.getString(cursor, "selection_before"),
        Columns.getString(cursor, "selection_after"));
  }

  @Override
  public Object insert(final Annotation annotation, final Continuation<? super Long> continuation) {
    return Queries.insert(database, insertionAdapter, annotation, continuation);
  }

  @Override
  public Object updateColorAndKind(final int id, final Annotation.Kind kind, final Annotation.Color color,
      final Continuation<? super Unit> continuation) {
    // The bindings follow the SET clause: colour first, then kind, then id, not the parameter
    // order. A null colour is bound through Columns.bind, and the annotation is then drawn yellow.
    return Queries.execute(database, updateColorAndKindStatement, statement -> {
      Columns.bind(statement, 1, annotationConverter.fromColor(color));
      statement.bindString(2, annotationConverter.fromKind(kind));
      statement.bindLong(3, id);
    }, continuation);
  }

  @Override
  public Object getAnnotationById(final int id, final Continuation<? super Annotation> continuation) {
    return Queries.first(database, Queries.acquire("SELECT * FROM annotations WHERE id = ?", id), this::read, continuation);
  }

  @Override
  public Object getAnnotationsOfBook(final int bookId, final Continuation<? super List<Annotation>> continuation) {
    // Sorted by total_progression so annotations come in reading order. Annotations with equal
    // progression come in no set order.
    return Queries.list(database, Queries.acquire("SELECT * FROM annotations WHERE publication_id = ? ORDER BY total_progression ASC", bookId), this::read, continuation);
  }

  @Override
  public Object updateNote(final int id, final String note, final Continuation<? super Unit> continuation) {
    // A null note is bound through Columns.bind, so passing null clears the note.
    return Queries.execute(database, updateNoteStatement, statement -> {
      Columns.bind(statement, 1, note);
      statement.bindLong(2, id);
    }, continuation);
  }

  @Override
  public Object deleteById(final int id, final Continuation<? super Unit> continuation) {
    // An id with no row deletes nothing.
    return Queries.execute(database, deleteByIdStatement, statement -> statement.bindLong(1, id), continuation);
  }

  // A raw query names no tables, so the observed table is that of the entity the DAO lists.
  @Override
  public Flow<List<Annotation>> rawQueryFlow(final SupportSQLiteQuery query) {
    // read() asks for each annotations column by name, so the raw query should select them all,
    // for example with SELECT * FROM annotations.
    return Queries.flow(database, new String[]{"annotations"}, query, this::read);
  }

  /**
   * This DAO needs no extra type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
