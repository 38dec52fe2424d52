/*
 * Declares writes of per-user message state, each with a java.sql.Connection overload, obtained
 * through Default.getInstance from the persistence manager under TYPE. Beyond persisting a whole
 * state and deleting by id, the operations update read status for one message and user, for a
 * thread by its top message, or to unread for every user of a message, and increment read counts
 * for a list of messages.
 */
package blackboard.persist.discussionboard;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface UserMsgStateDbPersister extends Persister
{
  public static final String TYPE = "UserMsgStateDbPersister";

  public static final class Default
  {
    public static UserMsgStateDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (UserMsgStateDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(UserMsgState userMsgState) throws ValidationException, PersistenceException;
  public void persist(UserMsgState userMsgState, Connection con) throws ValidationException, PersistenceException;
  /**
   * The read flag comes first in these updates, before the message and user ids.
   */
  public void updateReadStatusByMsgId(boolean read, Id msgId, Id userId) throws PersistenceException;
  public void updateReadStatusByMsgId(boolean read, Id msgId, Id userId, Connection con) throws PersistenceException;
  public void updateThreadReadStatusByTopMsgId(boolean read, Id topMsgId, Id userId) throws PersistenceException;
  public void updateThreadReadStatusByTopMsgId(boolean read, Id topMsgId, Id userId, Connection con) throws PersistenceException;
  /**
   * Takes a List of message ids with one user id, so a batch of messages is handled in a single
   * call.
   */
  public void incrementMessagesReadCount(List<Id> messageIds, Id userId) throws PersistenceException;
  public void incrementMessagesReadCount(List<Id> messageIds, Id userId, Connection con) throws PersistenceException;
  public void updateReadStatusToUnreadForAllUsers(Id msgId) throws PersistenceException;
  public void updateReadStatusToUnreadForAllUsers(Id msgId, Connection con) throws PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
