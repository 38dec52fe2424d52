/*
 * Narrows a batch of sessions flagged as invalid down to those that should really end, by asking
 * each secondary integration whether the sessions' users are still active there.
 * filterInvalidSessions runs three steps in order. checkHeartbeats groups user ids by integration
 * and collects every session of any user reported active. keepAlive reloads those sessions to
 * extend them and drops any it could not reload. removeValidSessions then strips the survivors
 * from the caller's list, which is changed in place and returned.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.SessionInvalidationFilter;
import blackboard.platform.session.impl.BbSessionManagerServiceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IntegrationSessionInvalidationFilter implements SessionInvalidationFilter
{

  /**
   * Takes a list of potentially invalid Blackboard Learn sessions and returns those that are
   * really invalid. Sessions of users still active in a secondary system are kept alive and
   * removed from the list. Makes calls out to secondary systems to check heartbeats.
   * 
   * @return List List of invalid Blackboard Learn sessions
   */
  public List<BbSession> filterInvalidSessions(List<BbSession> invalidSessions)
  {
    // Sessions with an unset user id, or whose integration lookup failed, never reach this list,
    // so they stay invalid.
    List<BbSession> validSessions = checkHeartbeats(invalidSessions);
    
    // Must run before the removal: a session whose reload fails is dropped from validSessions
    // here, so it remains in the invalid list.
    keepAlive(validSessions);
    
    return removeValidSessions(invalidSessions, validSessions);
  }
  
  /**
   * Returns every session of each active user, so none of them stays in the invalid list.
   */
  private List<BbSession> checkHeartbeats(List<BbSession> sessions)
  {
    // Example: user A linked to integrations I1 and I2 and user B linked to I1 yield {I1: {A, B},
    // I2: {A}}, so each provider is called once with all of its users.
    Map<Id,Set<Id>> userIdMap = convertToUserListPerIntegration(sessions);
    List<BbSession> liveSessions = new ArrayList<BbSession>();
    
    for (Map.Entry<Id,Set<Id>> integration : userIdMap.entrySet())
    {
      Set<Id> idList = integration.getValue();
      if (idList != null && !idList.isEmpty())
      {
        Id integrationId = integration.getKey();
        
        // One call per integration; the provider answers with the ids from idList that it
        // considers active.
        Set<Id> activeUsers = LmsProviderFactory.getAuthenticationProvider(integrationId).checkActivity(idList);
        // A null or empty result means no user of this integration is active, so nothing is kept
        // for it.
        if (activeUsers != null)
        {
          if (activeUsers.size() > 0)
            convertToBbSessions(activeUsers, sessions, liveSessions);
        }
      }
    }
    
    return liveSessions;
  }

  private Map<Id, Set<Id>> convertToUserListPerIntegration(List<BbSession> bbSessions)
  {
    Map<Id, Set<Id>> userMap = new HashMap<Id, Set<Id>>();

    Iterator<BbSession> iter = bbSessions.iterator();
    while (iter.hasNext())
    {
      BbSession session = iter.next();

      Id userId = session.getUserId();
      // A session without a user cannot be matched to an integration, so it is skipped and left
      // invalid.
      if (! userId.equals(Id.UNSET_ID))
      {
        try
        {
          List<Id> allIntegrations = UserIntegrationManagerExFactory.getInstance().getAllIntegrationIdsByUserId(userId, true);
          addUserToLists(userId, allIntegrations, userMap);
        }
        catch (PersistenceException e)
        {
          // A failed lookup only skips this user; the rest of the batch is still grouped.
          LogServiceFactory.getInstance().logError("Exception while getting integration ids for user: " + userId, e);
        }
      }
    }
    return userMap;
  }

  private void addUserToLists(Id userId, List<Id> integrations, Map<Id, Set<Id>> lists)
  {
    for (Id integrationId : integrations)
    {
      Set<Id> userIdList = null;
      if (lists.containsKey(integrationId))
      {
        userIdList = lists.get(integrationId);
      }
      else
      {
        // A set holds each user once per integration, even when that user has several sessions in
        // the batch.
        userIdList = new HashSet<Id>();
      }
      userIdList.add(userId);
      lists.put(integrationId, userIdList);
    }
  }
  
  private void convertToBbSessions(Set<Id> activeUserIds, List<BbSession> sessions, List<BbSession> liveSessions)
  {
    for (Id userId : activeUserIds)
    {
      Iterator<BbSession> iter = sessions.iterator();
      while (iter.hasNext())
      {
        BbSession session = iter.next();
        Id bbUserId = session.getUserId();
        // All sessions of an active user are kept, not just one; the contains check stops a
        // session being added twice when several integrations report the same user.
        if (userId.equals(bbUserId) && (!liveSessions.contains(session)))
        {
          liveSessions.add(session);
        }
      }
    }
  }
  
  private void keepAlive(List<BbSession> validSessions)
  {
    Iterator<BbSession> iter = validSessions.iterator();
    while (iter.hasNext())
    {
      BbSession session = iter.next();
      String sessionIdMD5 = session.getBbSessionIdMd5();
      
      try
      {
        // load session to prolong its life
        getBbSessionManagerService().loadSession(sessionIdMD5, false);
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Exception while keeping session alive: " + session, e);
        // Removing through the iterator keeps this session out of the later removeAll, so it ends
        // up among the invalid sessions.
        iter.remove();
      }
    }
  }
  
  private List<BbSession> removeValidSessions(List<BbSession> invalidSessions, List<BbSession> validSessions)
  {
    // Works on the caller's list directly rather than on a copy.
    invalidSessions.removeAll(validSessions);
    
    return invalidSessions;
  }
  
  /**
   * Lazily looks up the session manager service; not synchronized.
   * 
   * @return the reference of BbSessionManagerServiceImpl singleton
   */
  protected BbSessionManagerServiceImpl getBbSessionManagerService()
  {
    if (_sessionManager == null)
    {
      // The cast throws ClassCastException if the factory returns a different implementation.
      _sessionManager = (BbSessionManagerServiceImpl)BbSessionManagerServiceFactory.getInstance();
    }
    return _sessionManager;
  }

  private BbSessionManagerServiceImpl _sessionManager;
}
