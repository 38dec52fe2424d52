/*
 * Declares the operations on UserMsgState records, each addressed by a message id and a user id.
 * The methods marked @Transaction are the creating and updating ones. getSubscribedInd and
 * recordMessageReadStateAndReadCount carry no such mark.
 */
package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

/**
 * Marks messages read, rated, important or subscribed for a user.
 */
public interface UserMsgStateManager
{
  @Transaction
  public UserMsgState create(Id messageId, Id userId) throws PersistenceException, ValidationException;

  @Transaction
  public void save(UserMsgState ums) throws PersistenceException, ValidationException;

  public String getSubscribedInd(Id message_id, Id user_id);

  @Transaction
  public void setRating(Id message_id, Id user_id, int rating) throws PersistenceException, ValidationException;

  /**
   * Takes only the two ids and no flag value.
   */
  @Transaction
  public void setSubscribedInd(Id message_id, Id user_id) throws PersistenceException, ValidationException;

  public UserMsgState recordMessageReadStateAndReadCount(Id messageId, Id userId) throws PersistenceException;
}

