package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

/**
 * StudentLeaveEvent defines an archive event generated when a student leaves a virtual classroom session.
 *
 */
public class StudentLeaveEvent
    extends ArchiveEvent
{

    @SuppressWarnings("unchecked")
    public static final DataType DATA_TYPE = new DataType(StudentLeaveEvent.class);

    /**
     * No-argument constructor used when instances are created by reflection during loading.
     */
    public StudentLeaveEvent() {
        super();
    }

    /**
     * Constructs a StudentLeaveEvent with the specified config and data.
     *
     * @param sourceUserId the user generating the event
     * @param archiveId the archive in which this event occurred
     * @param timestamp the time of the event (at the server)
     */
    public StudentLeaveEvent(Id sourceUserId, Id archiveId, Date timestamp) {
        super();
        setSourceUserId(sourceUserId);
        setArchiveId(archiveId);
        setTimestamp(timestamp);
        // Fixed type; ArchiveEventDbMap binds STUDENT_LEAVE to type key "6".
        setEventType(ArchiveEvent.Type.STUDENT_LEAVE);
    }
}
