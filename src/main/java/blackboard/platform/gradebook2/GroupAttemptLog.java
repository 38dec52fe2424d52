/*
 * Records when a user last accessed a group attempt, as a row of group_attempt_log keyed by
 * attempt and user. The access date defaults to creation time. The two display getters render the
 * user's short name and the date in the current locale, and return empty strings when the user id
 * or the date is null.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Calendar;

@Table("group_attempt_log")
public class GroupAttemptLog extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GroupAttemptLog.class);
  public static final int MAX_COMMENT_LENGTH = 80;

  @Column("group_attempt_pk1")
  @RefersTo(GroupAttempt.class)
  private Id _groupAttemptId;

  @Column("last_access_date")
  private Calendar _lastAccessedDate = Calendar.getInstance();

  @Column("users_pk1")
  @RefersTo(User.class)
  private Id _userId;

  public GroupAttemptLog()
  {}

  /**
   * @param lastAccessedDate
   *          the lastAccessedDate to set
   */
  public void setLastAccessedDate(Calendar lastAccessedDate)
  {
    _lastAccessedDate = lastAccessedDate;
  }

  /**
   * @return the lastAccessedDate
   */
  public Calendar getLastAccessedDate()
  {
    return _lastAccessedDate;
  }

  /**
   * @param userId
   *          the userId to set
   */
  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  /**
   * @return the userId
   */
  public Id getUserId()
  {
    return _userId;
  }

  /**
   * @param groupAttemptId
   *          the groupAttemptId to set
   */
  public void setGroupAttemptId(Id groupAttemptId)
  {
    _groupAttemptId = groupAttemptId;
  }

  /**
   * @return the groupAttemptId
   */
  public Id getGroupAttemptId()
  {
    return _groupAttemptId;
  }

  public String getLastAccessedBy()
  {
    // The user is loaded on every call, and any load failure is rethrown as an unchecked
    // exception.
    if (_userId == null)
      return "";
    try
    {
      User user = UserDbLoader.Default.getInstance().loadById(_userId);
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      return locale.formatName(user, BbLocale.Name.SHORT);
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  public String getFormattedAccessDate()
  {
    if (null == _lastAccessedDate)
    {
      return "";
    }

    // Uses medium date and time style, the same format GroupAttempt uses for its dates.
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDateTime(_lastAccessedDate.getTime(),
                                 BbLocale.Date.MEDIUM,
                                 BbLocale.Time.MEDIUM);
  }
}
