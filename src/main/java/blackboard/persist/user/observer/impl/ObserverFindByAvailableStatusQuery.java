package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

/**
 * Query used to execute business logic for finding users that are accessibled by an observer
 * or observee.
 */
public class ObserverFindByAvailableStatusQuery extends ObserverSimpleFindQuery 
{
	public ObserverFindByAvailableStatusQuery(DbObjectMap map, String alias) 
	{
		super(map, alias);
	}

	public ObserverFindByAvailableStatusQuery(User primaryUser) 
	{
		super(primaryUser);
	}
	
	/**
	 * Adds where clause returning available users (RowStatus=0)
	 * @param aCriteria Criteria for query.
	 * @param aTableAlias String of table alias.
	 * @return Criterion object for query.
	 */
	protected Criterion getUserRowStatus(Criteria aCriteria, String aTableAlias) 
	{
		// Only rows with RowStatus 0 are returned.
		return aCriteria.createBuilder(aTableAlias).equal("RowStatus", Integer.valueOf(0));
	}
	
	
	 /**
   * Overridden method to filter the data that can be added to the results.
   *
   */
  public void addResult(Object user)
  {
    User primaryUser = getPrimaryUser();
    // Keeps a row only when it forms a valid observer and observee pair with the primary user, in
    // either direction.
    if ((isObserver(primaryUser) && canBeObservee((User)user)) || ( canBeObservee(primaryUser) && isObserver((User)user)))
    {
      super.addResult(user);
    }
    // otherwise, do nothing.
  }
}
