package blackboard.persist.user.impl;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleSelectQuery;

/**
 * A simple DAO class for the ObserverAssociationUID object.
 */
public class ObserverAssociationUIDDAO extends SimpleDAO<ObserverAssociationUID>
{

  public ObserverAssociationUIDDAO()
  {
    super(ObserverAssociationUID.class);
  }

  /**
   * Delete the dbmap/UID for the associated observer/user.
   *
   * @param user  the user
   * @param observer  the observer
   */
  public void deleteByAssociationIds(Id user, Id observer)
  {
    // Both criteria are added, so only the row for this exact user and observer pair is deleted.
    // The user Id comes first in the argument order.
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    query.getCriteria().add(query.getCriteria().equal("ouUserId", user));
    query.getCriteria().add(query.getCriteria().equal("ouObserverId", observer));
    getDAOSupport().delete(query);
  }

  /**
   * Loads the dbmap/UID for the associated observer/user.
   *
   * @param user  the user
   * @param observer  the observer
   * @return the UID entity of the associated user/observer
   * @throws Exception on error from the persistence tier 
   */
  public ObserverAssociationUID loadByAssociationIds(Id user, Id observer) throws Exception
  {
    // "ouuid" is this select's table alias; both where conditions must match for a row to load.
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "ouuid");
    query.addWhere("ouUserId", user);
    query.addWhere("ouObserverId", observer);
    return getDAOSupport().load(query);
  }
}
