/*
 * Reads user-to-LMS-integration link records, and the integrations, users and counts reachable
 * through them. Each method builds one query and hands it to a QueryLoader or to the base loader.
 * The query is an inline join or select, or a named external query file bound to data maps and
 * parameters. Count and id lookups attach a RowHandler that reads plain columns instead of mapped
 * objects. Three methods turn a KeyNotFoundException into false, zero or an empty list, while the
 * rest let exceptions reach the caller.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.OrderBy;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLmsIntegrationDbLoaderImpl extends NewBaseDbLoader<UserLmsIntegration> implements UserLmsIntegrationDbLoader
{
  /**
   * Table aliases for join queries. Criteria built with USER_INTEGRATION_ALIAS are qualified to
   * the link table rather than to the query's base table.
   */
  private static final String USER_INTEGRATION_ALIAS = "i";
  private static final String LMS_INTEGRATION_ALIAS = "l";

  /**
   * {@inheritDoc}
   */
  public boolean isIntegrated(Id userId) throws KeyNotFoundException, PersistenceException
  {
    // Starts from the LMS integration table and inner-joins link rows whose lmsIntegrationId
    // equals the integration id. Only integrations this user is linked to can survive the filters
    // below.
    SimpleJoinQuery query = new SimpleJoinQuery(LmsIntegrationDbMap.MAP, LMS_INTEGRATION_ALIAS);
    query.setSingleObject(true);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, UserLmsIntegrationDbMap.MAP, USER_INTEGRATION_ALIAS, UserLmsIntegrationDef.LMS_INTEGRATION_ID,
        "id", false);
    Criteria c = query.getCriteria();
    c.add(c.createBuilder().equal(UserLmsIntegrationDef.USER_ID, userId));
    // A user linked only to inactive integrations therefore counts as not integrated.
    c.add(c.createBuilder().equal("integrationActive", true));

    LmsIntegration loaded;
    try
    {
      loaded = new QueryLoader<LmsIntegration>().loadObject(this, query, null);
    }
    catch (KeyNotFoundException e)
    {
      // Mapping the KeyNotFoundException to null lets an unlinked user yield false instead of an
      // exception reaching the caller.
      loaded = null;
    }
    if (loaded != null)
      return true;
    else
      return false;
  }

  public List<UserLmsIntegration> getAllIntegrationsByUserId(Id userId, boolean allEntriesIncludingASIntegration)
    throws KeyNotFoundException, PersistenceException
  {
    //Builds up a query
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "integration/user/load.user.lms.integrations.by.userid");
    query.addMap(UserLmsIntegrationDbMap.MAP);
    query.addMap(LmsIntegrationDbMap.MAP);
    query.addMap(UserDbMap.MAP);
    // The user id is bound as a query value, and the caller's flag is passed through unchanged as
    // the includeASIntegration variable of the named query.
    query.setValue("userId", userId);
    query.setVariable("includeASIntegration", allEntriesIncludingASIntegration);

    return new QueryLoader<UserLmsIntegration>().loadList(this, query, null);
  }

  public List<LmsIntegration> getIntegrationsBySourcedid(String sourcedidSource, String sourcedidId)
      throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(LmsIntegrationDbMap.MAP, LMS_INTEGRATION_ALIAS);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, UserLmsIntegrationDbMap.MAP, USER_INTEGRATION_ALIAS, UserLmsIntegrationDef.LMS_INTEGRATION_ID, "id", false);

    Criteria c = query.getCriteria();
    // Both sourcedid conditions are qualified with the link-table alias because they test the
    // joined link rows, not the integration rows being returned.
    c.add(c.createBuilder(USER_INTEGRATION_ALIAS).equal(UserLmsIntegrationDef.SOURCEDID_SOURCE, sourcedidSource));
    c.add(c.createBuilder(USER_INTEGRATION_ALIAS).equal(UserLmsIntegrationDef.SOURCEDID_ID, sourcedidId));

    query.setSingleObject(true);

    return new QueryLoader<LmsIntegration>().loadList(this, query, null);
  }

  public List<UserLmsIntegration> getUserLmsIntegrationsBySourcedid(String sourcedidSource, String sourcedidId)
    throws KeyNotFoundException, PersistenceException
  {
    // Unlike the method above, this queries the link table alone and returns the link records
    // themselves through the base loader, not the integrations they point to.
    SimpleJoinQuery query = new SimpleJoinQuery(UserLmsIntegrationDbMap.MAP, USER_INTEGRATION_ALIAS);
    query.setSingleObject(true);

    Criteria c = query.getCriteria();
    c.add(c.createBuilder(USER_INTEGRATION_ALIAS).equal(UserLmsIntegrationDef.SOURCEDID_SOURCE, sourcedidSource));
    c.add(c.createBuilder(USER_INTEGRATION_ALIAS).equal(UserLmsIntegrationDef.SOURCEDID_ID, sourcedidId));

    return super.loadList(query, null);
  }

  public LmsIntegration getHighestPriorityLmsIntegration(Id userId) throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(LmsIntegrationDbMap.MAP, LMS_INTEGRATION_ALIAS);
    query.setSingleObject(true);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, UserLmsIntegrationDbMap.MAP, USER_INTEGRATION_ALIAS, UserLmsIntegrationDef.LMS_INTEGRATION_ID, "id", false);

    Criteria c = query.getCriteria();
    c.add(c.createBuilder().equal(UserLmsIntegrationDef.USER_ID, userId));
    c.add(c.createBuilder().equal("integrationActive", true));
    // Negative priorities are excluded, and the ordering below puts the lowest remaining value
    // first. For example, active links with priorities 3, 0 and -1 drop the -1 row and come back
    // ordered 0 then 3.
    c.add(c.createBuilder().greaterThanEqual("delegationPriority", 0));

    OrderBy order = query.getOrderBy();
    order.add(order.ascending("delegationPriority"));

    return new QueryLoader<LmsIntegration>().loadObject(this, query, null);
  }

  public String getLmsUsername(Id integrationId, Id userId) throws KeyNotFoundException, PersistenceException
  {
    // This is the same user-and-integration lookup as getIntegrationByUserId, reduced to the
    // stored LMS username of the matching link record.
    SimpleSelectQuery query = new SimpleSelectQuery(UserLmsIntegrationDbMap.MAP);
    query.addWhere(UserLmsIntegrationDef.USER_ID, userId);
    query.addWhere(UserLmsIntegrationDef.LMS_INTEGRATION_ID, integrationId);

    UserLmsIntegration userIntegration = super.loadObject(query, null);
    return userIntegration.getLmsUsername();
  }

  public User getUserByLmsUsername(Id integrationId, String lmsUsername)
      throws KeyNotFoundException, PersistenceException
  {
    ExternalQueryFactory factory = ExternalQueryFactory.getInstance();
    ExternalSelectQuery query = factory.loadSelect("integration/user/load.user.by.lms.username");
    query.addMap(UserDbMap.MAP);
    query.addMap(UserLmsIntegrationDbMap.MAP);
    // Parameters are bound under the UserLmsIntegrationDef field names. The result is a User
    // record, not a link record, even though the lookup goes through link data.
    query.setValue(UserLmsIntegrationDef.LMS_INTEGRATION_ID, integrationId);
    query.setValue(UserLmsIntegrationDef.LMS_USERNAME, lmsUsername);

    return new QueryLoader<User>().loadObject(this, query, null);
  }

  public UserLmsIntegration getIntegrationByUserId(Id integrationId, Id userId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserLmsIntegrationDbMap.MAP);
    query.addWhere(UserLmsIntegrationDef.USER_ID, userId);
    query.addWhere(UserLmsIntegrationDef.LMS_INTEGRATION_ID, integrationId);

    UserLmsIntegration userIntegration = super.loadObject(query, null);
    return userIntegration;
  }

  public UserLmsIntegration getIntegrationBySourcedid(Id integrationId, String sourcedidSource, String sourcedidId)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserLmsIntegrationDbMap.MAP);
    query.addWhere(UserLmsIntegrationDef.LMS_INTEGRATION_ID, integrationId);
    query.addWhere(UserLmsIntegrationDef.SOURCEDID_SOURCE, sourcedidSource);
    // Adding the integration id distinguishes this from getUserLmsIntegrationsBySourcedid, which
    // matches on the sourcedid pair alone and returns a list.
    query.addWhere(UserLmsIntegrationDef.SOURCEDID_ID, sourcedidId);

    return super.loadObject(query, null);
  }

  public int getNumberOfIntegratedUsers(Id integrationId) throws PersistenceException
  {
    //Builds up a query
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "integration/user/load.lms.integration.user.count");

    query.addMap(UserLmsIntegrationDbMap.MAP);
    query.addMap(UserDbMap.MAP);
    query.setValue("lmsIntegrationId", integrationId);

    // Set a simple row handler to extract the counter. 
    query.setRowHandler(new RowHandler() 
    {
      public Object processRow(SelectQuery selectQuery, ResultSet rst) throws SQLException
      {
        // Column 1 is autoboxed to an Integer here, which the cast on the return line unwraps.
        return rst.getInt(1);
      }
    });

    // The loader is typed as Object because the row handler, not a data map, builds the value, so
    // the count needs this cast back to Integer.
    return ((Integer)new QueryLoader<Object>().loadObject(this, query, null)).intValue();
  }

  public List<UserLmsIntegration> getAllIntegratedUsersByIntegration(Id integrationId) throws PersistenceException
  {
    //Builds up a query
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "integration/user/load.user.integrations.by.integration.id");
    query.addMap(UserLmsIntegrationDbMap.MAP);
    query.addMap(UserDbMap.MAP);
    query.setValue("lmsIntegrationId", integrationId);
    
    // The user map is registered alongside the link map, but the base loader still returns link
    // records, one per row of the named query.
    return super.loadList(query, null);
  }

  public List<Id> getAllUsersOwnedByIntegration(Id integrationId) throws PersistenceException
  {
    //Builds up a query
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "integration/user/load.all.users.owned.by.integration.id");

    query.addMap(UserLmsIntegrationDbMap.MAP);
    query.addMap(LmsIntegrationDbMap.MAP);
    query.setValue("id", integrationId);

    // Set a row handler to extract the userid only. 
    query.setRowHandler(new RowHandler() 
    {
      public Object processRow(SelectQuery selectQuery, ResultSet rst) throws SQLException, PersistenceException
      {
        // The numeric key in column 1 is wrapped as an Id of User.DATA_TYPE, so the list holds ids
        // only, never loaded User objects.
        return Id.generateId(User.DATA_TYPE, rst.getInt(1));
      }
    });

    return new QueryLoader<Id>().loadList(this, query, null);
  }

  public boolean areUsersOwnedByIntegration(Id integrationId) throws PersistenceException
  {
    //Builds up a query
    ExternalSelectQuery query;

    // The query file is chosen by database vendor, and everything after this branch is shared by
    // both paths.
    if (_bbDatabase.isOracle())
    {
      query = ExternalQueryFactory.getInstance().loadSelect(
          "integration/user/load.are.users.owned.by.integration.oracle");
    }
    else // any other database is treated as SQL Server
    {
      query = ExternalQueryFactory.getInstance().loadSelect(
          "integration/user/load.are.users.owned.by.integration.mssql");
    }

    query.addMap(UserLmsIntegrationDbMap.MAP);
    query.addMap(LmsIntegrationDbMap.MAP);
    query.setValue("id", integrationId);

    // Set a row handler to extract the count only. 
    query.setRowHandler(new RowHandler() 
    {
      public Object processRow(SelectQuery selectQuery, ResultSet rst) throws SQLException
      {
        return Integer.valueOf(rst.getInt(1));
      }
    });

    int result;

    try
    {
      result = ((Integer)new QueryLoader<Object>().loadObject(this, query, null)).intValue();
    }
    catch (KeyNotFoundException e)
    {
      // A KeyNotFoundException is counted as zero, so an integration that owns no users answers
      // false rather than throwing.
      result = 0;
    }

    // Only whether the count is positive matters: a count of 3 gives true, and 0 gives false.
    return (result>0);
  }

  public Map<Id, Integer> getUserIntegrationCount(Id integrationId) throws PersistenceException
  {
    //Builds up a query
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
        "integration/user/load.integration.count.for.users");

    query.addMap(UserLmsIntegrationDbMap.MAP);
    query.setValue(UserLmsIntegrationDef.LMS_INTEGRATION_ID, integrationId);

    // Set a row handler to extract the userid and its integration count. 
    query.setRowHandler(new RowHandler() 
    {
      public Object processRow(SelectQuery selectQuery, ResultSet rst) throws SQLException, PersistenceException
      {
        // Column 1 holds the numeric user key, turned into a User Id, and column 2 holds that
        // user's integration count. Packing both into one holder lets the list loader return them
        // together.
        Id userId = PkId.generateId(User.DATA_TYPE, rst.getInt(1));
        int integrationCount = rst.getInt(2);
        UserIntegrationCount count = new UserIntegrationCount(userId, integrationCount);
        return count;
      }
    });

    List<UserIntegrationCount> users = new QueryLoader<UserIntegrationCount>().loadList(this, query, null);

    // Rows are folded into a map keyed by user id. If two rows carried the same user, the later
    // put would replace the earlier count, and an empty list gives an empty map.
    Map<Id, Integer> result = new HashMap<Id, Integer>();
    for (UserIntegrationCount user : users)
    {
      result.put(user.getUserId(), user.getIntegrationCount());
    }

    return result;
  }

  public List<Id> getDisabledIntegrationUsers(Id integrationId) throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(UserLmsIntegrationDbMap.MAP, "uli");
    query.setSingleObject(true);
    // Joins link rows to users on the user id so that the user table's row status can filter the
    // links.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, UserDbMap.MAP, "u", "id",
                                 UserLmsIntegrationDef.USER_ID, false);

    Criteria c = query.getCriteria();
    // row status 2 marks a disabled user
    c.add(c.createBuilder().equal("RowStatus", Integer.valueOf(2)));
    c.add(c.createBuilder().equal(UserLmsIntegrationDef.LMS_INTEGRATION_ID, integrationId));

    List<UserLmsIntegration> userInts = null;
    try
    {
      userInts = new QueryLoader<UserLmsIntegration>().loadList(this, query, null);
    }
    catch (KeyNotFoundException e) { /* No disabled users */ }


    List<Id> users = new ArrayList<Id>();
    // userInts stays null only when the load threw KeyNotFoundException. This check turns that
    // case into an empty list instead of a failure.
    if (null != userInts)
    {
      for (UserLmsIntegration userLmsInt : userInts)
        users.add(userLmsInt.getUserId());
    }

    return users;
  }

  /**
   * Holder for one row of the per-user count query, needed because a row handler returns a single
   * object. getUserIntegrationCount unpacks it into the result map.
   */
  private static class UserIntegrationCount
  {
    private Id _userId;
    private int _integrationCount;

    UserIntegrationCount(Id userId, int integrationCount)
    {
      _userId = userId;
      _integrationCount = integrationCount;
    }

    public Id getUserId()
    {
      return _userId;
    }

    public int getIntegrationCount()
    {
      return _integrationCount;
    }
  }
}
