package blackboard.persist.user.observer.impl;

import blackboard.data.user.User;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.ObserverAssociationDbMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;

import java.util.ArrayList;
import java.util.List;

/**
 * Basic query used in the various query business logic operations for observers. 
 * It accomodates searches for Observers and Observees.
 * <p>
 * Subclasses supply the row status Criterion via getUserRowStatus.
 * <br>
 * The default DbObjectMap object is UserDbMap,
 *   however, a custom DbObjectMap can be passed in.
 */
public abstract class ObserverSimpleFindQuery extends SimpleJoinQuery {

	private String _joinKey;
	private String _whereKey;
	private User _primaryUser;

  private final static String     _primaryTableAlias = "u";
  /**
   * The association table alias comes from its map, so join criteria must use the same alias.
   */
  private final static String _joinedTableAlias = ObserverAssociationDbMap.TABLE_ALIAS;

  /**
	 * Builds an instance with a DbObjectMap and table alias.
	 * This constructor is usually used for extending classes.
	 * @param map
	 * @param alias
	 */
  public ObserverSimpleFindQuery(DbObjectMap map, String alias) {
    super(map, alias);
  }

  /**
	 * Builds an instance for a primaryUser object 
	 * with the default DbObjectMap.
	 * @param primaryUser
	 */
  public ObserverSimpleFindQuery(User primaryUser) {
    this(primaryUser, UserDbMap.MAP);    
  }
  
  /**
	 * Builds the join and where clause for the primary user on the given DbObjectMap.
	 * @param primaryUser
	 * @param aDbObjectMap
	 */
  public ObserverSimpleFindQuery(User primaryUser, DbObjectMap aDbObjectMap) {
	  // Delegates first so the base query exists before the join and criteria are added.
	  this(aDbObjectMap, _primaryTableAlias);
	  _primaryUser = primaryUser;
	  
	  // Must run before addJoin, since it sets the join and where keys; it throws if the user is
	  // neither observer nor observee.
	  prepareKeys();
	  
	  // make a join to _dbMap where the join key is 
	  // c.<joinKey> = u.pk1 (User's record Id)
	  SimpleJoinQuery.Join aJoin = addJoin(SimpleJoinQuery.JoinType.Inner, ObserverAssociationDbMap.MAP,
        _joinedTableAlias, _joinKey, "id", false);
	  
	  // make the WHERE clause
	  // c.<whereKey> = id
	  Criteria aCriteria = aJoin.getCriteria();
	  // The primary user's id is compared with the where key on the association table, selecting
	  // its rows.
	  Criterion aWhereCriterion = aCriteria.equal(_whereKey, _primaryUser.getId());
	    
	  // row status condition supplied by the subclass
	  Criterion aUserRowStatusCriterion = this.getUserRowStatus(aCriteria, _primaryTableAlias);
	  
	  setFindCriteria(aCriteria, aWhereCriterion, aUserRowStatusCriterion);
  }
  
  /**
   * Gets the criterion object for the user's row status comparison.
   *  
   * @param aCriteria Criteria object used to build query.
   * @param aTableAlias name of the table alias. 
   */
  protected abstract Criterion getUserRowStatus(Criteria aCriteria, String aTableAlias);
  
  /**
   * Takes a list of objects and builds an appropriate object.
   * @param objects list to be injected into a specific object.
   * @return the single object if the list contains only one, the list otherwise.
   */
  @Override
  protected Object transformRow(List<Object> objects)
  {
    List<Object> transformed = new ArrayList<Object>(objects.size());
    for(Object object:objects)
    {
      transformed.add(convertTo(object));
    }

    // the query build things based on the ID field of the map, so normally we should
    // have at least one column (the ID column). If we do only one, then we just return the
    // field by itself as the result of the row
    return( transformed.size()==1 ? transformed.get(0): transformed );
  }

  /**
   * Add criterion objects to the Criteria object.
   * @param aCriteria Criteria object tied to a query.
   * @param oCriteria all the required criterion objects for a query.
   */
  private void setFindCriteria(Criteria aCriteria, Criterion ... oCriteria) 
  {
	  for( Criterion aCriterion : oCriteria ) 
	  {	  
		  aCriteria.add(aCriterion);
	  }
  }

  /**
   * Returns a user DB map that has a subset of the user fields, and is "lighter" to marshal and unmarshal
   *   
   * @see blackboard.persist.user.impl.UserDbMap
   * @return the filtered user map
   */
  public static FilteredDbObjectMap getFilteredUserMap()
  {
	  // default map for unmarshalling
	 final String[] _fields = { "id", "FamilyName", "GivenName", "Email", "UserName", "RowStatus", "IsAvailable", "SystemRole", "LastLoginDate" };

	 // Only these nine fields are loaded, so other user getters return unset values on users
	 // mapped this way.
	 return(new FilteredDbObjectMap(UserDbMap.MAP, _fields));
  }
  
  public static DbObjectMap getUnfilteredUserMap()
  {
    return (UserDbMap.MAP);
  }
  
  /**
   * Prepares keys used in joining tables: if the primary user can be an observee,
   * its observers are looked up; if it is an observer, its observees are.
   * Throws if the primary user is neither.
   */
  private void prepareKeys()
  {
	// Observee status is checked first, so any user who is not an observer, admin or guest is
	// searched as an observee.
	if(canBeObservee(_primaryUser))
	{
	  _joinKey = "ObserverId";
	  _whereKey = "UsersId";
	}
	else if(isObserver(_primaryUser))
	{
	  _joinKey = "UsersId";
	  _whereKey = "ObserverId";
	}
    else
    {
      // Admins and guests reach this branch, so such users cannot be the primary user.
      throw new RuntimeException("User is not an Observer nor an Observee.");
    }
  }
  
  protected String getPrimaryTableAlias() {

    return(_primaryTableAlias);
  }  
  
  /**
   * Convert given object into another instance. Default implementation
   * is to just return the object.
   * 
   * @param anObject Object to convert into another object.
   * @return Object.
   */
  protected Object convertTo(Object anObject) 
  {
	  return anObject;
  }
  
  /**
   * True if the user has the observer system role.
   *
   * @return true if user is an observer, false otherwise
   */
  protected boolean isObserver(User aUser)
  {
    return(aUser.getSystemRole()==User.SystemRole.OBSERVER);
  }

  /**
   * True if the user can be observed, i.e. is not an observer,
   * system admin or guest.
   *
   * @return true if user is not an observer, system admin or guest
   */
  protected boolean canBeObservee(User aUser)
  {
    return((aUser.getSystemRole() != User.SystemRole.OBSERVER) &&
    	   (aUser.getSystemRole() != User.SystemRole.SYSTEM_ADMIN) &&
    	   (aUser.getSystemRole() != User.SystemRole.GUEST) );
  }
  
  protected User getPrimaryUser()
  {
    return(_primaryUser);
  }

}
