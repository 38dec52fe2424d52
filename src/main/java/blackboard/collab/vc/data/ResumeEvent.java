/*
 * Archive event for a resume, with only the common source user, archive and timestamp. The full
 * constructor fixes its type to RESUME.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class ResumeEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(ResumeEvent.class);

  public ResumeEvent()
  {
    // Default constructor
  }

  public ResumeEvent(Id sourceUserId, Id archiveId, Date timestamp)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.RESUME);
  }
}
