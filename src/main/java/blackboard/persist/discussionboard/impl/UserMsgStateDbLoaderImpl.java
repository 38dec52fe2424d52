/*
 * Loads UserMsgState rows through queries built on UserMsgStateDbMap.MAP. The two simple reads
 * filter by message, or by message and user, and hand the query to the base loader; the subscriber
 * read joins the users table, runs through the database persistence manager, and uses
 * SubscriberQuery to attach each joined User to its state.
 */
package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.discussionboard.UserMsgStateDef;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserMsgStateDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

/**
 * Loads the states users have on discussion board messages.
 */
public class UserMsgStateDbLoaderImpl extends NewBaseDbLoader<UserMsgState> implements UserMsgStateDbLoader
{
  public List<UserMsgState> loadByMsgMainId(Id msgMainId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserMsgStateDbMap.MAP);
    query.addWhere(UserMsgStateDef.MSGMAIN_ID, msgMainId);
    return super.loadList(query, null);
  }

  public UserMsgState loadByMsgMainIdAndUserId(Id msgMainId, Id userId) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(UserMsgStateDbMap.MAP);
    query.addWhere(UserMsgStateDef.MSGMAIN_ID, msgMainId);
    query.addWhere(UserMsgStateDef.USER_ID, userId);
    return super.loadObject(query, null);
  }

  /**
   * The states of the users subscribed to the message, each with its user (names and email).
   */
  public List<UserMsgState> loadSubscribedByMsgMainId(Id msgMainId) throws PersistenceException
  {
    // Limits the join to these four user properties, so other User fields are not read from the
    // row.
    String usersFields[] = { "UserName", "FamilyName", "GivenName", "Email" };
    FilteredDbObjectMap usersMap = new FilteredDbObjectMap(UserDbMap.MAP, usersFields);

    SubscriberQuery query = new SubscriberQuery(UserMsgStateDbMap.MAP, "ums");
    // An inner join, so a state whose user id matches no users row is left out of the result.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, usersMap, "u", "id", UserMsgStateDef.USER_ID, true);
    CriterionBuilder cb = query.getCriteria().createBuilder();
    // Subscription is matched on the literal Y, the same letter UserForumSettingsDbMap uses for a
    // subscribed forum.
    query.getCriteria().add(cb.equal(UserMsgStateDef.SUBSCRIBED_IND, "Y"));
    query.getCriteria().add(cb.equal(UserMsgStateDef.MSGMAIN_ID, msgMainId));

    // Runs the query first; getResults then collects the rows it produced.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(query, null);
    return new QueryLoader<UserMsgState>().getResults(query);
  }

  /**
   * Attaches the joined User to its state.
   */
  private class SubscriberQuery extends SimpleJoinQuery
  {
    public SubscriberQuery(DbObjectMap map, String alias)
    {
      super(map, alias);
    }

    @Override
    protected Object transformRow(List<Object> objects)
    {
      // Scans the row's objects for the state and the user, keeping the last of each type it
      // meets; for a row [state s, user u] it returns s with u set as its user.
      UserMsgState state = null;
      User user = null;
      for (Object object : objects)
      {
        if (object instanceof UserMsgState)
        {
          state = (UserMsgState) object;
        }
        else if (object instanceof User)
        {
          user = (User) object;
        }
      }
      // If either is missing the state is returned without a user, or null comes back when the row
      // held no UserMsgState.
      if (state != null && user != null)
      {
        state.setUser(user);
      }
      return state;
    }
  }
}
