/*
 * Stores, loads and removes the name/value entries of a session. storeKey puts a value in the
 * short or the long column by its length, and loadKeys reads all of a session's entries into a
 * map. Removal goes through a stored procedure given a name and the session's numeric id. Factory
 * hands out one shared instance.
 */
package blackboard.platform.session.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.platform.session.BbSession;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionKeyDAO extends SimpleDAO<SessionKey>
{
  /**
   * Building the instance here runs the private constructor and then the _loaderMap initializer.
   */
  public static IFactory<SessionKeyDAO> Factory = SingletonFactory.getFactory(new SessionKeyDAO());
  
  
  public SessionKey storeKey(String name, String value, BbSessionImpl session)
  {
    SessionKey key = null;
    
    // Values up to 2000 characters, or null, go in the short column; anything longer goes in the
    // long column, so a 2500-character value is stored with a null short value.
    if(value != null && value.length() > MAX_SHORT_VALUE_LENGTH)
    {
      key = new SessionKey(name, null, value, session);
    }
    else
    {
      key = new SessionKey(name, value, null, session);
    }
    
    InsertProcedureQuery query = new InsertProcedureQuery(getDAOSupport().getMap(), key);
    getDAOSupport().execute(query);
    
    return key;
  }

  public void removeKey(BbSession session, String name)
  {
    RemoveSessionKeysQuery query = new RemoveSessionKeysQuery(session, name);
    getDAOSupport().execute(query);
  }
  
  public void removeAllKeys(BbSession session)
  {
    // Passes a null name to the procedure, where removeKey passes the given name.
    RemoveSessionKeysQuery query = new RemoveSessionKeysQuery(session);
    getDAOSupport().execute(query);
  }
  
  public Map<String, String> loadKeys(BbSessionImpl session)
  {
    Map<String, String> map = new HashMap<String, String>();
    SimpleSelectQuery query = new SimpleSelectQuery(_loaderMap);
    query.addWhere(SessionKeyDef.SESSION_ID, session.getId());

    List<SessionKey> keys = getDAOSupport().loadList(query);
    for(SessionKey element : keys)
    {
      // If several rows share a name, the last one read wins in the map.
      map.put(element.getName(), element.getValue());
    }
    return map;
  }
  
  /**
   * Return a list of session ids which have a session key entry equal to the passed in name and value args
   */
  public List<Id> loadSessionIdsByNameAndShortValue(String name, String shortValue)
  {
    DbObjectMap sessionIdMap = new FilteredDbObjectMap(_loaderMap, false, new String[]{SessionKeyDef.SESSION_ID});
    SimpleSelectQuery query = new SimpleSelectQuery(sessionIdMap);
    query.addWhere(SessionKeyDef.NAME, name);
    // Only the short column is compared, so keys whose values went to the long column never match
    // here.
    query.addWhere(SessionKeyDef.SHORT_VAL, shortValue);
    List<SessionKey> keys = getDAOSupport().loadList(query);
    List<Id> sessionIds = new ArrayList<Id>();
    for (SessionKey key : keys)
    {
      sessionIds.add(key.getSessionId());
    }
    return sessionIds;
  }
  
  private static class RemoveSessionKeysQuery extends StoredProcedureQuery
  {
    static String[] _paramList = { "ind_name", "sesn_session_id" };
    
    BbSession _session;
    String _name;

    public RemoveSessionKeysQuery(BbSession session)
    {
      this(session, null);
    }
    
    public RemoveSessionKeysQuery(BbSession session, String name)
    {
      super("session_inds_rm", _paramList);
      _session = session;
      _name = name;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      DbUtil.setString(stmt, 1, _name);
      // Parameters are bound by position in _paramList order: the name first, then the session's
      // numeric id.
      DbUtil.setInteger(stmt, 2, _session.getBbSessionId());
    }
  }
  
  private SessionKeyDAO()
  {
    super(SessionKey.class);
  }
  
  /**
   * Instance field initializers run after the SimpleDAO constructor returns, so getDAOSupport is
   * called only once it has finished.
   */
  private final DbObjectMap _loaderMap =
    new FilteredDbObjectMap(
      getDAOSupport().getMap(), 
      false, 
      new String[]{SessionKeyDef.NAME, SessionKeyDef.SHORT_VAL, SessionKeyDef.LONG_VAL, SessionKeyDef.SESSION_ID});
  
  private static final int MAX_SHORT_VALUE_LENGTH = 2000;
}
