package blackboard.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.LiteralDbMapping;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Inserts a given object into the database.
 */
public class InsertQuery extends AbstractInsertQuery {

  // --- protected members ---

  protected Object _obj = null;

  // --- public methods ---

  public InsertQuery(DbObjectMap map, Object obj) {
    super(map);
    _obj = obj;
  }

  protected Object getObjectToInsert() {
    return _obj;
  }

  @Override
  protected Statement prepareStatement(Connection con, StringBuffer columns, StringBuffer values)
      throws SQLException, PersistenceException {
    String template = "INSERT INTO %s ( %s ) VALUES ( %s )";

    // Stays empty unless Oracle must generate the id from a sequence.
    String[] generatedKeyColumns = EMPTY_COLUMN_LIST;

    DbMapping idMapping = getDbObjectMap().getMapping("id");

    Id id = (Id) getDbObjectMap().getTargetValue(_obj, "id");

    // A valid id is inserted as an ordinary column; otherwise Oracle draws it from the table's
    // "_seq" sequence and other databases leave it to the database. PostgreSQL hands back only
    // the generated columns it is asked for, so it is asked for the id columns.
    if (getContainer().isValidId(id)) {
      addColumns(columns, values, idMapping);
    } else {
      if (getBbDatabase().isOracle()) {
        addSequenceColumns(columns, values, idMapping, getDbObjectMap().getTableName() + "_seq");
        generatedKeyColumns = idMapping.getColumns();
      } else if (!getBbDatabase().isSqlServer()) {
        generatedKeyColumns = idMapping.getColumns();
      }
    }

    // A row whose every value comes from the database (e.g. sessions) is inserted with its defaults.
    String sql = columns.length() == 0 ? "INSERT INTO " + getDbObjectMap().getTableName() + " DEFAULT VALUES"
                                       : String.format(template, getDbObjectMap().getTableName(), columns, values);

    PreparedStatement stmt;
    // On Oracle, generated keys are asked for only when a sequence column was added.
    if (getBbDatabase().isOracle() && (generatedKeyColumns == null || generatedKeyColumns.length == 0)) {
      stmt = con.prepareStatement(sql);
    } else {
      stmt = con.prepareStatement(sql, generatedKeyColumns);
    }

    /*
     * Now marshall the attribute values
     */
    int nStartPos = 1;
    List<DbMapping> mappings = getDbObjectMap().getMappingList();

    // Values are bound in mapping order, skipping the id, literal mappings and non-input mappings;
    // this must match the column order built earlier.
    for (DbMapping mapping : mappings) {
      if (!mapping.equals(idMapping) && !(mapping instanceof LiteralDbMapping)
          && mapping.getInsertUse() == DbMapping.Use.INPUT) {
        nStartPos += mapping.marshall(getContainer(), stmt, nStartPos, getDbObjectMap().getTargetValue(_obj,
            mapping.getName()));
      }
    }

    // The id, when valid, is bound last, after every other value.
    if (getContainer().isValidId(id)) {
      nStartPos += idMapping
          .marshall(getContainer(), stmt, nStartPos, getDbObjectMap().getTargetValue(_obj, idMapping.getName()));
    }

    return stmt;
  }

  @Override
  protected void doExecute(Connection con) throws SQLException, PersistenceException {

    super.doExecute(con);

    Id id = (Id) getDbObjectMap().getTargetValue(_obj, "id");

    // Only an object without a valid id reads its generated key back; if no key row is returned
    // the id is left unchanged.
    if (!getContainer().isValidId(id)) {
      // The object had no valid id, so read back the generated key
      // and store it on the object.
      ResultSet rs = getStatement().getGeneratedKeys();

      if (rs != null && rs.next()) {
        DbIdMapping mapping = (DbIdMapping) getDbObjectMap().getMapping("id");
        id = Bb5Util.unmarshallId(rs, 1, mapping.getDataType(), _container);
        getDbObjectMap().setTargetValue(_obj, "id", id);
      }
    }
  }

}
