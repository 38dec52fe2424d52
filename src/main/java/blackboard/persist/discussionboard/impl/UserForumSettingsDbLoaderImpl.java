/*
 * Loads user forum settings from the database in three ways. A hand-written SQL query with the
 * user joined reads one row by primary key or every row for a forum. A join query reads only
 * subscribed users for a forum and attaches each user. A simple select looks up one user in one
 * forum. Each method without a Connection passes null to its overload.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.base.BbList;
import blackboard.data.discussionboard.UserForumSettings;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserForumSettingsDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class UserForumSettingsDbLoaderImpl
  extends NewBaseDbLoader<UserForumSettings>
  implements UserForumSettingsDbLoader
{

  @Override
  public UserForumSettings loadById(Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  @Override
  public UserForumSettings loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The settings id is given and the forum id is null, which makes the query select by primary
    // key.
    LoadUserForumSettingsQuery query = new LoadUserForumSettingsQuery(null,id );
    return super.loadObject(query, con);
  }

  @Override
  public BbList<UserForumSettings> loadByForumId(Id forumId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByForumId(forumId,null);
  }

  @Override
  public BbList<UserForumSettings> loadByForumId(Id forumId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The forum id is given and the settings id is null, which makes the query select every row
    // for that forum.
    LoadUserForumSettingsQuery query = new LoadUserForumSettingsQuery(forumId, null);
    return super.loadList(query, con);
  }

  @Override
  public BbList<UserForumSettings> loadSubscribedByForumId(Id forumId)
      throws PersistenceException
  {
    return loadSubscribedByForumId(forumId, null);
  }
  
  @Override
  public BbList<UserForumSettings> loadSubscribedByForumId(Id forumId, Connection con)
      throws PersistenceException
  {
    // Unlike the unsubscribed queries, this also loads Email for each subscribed user.
    String usersFields[] = { "UserName", "FamilyName", "GivenName", "Email" };
  
    // configure the user map for joining
    FilteredDbObjectMap usersMap = new FilteredDbObjectMap(UserDbMap.MAP, usersFields);
  
    // The settings table has alias uf and users has alias u, joined on the user's id equal to
    // users_pk1. Because it is an inner join, settings without a matching user row are dropped.
    SubscriberQuery query = new SubscriberQuery(UserForumSettingsDbMap.MAP, "uf");
    
    // add the nested users join
    query.addJoin(SimpleJoinQuery.JoinType.Inner, usersMap, "u", "id",
        "users_pk1", true);
    CriterionBuilder cb = query.getCriteria().createBuilder();

    // configure the queries where clause
    query.getCriteria().add(cb.equal("subscribed_ind",
        UserForumSettingsDbMap.DB_FORUM_SUBSCRIBED));
    // Rows must match both the subscribed flag and the forum.
    query.getCriteria().add(cb.equal("ForumId", forumId));

    QueryLoader ql = new QueryLoader<UserForumSettings>();
    // The query is run on the given connection first, and the loader then collects the rows that
    // SubscriberQuery.transformRow produced.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query,con);
    return (BbList) ql.getResults(query);
  }

  @Override
  public UserForumSettings loadByForumIdAndUserId(Id forumId, Id userId)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByForumIdAndUserId(forumId,userId,null);
  }

  @Override
  public UserForumSettings loadByForumIdAndUserId(Id forumId, Id userId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // Filters on both user and forum.
    SimpleSelectQuery query = new SimpleSelectQuery(
        UserForumSettingsDbMap.MAP);
    // The caller supplies both ids. When there is no match, the user has no settings: null.
    query.addWhere("users_pk1",
                   userId);
    query.addWhere("ForumId",
                   forumId);
    
    try
    {
      return super.loadObject(query, con);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  
  /**
   * Selects settings rows joined to the users table through a comma join, with the user nested
   * under the name "user".
   */
  private class LoadUserForumSettingsQuery extends UnmarshallSelectQuery
  {

    Id _forumId = Id.UNSET_ID;
    Id _id = Id.UNSET_ID;
    DbObjectMap _ufsMap = UserForumSettingsDbMap.MAP;
    FilteredDbObjectMap _usersMap;
    /**
     * Only these user columns are read, and Email is not among them.
     */
    String _usersFields[] = { "UserName", "FamilyName", "GivenName" };

    public LoadUserForumSettingsQuery(Id forumId, Id id)
    {
      // These overwrite the UNSET_ID defaults, so one of them is normally null. That null decides
      // which WHERE clause is used.
      _forumId = forumId;
      _id = id;

      _usersMap = new FilteredDbObjectMap(UserDbMap.MAP, _usersFields);
      
      // UserForumSettings already has the Id set for us.
      _usersMap.setMarshallPrimaryKeys(false);

    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The aliases "a" and "b" must match the table aliases in prepareStatement's SQL, or the
      // columns will not map.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
                                                                   UserForumSettingsDbMap.MAP,
                                                                   "a");
      um.addNestedMapping("user", _usersMap, "b");
      return um;
    }

    @Override
    protected Statement prepareStatement(Connection con)
        throws SQLException
    {
      StringBuffer sql = new StringBuffer();

      sql.append("SELECT " + _ufsMap.getSelectColumnListSql("a"));
      sql.append(" , " + _usersMap.getSelectColumnListSql("b"));
      sql.append("  from " + _ufsMap.getTableName() + " a ");
      sql.append(" , " + _usersMap.getTableName() + " b ");
      // A non-null settings id selects by primary key, and otherwise the query selects by forum.
      // Parameter binding below follows the same test, so the single placeholder always gets the
      // matching value.
      if(_id!=null)
      {
        sql.append(" WHERE a.pk1 =?");
      }
      else
      {
        sql.append(" WHERE a.forummain_pk1 = ?");
      }
      // This join condition keeps only settings rows whose user exists, pairing each with its
      // user.
      sql.append(" and a.users_pk1 = b.pk1");

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      if(_id!=null)
      {
        Bb5Util.setId(stmt, 1, _id);
      }
      else
      {
        Bb5Util.setId(stmt, 1, _forumId);
      }
      
      return stmt;
    }
  }

  private class SubscriberQuery extends SimpleJoinQuery
  {
    public SubscriberQuery(DbObjectMap map, String alias)
    {
      super(map, alias);
    }

    /**
     * Each row arrives as a list of mapped objects. The settings object and the user are picked
     * out of it, and the user is attached when both are present. The settings object is returned,
     * or null if the row had none.
     */
    @Override
    protected Object transformRow(List<Object> objects)
    {
      UserForumSettings ufs = null;
      User user = null;

      for (Object object : objects)
      {
        if(object instanceof UserForumSettings)
        {
          ufs = (UserForumSettings)object;
        }
        else if(object instanceof User)
        {
          user = (User)object;
        }
      }

      if( ufs != null && user != null )
      {
        ufs.setUser(user);
      }
      
      return ufs;
    }
  }
}
