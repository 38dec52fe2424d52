package blackboard.data.discussionboard;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.util.lang.Prerelease;

/**
 * Convenience object containing certain aggregate statuses of a Conference.
 * 
 *
 */
@Prerelease
public class ConferenceStatus extends BbObject
{
  /**
   * This field is not final, unlike DATA_TYPE in the other beans, so it can be reassigned.
   */
  public static DataType DATA_TYPE  = new DataType(ConferenceStatus.class);

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Constructor.  The Object returned has all of the status counts set to 0.
   */
  public ConferenceStatus()
  {
    // All counts start at 0, so the int getters can unbox without a null check.
    _bbAttributes.setInteger(ConferenceStatusDef.FORUM_COUNT, 0);
    _bbAttributes.setInteger(ConferenceStatusDef.PARTICIPANT_COUNT, 0);
    _bbAttributes.setInteger(ConferenceStatusDef.MSG_COUNT, 0);
  }

  /**
   * Sets the forum count status.
   * 
   * @param forum_count
   */
  public void setForumCount(int forum_count)
  {
    _bbAttributes.setInteger(ConferenceStatusDef.FORUM_COUNT, forum_count);
  }

  /**
   * Gets the forum count status.
   * 
   * @return FORUM_COUNT The number of forums for this conference.
   */
  public int getForumCount()
  {
    return _bbAttributes.getInteger(ConferenceStatusDef.FORUM_COUNT);
  }

  /**
   * Sets the participant count status.
   * 
   * @param participant_count The number of participants for this conference.
   */
  public void setParticipantCount(int participant_count)
  {
    _bbAttributes.setInteger(ConferenceStatusDef.PARTICIPANT_COUNT, participant_count);
  }

  /**
   * Gets the participant count status.
   * 
   * @return PARTICIPANT_COUNT
   */
  public int getParticipantCount()
  {
    return _bbAttributes.getInteger(ConferenceStatusDef.PARTICIPANT_COUNT);
  }

  /**
   * Sets the message count status.
   * 
   * @param msg_count The number of messages for this conference.
   */
  public void setMsgCount(int msg_count)
  {
    _bbAttributes.setInteger(ConferenceStatusDef.MSG_COUNT, msg_count);
  }

  /**
   * Gets the msg count status.
   * 
   * @return MSG_COUNT
   */
  public int getMsgCount()
  {
    return _bbAttributes.getInteger(ConferenceStatusDef.MSG_COUNT);
  }
}
