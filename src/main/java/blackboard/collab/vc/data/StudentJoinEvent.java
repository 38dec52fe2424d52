package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

/**
 * StudentJoinEvent defines an archive event generated when a student joins a virtual classroom session.
 *
 */
public class StudentJoinEvent
    extends ArchiveEvent
{

    @SuppressWarnings("unchecked")
    public static final DataType DATA_TYPE = new DataType(StudentJoinEvent.class);

    /**
     * No-argument constructor used when instances are created by reflection during loading.
     */
    public StudentJoinEvent() {
        super();
    }

    /**
     * Constructs a StudentJoinEvent with the specified config and data.
     *
     * @param sourceUserId the user generating the event
     * @param archiveId the archive in which this event occurred
     * @param timestamp the time of the event (at the server)
     */
    public StudentJoinEvent(Id sourceUserId, Id archiveId, Date timestamp) {
        super();
        setSourceUserId(sourceUserId);
        setArchiveId(archiveId);
        setTimestamp(timestamp);
        // Fixed type; ArchiveEventDbMap binds STUDENT_JOIN to type key "4".
        setEventType(ArchiveEvent.Type.STUDENT_JOIN);
    }
}
