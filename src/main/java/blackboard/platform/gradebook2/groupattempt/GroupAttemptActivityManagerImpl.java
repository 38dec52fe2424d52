/*
 * Tracks which user holds editing control of a group attempt and which users wait behind them, by
 * handing row changes to the activity DAO and then re-reading the result. Every method that
 * returns GroupAttemptActivities ends by calling peekGroupAttemptActivity, so callers always get a
 * fresh snapshot rather than the state as it was before the change. Ownership is not stored on
 * activity rows: peek marks as owner the row whose id matches the group attempt's activity id, and
 * every other row as a queuer. Request and keepalive purge expired rows before handing control
 * onward.
 */
package blackboard.platform.gradebook2.groupattempt;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.platform.gradebook2.GroupAttempt;

import java.util.Calendar;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public class GroupAttemptActivityManagerImpl implements GroupAttemptActivityManager
{
  private SimpleDAO<GroupAttempt> _gaDAO;

  private GroupAttemptActivityDAO _activityDAO;

  public GroupAttemptActivityManagerImpl()
  {
    _gaDAO = new SimpleDAO<GroupAttempt>(GroupAttempt.class);
    _activityDAO = new GroupAttemptActivityDAO();
  }

  @Override
  public GroupAttemptActivities peekGroupAttemptActivity(Id groupAttemptId)
      throws KeyNotFoundException, PersistenceException
  {

    // Loading the group attempt first means an unknown id fails before any activity rows are read;
    // its activity id decides which row is the owner.
    GroupAttempt groupAttempt = _gaDAO.loadById(groupAttemptId);
    final GroupAttemptActivities access = new GroupAttemptActivities(groupAttemptId);

    List<GroupAttemptActivity> queue = _activityDAO.loadByGroupAttemptId(groupAttemptId);

    queue.stream().forEach(new Consumer<GroupAttemptActivity>()
    {
      @Override
      public void accept(GroupAttemptActivity t)
      {
        // If no row matches, for example when nobody holds control, every row is added as a queuer
        // and the owner stays unset.
        if (t.getId().equals(groupAttempt.getGroupAttemptActivityId()))
        {
          access.setOwner(t);
        }
        else
        {
          access.addQueuer(t);
        }
      }
    });
    access.setStatus(groupAttempt.getStatus());
    return access;
  }

  @Override
  public GroupAttemptActivities requestGroupAttemptActivity(Id groupAttemptId, Id nextUserId)
      throws KeyNotFoundException, PersistenceException
  {
    // Expired rows are removed before the new user is queued, so the handover step below works
    // only from unexpired rows.
    _activityDAO.deleteExpiredActivities(groupAttemptId);
    _activityDAO.addUserIntoWaitingQueue(groupAttemptId, nextUserId);
    _activityDAO.giveControlToNextUserInWaitingQueue(groupAttemptId);
    return peekGroupAttemptActivity(groupAttemptId);
  }

  @Override
  public GroupAttemptActivities releaseGroupAttemptActivity(Id groupAttemptId, Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    _activityDAO.deleteByUserAttempt(groupAttemptId, userId);
    return peekGroupAttemptActivity(groupAttemptId);
  }

  @Override
  public GroupAttemptActivities releaseGroupAttemptActivityToNextOwner(Id groupAttemptId, Id userId, Id nextUserId)
      throws KeyNotFoundException, PersistenceException
  {
    // The snapshots returned by release and by emptying the queue are discarded; only the final
    // peek, taken after all three steps, goes back to the caller.
    releaseGroupAttemptActivity(groupAttemptId, userId);
    _activityDAO.giveControlToSpecifiedUser(groupAttemptId, nextUserId);
    emptyGroupAttemptActivityQueue(groupAttemptId);
    return peekGroupAttemptActivity(groupAttemptId);
  }

  @Override
  public GroupAttemptActivities releaseGroupAttemptActivityPickNextOwner(Id groupAttemptId, Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    releaseGroupAttemptActivity(groupAttemptId, userId);
    // The next owner is picked from the queue before the queue is emptied; in the reverse order,
    // no waiter would be left to take control.
    _activityDAO.giveControlToNextUserInWaitingQueue(groupAttemptId);
    emptyGroupAttemptActivityQueue(groupAttemptId);
    return peekGroupAttemptActivity(groupAttemptId);
  }

  @Override
  public GroupAttemptActivities keepAliveGroupAttemptActivity(Id groupAttemptId, Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    // A user with no activity row skips the timestamp refresh but still triggers the expiry
    // cleanup and the handover below.
    Optional<GroupAttemptActivity> logResult = _activityDAO.loadByUserAttempt(groupAttemptId, userId);
    if (logResult.isPresent())
    {
      GroupAttemptActivity log = logResult.get();
      log.setLastAccessedDate(Calendar.getInstance());
      _activityDAO.persist(log);
    }
    // now handle/update the current owner
    // if there is a next content item in line, then get control
    _activityDAO.deleteExpiredActivities(groupAttemptId);
    _activityDAO.giveControlToNextUserInWaitingQueue(groupAttemptId);
    return peekGroupAttemptActivity(groupAttemptId);
  }

  @Override
  public GroupAttemptActivities emptyGroupAttemptActivityQueue(Id groupAttemptId)
      throws KeyNotFoundException, PersistenceException
  {
    _activityDAO.deleteWaitingActivities(groupAttemptId);
    return peekGroupAttemptActivity(groupAttemptId);
  }

  @Override
  public void deleteExpiredActivities(Id groupAttemptId) throws PersistenceException
  {
    _activityDAO.deleteExpiredActivities(groupAttemptId);
  }

}
