/*
 * Archive event recording a student's activation, with the student's id in the shared TargetUserId
 * slot. It overrides the protected accessors as public so code outside the package can reach that
 * id. The full constructor fixes the type to STUDENT_ACTIVATED.
 */
package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

public class StudentActivatedEvent extends ArchiveEvent
{
  public static final DataType DATA_TYPE = new DataType(StudentActivatedEvent.class);

  public StudentActivatedEvent()
  {
    // Default constructor
  }

  public StudentActivatedEvent(Id sourceUserId, Id archiveId, Date timestamp,
        Id targetUserId)
  {
    setSourceUserId(sourceUserId);
    setArchiveId(archiveId);
    setTimestamp(timestamp);
    setEventType(ArchiveEvent.Type.STUDENT_ACTIVATED);
    setTargetUserId(targetUserId);
  }

  public Id getTargetUserId()
  {
    return super.getTargetUserId();
  }

  public void setTargetUserId(Id targetUserId)
  {
    super.setTargetUserId(targetUserId);
  }
}
