package blackboard.platform.authentication.impl;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleCountQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.authentication.AuthenticationLogEntry;
import blackboard.platform.authentication.EventType;
import blackboard.platform.query.Criteria;
import blackboard.util.StringUtil;

import java.util.Calendar;
import java.util.List;

/**
 * Persistence of authentication log entries (table auth_provider_log). A null provider id stands
 * for the entries of the base authentication, which have no provider.
 */
public class AuthenticationLogEntryDAO extends SimpleDAO<AuthenticationLogEntry>
{
  public AuthenticationLogEntryDAO()
  {
    super(AuthenticationLogEntry.class);
  }

  /**
   * @return the provider's entries, newest first
   */
  public List<AuthenticationLogEntry> loadByAuthenticationProvider(Id authProviderId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "apl");
    addProviderCriterion(query.getCriteria(), authProviderId);
    query.addOrderBy("id", false);
    return getDAOSupport().loadList(query);
  }

  /**
   * @param operator how username and ipAddress are matched
   * @param lastPk only entries older than this one (the last of the previous page); null for all
   * @param withSubTypes true to match the event types that share eventType's major type too
   * @return the matching entries, newest first
   */
  public List<AuthenticationLogEntry> search(Id authProviderId, SearchOperator operator, String username,
                                             String ipAddress, EventType eventType, Calendar from, Calendar to,
                                             Id lastPk, boolean withSubTypes)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "apl");
    Criteria criteria = query.getCriteria();
    addSearchCriteria(criteria, authProviderId, operator, username, ipAddress, eventType, from, to, withSubTypes);
    if (lastPk != null)
    {
      criteria.add(criteria.lessThan("id", lastPk));
    }
    query.addOrderBy("id", false);
    return getDAOSupport().loadList(query);
  }

  /**
   * @return the number of entries search would find with no lastPk
   */
  public int searchCount(Id authProviderId, SearchOperator operator, String username, String ipAddress,
                         EventType eventType, Calendar from, Calendar to, boolean withSubTypes)
  {
    SimpleCountQuery query = new SimpleCountQuery(getDAOSupport().getMap(), "apl");
    addSearchCriteria(query.getCriteria(), authProviderId, operator, username, ipAddress, eventType, from, to,
                      withSubTypes);
    getDAOSupport().execute(query);
    return ((Integer) query.getResult()).intValue();
  }

  public void deleteByAuthProviderId(Id authProviderId)
  {
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    addProviderCriterion(query.getCriteria(), authProviderId);
    getDAOSupport().delete(query);
  }

  /**
   * Deletes the provider's entries of the event type that are older than purgeLength days.
   */
  public void cleanEntries(int purgeLength, Id authProviderId, EventType eventType)
  {
    DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
    Criteria c = query.getCriteria();
    addProviderCriterion(c, authProviderId);
    c.add(c.equal("eventType", eventType));

    Calendar purgeDate = Calendar.getInstance();
    purgeDate.add(Calendar.DAY_OF_MONTH, purgeLength * -1);
    c.add(c.lessThan("logDate", purgeDate));
    getDAOSupport().delete(query);
  }

  private void addSearchCriteria(Criteria criteria, Id authProviderId, SearchOperator operator, String username,
                                 String ipAddress, EventType eventType, Calendar from, Calendar to,
                                 boolean withSubTypes)
  {
    addProviderCriterion(criteria, authProviderId);
    if (StringUtil.notEmpty(username))
    {
      criteria.add(operator.buildCriteria(criteria, "username", username));
    }
    if (StringUtil.notEmpty(ipAddress))
    {
      criteria.add(operator.buildCriteria(criteria, "ipAddress", ipAddress));
    }
    if (eventType != null)
    {
      if (withSubTypes)
      {
        criteria.add(criteria.in("eventType", (Object[]) getTypesOfMajorType(eventType)));
      }
      else
      {
        criteria.add(criteria.equal("eventType", eventType));
      }
    }
    if (from != null)
    {
      criteria.add(criteria.greaterThanEqual("logDate", from));
    }
    if (to != null)
    {
      criteria.add(criteria.lessThanEqual("logDate", to));
    }
  }

  private static void addProviderCriterion(Criteria criteria, Id authProviderId)
  {
    if (authProviderId == null)
    {
      criteria.add(criteria.isNull("authProviderId"));
    }
    else
    {
      criteria.add(criteria.equal("authProviderId", authProviderId));
    }
  }

  /**
   * The event types grouped under one major type, as EventType.getDisplayName groups them: the
   * failed logins, logout with session expiry, and the messages (Info, LoginCreated).
   */
  private static EventType[] getTypesOfMajorType(EventType eventType)
  {
    switch (eventType)
    {
      case FailedLogin_Username:
      case FailedLogin_Password:
        return new EventType[] { EventType.FailedLogin_Username, EventType.FailedLogin_Password };
      case Logout:
      case SessionExpire:
        return new EventType[] { EventType.Logout, EventType.SessionExpire };
      case Info:
      case LoginCreated:
        return new EventType[] { EventType.Info, EventType.LoginCreated };
      default:
        return new EventType[] { eventType };
    }
  }
}
