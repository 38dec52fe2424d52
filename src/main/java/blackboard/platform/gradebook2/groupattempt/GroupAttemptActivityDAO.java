package blackboard.platform.gradebook2.groupattempt;

import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Optional;

/**
 * Rows of group_attempt_activity. The owner of a group attempt is the row whose pk1 the
 * group_attempt row stores in group_attempt_activity_pk1; the other rows of the attempt wait in
 * line, first come first served (lowest pk1 first).
 */
public class GroupAttemptActivityDAO extends SimpleDAO<GroupAttemptActivity>
{
  /**
   * A row not kept alive for this many minutes is expired.
   */
  private static final int EXPIRY_MINUTES = 5;

  public GroupAttemptActivityDAO()
  {
    super(GroupAttemptActivity.class);
  }

  public List<GroupAttemptActivity> loadByGroupAttemptId(Id groupAttemptId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("groupAttemptId", groupAttemptId);
    q.addOrderBy("id");
    return getDAOSupport().loadList(q);
  }

  public Optional<GroupAttemptActivity> loadByUserAttempt(Id groupAttemptId, Id userId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("groupAttemptId", groupAttemptId);
    q.addWhere("userId", userId);
    return getDAOSupport().loadList(q).stream().findFirst();
  }

  /**
   * Adds a row for the user at the end of the line unless the user already has one.
   */
  public void addUserIntoWaitingQueue(Id groupAttemptId, Id userId)
  {
    if (!loadByUserAttempt(groupAttemptId, userId).isPresent())
    {
      GroupAttemptActivity activity = new GroupAttemptActivity();
      activity.setGroupAttemptId(groupAttemptId);
      activity.setUserId(userId);
      persist(activity);
    }
  }

  /**
   * When the attempt has no owner row any more, the first row in line becomes the owner.
   */
  public void giveControlToNextUserInWaitingQueue(Id groupAttemptId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("update group_attempt set group_attempt_activity_pk1 = (select min(pk1) from group_attempt_activity where group_attempt_pk1 = ?) where pk1 = ? and (group_attempt_activity_pk1 is null or group_attempt_activity_pk1 not in (select pk1 from group_attempt_activity where group_attempt_pk1 = ?))");
    query.setId(1, groupAttemptId);
    query.setId(2, groupAttemptId);
    query.setId(3, groupAttemptId);
    query.executeUpdate();
  }

  /**
   * The user's row becomes the owner; a user without a row leaves the attempt without owner.
   */
  public void giveControlToSpecifiedUser(Id groupAttemptId, Id userId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("update group_attempt set group_attempt_activity_pk1 = (select min(pk1) from group_attempt_activity where group_attempt_pk1 = ? and users_pk1 = ?) where pk1 = ?");
    query.setId(1, groupAttemptId);
    query.setId(2, userId);
    query.setId(3, groupAttemptId);
    query.executeUpdate();
  }

  public void deleteByUserAttempt(Id groupAttemptId, Id userId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("delete from group_attempt_activity where group_attempt_pk1 = ? and users_pk1 = ?");
    query.setId(1, groupAttemptId);
    query.setId(2, userId);
    query.executeUpdate();
  }

  /**
   * Deletes every row of the attempt but the owner's.
   */
  public void deleteWaitingActivities(Id groupAttemptId)
  {
    JdbcQueryHelper query = new JdbcQueryHelper("delete from group_attempt_activity where group_attempt_pk1 = ? and pk1 not in (select group_attempt_activity_pk1 from group_attempt where pk1 = ? and group_attempt_activity_pk1 is not null)");
    query.setId(1, groupAttemptId);
    query.setId(2, groupAttemptId);
    query.executeUpdate();
  }

  /**
   * Deletes the rows of the attempt last accessed more than EXPIRY_MINUTES ago.
   */
  public void deleteExpiredActivities(Id groupAttemptId)
  {
    Calendar expiry = Calendar.getInstance();
    expiry.add(Calendar.MINUTE, -EXPIRY_MINUTES);
    JdbcQueryHelper query = new JdbcQueryHelper("delete from group_attempt_activity where group_attempt_pk1 = ? and last_access_date < ?");
    query.setId(1, groupAttemptId);
    query.setCalendar(2, expiry);
    query.executeUpdate();
  }
}
