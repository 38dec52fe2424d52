package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

/**
 * Query finding all users associated with an observer or observee, regardless of row status.
 */
public class ObserverFindByAllStatusQuery extends ObserverSimpleFindQuery
{
  public ObserverFindByAllStatusQuery(DbObjectMap map, String alias)
  {
    super(map, alias);
  }

  public ObserverFindByAllStatusQuery(User primaryUser)
  {
    super(primaryUser);
  }

  /**
   * Adds where clause returning all users.
   * 
   * @param aCriteria Criteria for query.
   * @param aTableAlias String of table alias.
   * @return Criterion object for query.
   */
  protected Criterion getUserRowStatus(Criteria aCriteria, String aTableAlias)
  {
    // RowStatus is never null for a stored row, so this condition passes every row.
    return aCriteria.createBuilder(aTableAlias).isNotNull("RowStatus");
  }

}
