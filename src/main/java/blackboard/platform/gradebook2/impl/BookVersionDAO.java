/*
 * Reads a database-wide gradebook version number from a single query whose form depends on the
 * database. On Oracle it advances gb_version_seq with nextval. On PostgreSQL it reads the
 * sequence's last_value without advancing it. On any other database it reads @@DBTS. The course id
 * does not enter the query and appears only in the error raised when no row comes back.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.RowVersion;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.UnmarshallSelectQuery;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class BookVersionDAO {
  private static final BookVersionDAO INSTANCE = new BookVersionDAO();

  public static BookVersionDAO get() {
    return INSTANCE;
  }

  public long getBookVersion(Id courseId) {
    UnmarshallSelectQuery query = new UnmarshallSelectQuery() {
      @Override
      protected DbUnmarshaller createUnmarshaller() {
        // No unmarshaller is supplied; processRow turns each row into a RowVersion itself.
        return null;
      }

      @Override
      protected void processRow(ResultSet rst) throws SQLException {
        // Oracle and PostgreSQL yield a numeric column, while the other branch reads a string. Both
        // are wrapped in RowVersion to get a long.
        if (_bbDatabase.isOracle() || "pgsql".equalsIgnoreCase(_bbDatabase.getDatabaseType())) {
          addResult(new RowVersion(DbUtil.getLong(rst, "gb_version")));
        }
        else {
          addResult(new RowVersion(DbUtil.getString(rst, "gb_version")));
        }
      }

      @Override
      protected Statement prepareStatement(Connection con) throws SQLException {
        String sql;
        if (_bbDatabase.isOracle()) {
          sql = "SELECT gb_version_seq.nextval AS gb_version FROM DUAL";
        }
        else if ("pgsql".equalsIgnoreCase(_bbDatabase.getDatabaseType())) {
          sql = "SELECT last_value AS gb_version FROM gb_version_seq";
        }
        else {
          sql = "SELECT @@DBTS AS gb_version";
        }
        return con.prepareStatement(sql);
      }
    };

    try {
      // Checked persistence failures are rethrown unchecked as PersistenceRuntimeException.
      query.run();
    } catch (PersistenceException e) {
      throw new PersistenceRuntimeException(e);
    }

    List<RowVersion> results = query.getResults();

    // An empty result raises a NullPointerException whose message names the course, rather than
    // returning a default.
    if (results.isEmpty()) {
      throw new NullPointerException("no book version for " + courseId);
    }

    // Only the first row's value is used as the version.
    return results.get(0).getValue();
  }

}
