package blackboard.platform.gradebook2.groupattempt;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.gradebook2.GroupAttempt;

import java.util.Calendar;

/**
 * Records one user's presence on a group attempt. The owner is the row whose id the GroupAttempt
 * stores, and every other row for the same attempt counts as queued.
 */
@Table(value = "group_attempt_activity")
public class GroupAttemptActivity extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GroupAttemptActivity.class);

  @Column("group_attempt_pk1")
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId;

  @Column("last_access_date")
  private Calendar _lastAccessedDate = Calendar.getInstance();

  @Column("users_pk1")
  @RefersTo(User.class)
  private Id _userId;

  /**
   * Getter for the Last Access Date.
   * 
   * @return lastAccessedDate
   */
  public Calendar getLastAccessedDate()
  {
    return _lastAccessedDate;
  }

  /**
   * Setter for the Last Access Date.
   * 
   * @param lastAccessedDate
   */
  public void setLastAccessedDate(Calendar lastAccessedDate)
  {
    // The given Calendar is kept as is, not copied, so later changes the caller makes to it show
    // up here.
    _lastAccessedDate = lastAccessedDate;
  }

  /**
   * Getter for the user id.
   * 
   * @return userId
   */
  public Id getUserId()
  {
    return _userId;
  }

  /**
   * Setter for the user id.
   * 
   * @param userId
   */
  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  /**
   * Setter for the group attempt id.
   * 
   * @param groupAttemptId
   */
  public void setGroupAttemptId(Id groupAttemptId)
  {
    _groupAttemptId = groupAttemptId;
  }

  /**
   * Getter for the group attempt id.
   * 
   * @return groupAttemptId
   */
  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }
}
