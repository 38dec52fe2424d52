package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

/**
 * StudentDeactivatedEvent defines an event for when a student is deactivated
 *
 */
public class StudentDeactivatedEvent
    extends ArchiveEvent
{

    @SuppressWarnings("unchecked")
    public static final DataType DATA_TYPE = new DataType(StudentDeactivatedEvent.class);


    //default constructor for persistence use
    public StudentDeactivatedEvent()
    {
        super();
    }

    /**
     * Constructs a StudentDeactivatedEvent with the specified config and data.
     *
     * @param sourceUserId the user generating the event
     * @param archiveId the archive in which this event occurred
     * @param timestamp the time of the event (at the server)
     * @param targetUserId the user id of the deactivated student
     */
    public StudentDeactivatedEvent(Id sourceUserId, Id archiveId, Date timestamp, Id targetUserId) {
        super();
        setSourceUserId(sourceUserId);
        setArchiveId(archiveId);
        setTimestamp(timestamp);
        // The event type is always set here, so callers cannot build a deactivation event with
        // another type through this constructor.
        setEventType(ArchiveEvent.Type.STUDENT_DEACTIVATED);
        // Stored in the shared target user column that ArchiveEventDbMap maps as "TargetUserId".
        setTargetUserId(targetUserId);
    }

    /**
     * Get the user id of the deactivated student
     *
     * @return the user id of the deactivated student
     */
    @Override
    public Id getTargetUserId() {
        return super.getTargetUserId();
    }

    /**
     * Set the user id of the deactivated student
     *
     * @param targetUserId The user id of the deactivated student
     */
    @Override
    public void setTargetUserId(Id targetUserId) {
        // Delegates to the base field so the mapped "TargetUserId" column is what persists.
        super.setTargetUserId(targetUserId);
    }

}
