package blackboard.platform.gradebook2.groupattempt;

import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;

/**
 * Decides which user of a group attempt holds editing control and who waits behind them. Every
 * changing call runs in a transaction and returns a fresh snapshot of owner, queue and attempt
 * status. A caller knows it got control only by finding its own row as the snapshot's owner.
 */
public interface GroupAttemptActivityManager
{
  /**
   * Retrieve the current owner and queued users for the given groupAttemptId.
   * 
   * @param groupAttemptId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  GroupAttemptActivities peekGroupAttemptActivity(Id groupAttemptId) throws KeyNotFoundException, PersistenceException;

  /**
   * Request to either add or acquire a content item into the editing state.
   * If user is the first, automatically get access
   * If user is not the first, put user into a queue. The first person who
   * finally comes out of a FIFO queue gets control
   * 
   * @param groupAttemptId
   * @param userId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException
   * @throws PersistenceException
   */
  @Transaction
  GroupAttemptActivities requestGroupAttemptActivity(Id groupAttemptId, Id userId) throws KeyNotFoundException,
      PersistenceRuntimeException, PersistenceException;

  /**
   * Release the content item from the editing state
   * 
   * @param groupAttemptId
   * @param userId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Transaction
  GroupAttemptActivities releaseGroupAttemptActivity(Id groupAttemptId, Id userId) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Release the content item from the editing state
   * Transfer control to the specified next content item owner
   * And remove all of the other queued users.
   * They will have to re-access the content item in order to get the control back.
   * 
   * @param groupAttemptId
   * @param userId
   * @param nextUserId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Transaction
  GroupAttemptActivities releaseGroupAttemptActivityToNextOwner(Id groupAttemptId, Id userId, Id nextUserId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Release the content item from the editing state
   * Choose the next content item owner by a FIFO queue policy.
   * And remove all of the other queued users.
   * They will have to re-access the content item in order to get the control back.
   * 
   * @param groupAttemptId
   * @param userId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Transaction
  GroupAttemptActivities releaseGroupAttemptActivityPickNextOwner(Id groupAttemptId, Id userId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * Keepalive a content item in the editing state
   * 
   * @param groupAttemptId
   * @param userId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Transaction
  GroupAttemptActivities keepAliveGroupAttemptActivity(Id groupAttemptId, Id userId) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Empty the content item queue
   * 
   * @param groupAttemptId
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  @Transaction
  GroupAttemptActivities emptyGroupAttemptActivityQueue(Id groupAttemptId) throws KeyNotFoundException,
      PersistenceException;

  /**
   * Removes whatever activities the DAO treats as expired for this attempt. It returns nothing, so
   * a caller that needs the resulting owner and queue must call peekGroupAttemptActivity
   * afterwards.
   */
  @Transaction
  void deleteExpiredActivities(Id groupAttemptId) throws PersistenceException;

}
