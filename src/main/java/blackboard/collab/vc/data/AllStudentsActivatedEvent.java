/*
 * Archive event recording that all students were activated, with only the common source user,
 * archive and timestamp. The full constructor fixes the type, while the no-argument one leaves it
 * unset.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class AllStudentsActivatedEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(AllStudentsActivatedEvent.class);

  public AllStudentsActivatedEvent()
  {
    // Default constructor
  }

  public AllStudentsActivatedEvent(Id sourceUserId, Id archiveId, Date timestamp)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.ALL_STUDENTS_ACTIVATED);
  }
}
