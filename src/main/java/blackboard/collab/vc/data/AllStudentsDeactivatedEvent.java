/*
 * Archive event recording that all students were deactivated, with only the common source user,
 * archive and timestamp. The full constructor fixes the type, while the no-argument one leaves it
 * unset.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class AllStudentsDeactivatedEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(AllStudentsDeactivatedEvent.class);

  public AllStudentsDeactivatedEvent()
  {
    // Default constructor
  }

  public AllStudentsDeactivatedEvent(Id sourceUserId, Id archiveId, Date timestamp)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.ALL_STUDENTS_DEACTIVATED);
  }
}
