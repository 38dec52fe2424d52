package blackboard.data.content;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * The review state of a content item for one user, with whether the item is visible to the user
 * (it passes its availability rules and, where it is limited to groups, the user is in one).
 */
public class ContentStatus extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ContentStatus.class);

  public ContentStatus()
  {
    _bbAttributes.setId("UserId", Id.UNSET_ID);
    _bbAttributes.setId("ContentId", Id.UNSET_ID);
    _bbAttributes.setCalendar("ReviewedDate", null);
    _bbAttributes.setBoolean("PassesRule", true);
    _bbAttributes.setBoolean("AvailGroup", true);
    _bbAttributes.setObject("State", null);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  public void setUserId(Id userId)
  {
    _bbAttributes.setId("UserId", userId);
  }

  public Id getContentId()
  {
    return _bbAttributes.getSafeId("ContentId");
  }

  public void setContentId(Id contentId)
  {
    _bbAttributes.setId("ContentId", contentId);
  }

  public Calendar getReviewedDate()
  {
    return _bbAttributes.getCalendar("ReviewedDate");
  }

  public void setReviewedDate(Calendar reviewedDate)
  {
    _bbAttributes.setCalendar("ReviewedDate", reviewedDate);
  }

  /**
   * @return whether the user has reviewed the item
   */
  public boolean getReviewed()
  {
    return getReviewedDate() != null;
  }

  /**
   * @return whether the item passes its availability rules for the user
   */
  public boolean getPassesRule()
  {
    return _bbAttributes.getSafeBoolean("PassesRule");
  }

  /**
   * @return whether the item passes its availability rules and its group restriction for the user
   */
  public boolean getIsVisible()
  {
    return _bbAttributes.getSafeBoolean("PassesRule") && _bbAttributes.getSafeBoolean("AvailGroup");
  }

  /**
   * A state set on this object wins; otherwise a stored review date means the item is completed.
   */
  public State getState()
  {
    State state = (State) _bbAttributes.getObject("State");
    if (state != null)
    {
      return state;
    }
    return getReviewedDate() != null ? State.Completed : State.None;
  }

  public void setState(State state)
  {
    _bbAttributes.setObject("State", state);
  }

  /**
   * How far a user has got with an item; the order is the order of progress.
   */
  public enum State
  {
    None, Started, Completed
  }
}
