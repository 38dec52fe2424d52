/*
 * Archive event for a posted question. The question text is kept in the shared TextArg slot and
 * the question id in EventId, so getQuestionId and getEventId return the same value. A
 * QuestionResponseEvent points back to a question by holding that id as its parent event id.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class AskQuestionEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(AskQuestionEvent.class);

  public AskQuestionEvent()
  {
    // Default constructor
  }

  public AskQuestionEvent(Id sourceUserId, Id archiveId, Date timestamp, String questionText, int questionId)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.ASK_QUESTION);
    setTextArg(questionText);
    setEventId(questionId);
  }

  public String getQuestionText()
  {
    return super.getTextArg();
  }

  public void setQuestionText(String questionText)
  {
    super.setTextArg(questionText);
  }

  public int getQuestionId()
  {
    return super.getEventId();
  }

  public void setQuestionId(int questionId)
  {
    super.setEventId(questionId);
  }
}
