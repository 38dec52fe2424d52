/*
 * Loads the tool placements of basic LTI domain configurations, either every placement of one
 * configuration or the single one with a given handle. BasicLTIDomainConfigDAO uses the first to
 * count placements per configuration.
 */
package blackboard.persist.blti;

import blackboard.data.blti.BasicLTIPlacement;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;

import java.util.List;

/**
 * DAO for the tool placements of basic LTI domain configurations.
 */
public class BasicLTIPlacementDAO extends SimpleDAO<BasicLTIPlacement>
{
  public static BasicLTIPlacementDAO getInstance()
  {
    return new BasicLTIPlacementDAO();
  }

  public BasicLTIPlacementDAO()
  {
    super(BasicLTIPlacement.class);
    getDAOSupport().setPermissionTarget("BasicLTIPlacement");
  }

  public List<BasicLTIPlacement> loadByDomainConfigId(Id domainConfigId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "p");
    // The configuration id is the only filter; BasicLTIDomainConfigDAO takes the size of this list
    // as its placement count.
    query.addWhere("basicLTIDomainConfigId", domainConfigId);
    return getDAOSupport().loadList(query);
  }

  /**
   * @throws KeyNotFoundException when no placement has the handle
   */
  public BasicLTIPlacement loadByHandle(String handle) throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "p");
    query.addWhere("handle", handle);
    // load expects a single row, and the handle is the only filter.
    return getDAOSupport().load(query);
  }
}
