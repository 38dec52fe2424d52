package blackboard.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.query.DbMappingQuerySupport;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Deletes the objects associated with the given DbObjectMap
 * that match the query's criteria.
 */
public class DeleteQuery extends ModificationQuery
{
  // --- private members ---
  private DbObjectMap _map = null;
  private DbMappingQuerySupport _querySupport = new DbMappingQuerySupport(this);

  // --- public methods ---

  public DeleteQuery(DbObjectMap map) {
    _map = map;
    _querySupport.getDbMappingQueryContext().registerMap(null, _map);
  }

  /**
   * this constructor assumes that the id is a unique Id, sometimes we have
   * a DeleteQuery that use a different key
   */
  public DeleteQuery(DbObjectMap map, Id id) {
    this(map, "id", id);
  }

  public DeleteQuery(DbObjectMap map, String attribute, Id id) {
    this(map);
    getCriteria().add(getCriteria().equal(attribute, id));
  }

  public Criteria getCriteria() {
    return _querySupport.getCriteria();
  }

  @Override
  public Statement prepareStatement(Connection con) throws SQLException {
    StringBuffer buf = new StringBuffer("DELETE FROM ");
    buf.append(_map.getTableName());

    return _querySupport.prepareStatement(buf.toString(), con);
  }
}
