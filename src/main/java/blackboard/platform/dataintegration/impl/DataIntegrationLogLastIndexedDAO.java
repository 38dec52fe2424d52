/*
 * Loads the single last-indexed log marker row through the generic DAO support, using a select
 * with alias "dill" over the class's mapping and no filter.
 */
package blackboard.platform.dataintegration.impl;

import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.dataintegration.DataIntegrationLogLastIndexed;

public class DataIntegrationLogLastIndexedDAO extends SimpleDAO<DataIntegrationLogLastIndexed>
{
  /**
   * Default constructor
   */
  public DataIntegrationLogLastIndexedDAO()
  {
    super(DataIntegrationLogLastIndexed.class);
  }

  public DataIntegrationLogLastIndexed loadLastIndexedPk1() throws Exception {
    SimpleSelectQuery query = new SimpleSelectQuery(this.getDAOSupport().getMap(), "dill");
    // The manager turns a KeyNotFoundException thrown from this call into a null result.
    DataIntegrationLogLastIndexed logLastIndexed = (DataIntegrationLogLastIndexed) this.getDAOSupport().load(query);
    return logLastIndexed;
  }
}
