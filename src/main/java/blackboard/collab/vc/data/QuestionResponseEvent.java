package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class QuestionResponseEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(QuestionResponseEvent.class);

  /**
   * Whether the response can be archived.
   */
  private boolean _isArchived = false;

  public QuestionResponseEvent()
  {
    // Default constructor
  }

  public QuestionResponseEvent(Id sourceUserId, Id archiveId, Date timestamp, String responseText, int questionId)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.QUESTION_RESPONSE);
    setTextArg(responseText);
    setParentEventId(questionId);
  }

  public String getResponseText()
  {
    return super.getTextArg();
  }

  public void setResponseText(String responseText)
  {
    super.setTextArg(responseText);
  }

  public int getQuestionId()
  {
    return super.getParentEventId();
  }

  public void setQuestionId(int questionId)
  {
    super.setParentEventId(questionId);
  }

  /**
   * @param isArchived True if the response can be archived. False implies otherwise.
   */
  public void setIsArchived(boolean isArchived)
  {
    this._isArchived = isArchived;
  }

  /**
   * @return True if the response can be archived. False implies otherwise.
   */
  public boolean isArchived()
  {
    return _isArchived;
  }
}
