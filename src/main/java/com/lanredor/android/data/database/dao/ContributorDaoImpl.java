/*
 * Maps MContributor rows of the contributors table and serves the contributors as the bookshelf's
 * author entries. The constructor builds each insert, delete and bulk-delete statement once, and
 * each call reuses it. Queries runs every write in its own transaction. Blocking methods run on
 * the calling thread, and deleteUnusedContributors suspends. getContributorShelfItems gives a Flow
 * that queries again whenever contributors or publications_contributors change.
 */
package com.lanredor.android.data.database.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lanredor.android.bean.BookshelfItemModel;
import com.lanredor.android.data.database.DateConverter;
import com.lanredor.android.data.database.bean.MContributor;

import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Room data access for the contributors table, and the contributors as the bookshelf's authors.
 */
public final class ContributorDaoImpl implements ContributorDao {
  private final RoomDatabase database;

  private final DateConverter dateConverter = new DateConverter();

  private final EntityInsertionAdapter<MContributor> insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<MContributor> deletionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  private final SharedSQLiteStatement deleteUnusedStatement;

  public ContributorDaoImpl(RoomDatabase database) {
    this.database = database;
    // IGNORE: a contributor whose identifier is already stored is not inserted, and the insert
    // gives -1.
    this.insertionAdapter = new EntityInsertionAdapter<MContributor>(database) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity with id 0 gets a fresh rowid from
        // SQLite, while any other id is stored as given.
        return "INSERT OR IGNORE INTO `contributors` (`id`,`created`,`updated`,`identifier`,`name`,`name_sort`,`source`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MContributor entity) {
        statement.bindLong(1, entity.getId());
        Columns.bind(statement, 2, dateConverter.toTimestamp(entity.getCreated()));
        Columns.bind(statement, 3, dateConverter.toTimestamp(entity.getUpdated()));
        Columns.bind(statement, 4, entity.getIdentifier());
        // name and name_sort go through bindString directly rather than Columns.bind, so neither
        // may be null.
        statement.bindString(5, entity.getName());
        statement.bindString(6, entity.getName_sort());
        Columns.bind(statement, 7, entity.getSource());
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<MContributor>(database) {
      @Override
      public String createQuery() {
        // Matches on id alone; the entity's other fields play no part in the delete.
        return "DELETE FROM `contributors` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MContributor entity) {
        statement.bindLong(1, entity.getId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM contributors";
      }
    };
    this.deleteUnusedStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // A contributor counts as unused when no publications_contributors row points at its id;
        // the correlated count is evaluated for each contributor row.
        return "DELETE FROM contributors WHERE (SELECT COUNT(*) FROM publications_contributors WHERE publications_contributors.contributor_id = contributors.id) = 0";
      }
    };
  }

  @Override
  public Long findIdByName(final String name) {
    // LIMIT 1 with no ORDER BY: when several contributors share the name, which id comes back is
    // not fixed; no match gives null.
    final List<Long> found = Queries.listNow(database, Queries.acquire("SELECT id FROM contributors WHERE name = ? LIMIT 1", name), cursor -> cursor.getLong(0));
    return found.isEmpty() ? null : found.get(0);
  }

  @Override
  public long insertContributor(final MContributor contributor) {
    return Queries.insertNow(database, insertionAdapter, contributor);
  }

  @Override
  public void deleteAllContributors() {
    // The statement has no parameters, so the binding does nothing.
    Queries.executeNow(database, deleteAllStatement, statement -> { });
  }

  @Override
  public Flow<List<BookshelfItemModel>> getContributorShelfItems() {
    // Each row holds the literal type 'author', the id, the name and a publicationCount taken from
    // the link table, sorted by name_sort. Both tables are observed, so the counts refresh when
    // links change.
    return Queries.flow(database, new String[]{"publications_contributors", "contributors"}, Queries.acquire("SELECT 'author' as type, contributors.id,contributors.name,(SELECT COUNT(*) FROM publications_contributors WHERE publications_contributors.contributor_id = contributors.id) AS publicationCount FROM contributors ORDER BY contributors.name_sort ASC"), CollectionDaoImpl::readBookshelfItem);
  }

  @Override
  public Object deleteUnusedContributors(final Continuation<? super Unit> continuation) {
    // Suspending form of the bulk delete; a contributor still linked to any publication is kept.
    return Queries.execute(database, deleteUnusedStatement, statement -> { }, continuation);
  }

  @Override
  public void deleteContributor(final MContributor contributor) {
    // Blocking delete in its own transaction; deleting a row that is not there changes nothing.
    Queries.writeNow(database, () -> deletionAdapter.handle(contributor));
  }

  /**
   * This DAO needs no extra type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
