package blackboard.collab.vc.data;

import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Date;

/**
 * WhiteboardEvent defines an archive event for a new whiteboard.
 *
 */
public class WhiteboardEvent
    extends ArchiveEvent
{

    @SuppressWarnings("unchecked")
    public static final DataType DATA_TYPE = new DataType(WhiteboardEvent.class);


    //default constructor for persistence use
    public WhiteboardEvent()
    {
        super();
    }

    /**
     * Constructs a WhiteboardEvent defining a new whiteboard.
     *
     * @param sourceUserId the user generating the event
     * @param archiveId the archive in which this event occurred
     * @param timestamp the time of the event (at the server)
     * @param url the image url of the whiteboard
     */
    public WhiteboardEvent(Id sourceUserId, Id archiveId, Date timestamp, String url) {
        super();
        setSourceUserId(sourceUserId);
        setArchiveId(archiveId);
        setTimestamp(timestamp);
        // Fixed type; ArchiveEventDbMap binds WHITEBOARD to type key "15".
        setEventType(ArchiveEvent.Type.WHITEBOARD);
        // The image URL has no column of its own and is stored in the shared text argument.
        setTextArg(url);
    }

    /**
     * Get the image url of the whiteboard.
     *
     * @return the image url of the whiteboard
     */
    public String getImageUrl() {
        // Reads the shared text argument, so any text stored there is returned as the URL.
        return getTextArg();
    }

    /**
     * Set the image url of the whiteboard.
     *
     * @param url the image url of the whiteboard
     */
    public void setImageUrl(String url) {
        setTextArg(url);
    }

}
