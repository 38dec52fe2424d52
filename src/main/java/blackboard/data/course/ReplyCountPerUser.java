package blackboard.data.course;

import blackboard.data.user.User;
import blackboard.persist.Id;

/**
 * All three counts are Long and stay null until their setter is called, so readers must handle
 * null rather than assume zero.
 */
public class ReplyCountPerUser<T extends User> extends CountUnit<T>
{
  /**
   * Valued count for top level only replies.
   */
  private Long _topLevelReplyCount;

  /**
   * Valued count for top level and second level replies.
   */
  private Long _secondLevelReplyCount;

  /**
   * Valued count for top level reply.
   */
  private Long _initialPostCount;

  /**
   * User id database value.
   */
  private Id _userId;

  /**
   * Creates the count holder for the given user.
   *
   * @param userId
   *          User Id.
   */
  public ReplyCountPerUser(final Id userId)
  {
    // The user id is set only here and has no setter.
    _userId = userId;
  }

  /**
   * Retrieves the user id.
   *
   * @return the user id.
   */
  public Id getUserId()
  {
    return _userId;
  }

  /**
   * Retrieves the top level only reply count.
   *
   * @return the top level only reply count
   */
  public Long getTopLevelReplyCount()
  {
    return _topLevelReplyCount;
  }

  /**
   * Sets the top level only reply count.
   *
   * @param topCount
   *          the top level only reply count.
   */
  public void setTopLevelReplyCount(final Long topCount)
  {
    _topLevelReplyCount = topCount;
  }

  /**
   * Retrieves the top and second level reply count.
   *
   * @return the top level and second level reply count
   */
  public Long getSecondLevelReplyCount()
  {
    return _secondLevelReplyCount;
  }

  /**
   * Sets the top and second level reply count.
   *
   * @param secondCount
   *          the top and second level reply count.
   */
  public void setSecondLevelReplyCount(final Long secondCount)
  {
    // This count holds top and second level replies together, not second level replies alone.
    _secondLevelReplyCount = secondCount;
  }

  /**
   * Retrieves the top level reply count.
   *
   * @return the top level reply count
   */
  public Long getInitialPostCount()
  {
    return _initialPostCount;
  }

  /**
   * Sets the top level reply count.
   *
   * @param initialPostCount
   *          the top level reply count.
   */
  public void setInitialPostCount(final Long initialPostCount)
  {
    // Despite the name, the docs describe this as the top level reply count, kept apart from the
    // top-level-only count.
    _initialPostCount = initialPostCount;
  }
}
