/*
 * Maps one ws_sessions row: a session id string plus the Calendars of its last change and its
 * expiry, read and written through plain accessors. The class itself neither orders the two times
 * nor requires an id.
 */
package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

/**
 * Persists a session ticket and the associated session writable values
 *
 */
@Table("ws_sessions")
public class WsSession extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType(WsSession.class);

    @Column(value="session_id", multiByte=true, def="session_id")
    private String _sessionId;

    @Column(value="last_modified", def="last_modified")
    private Calendar _lastModified;

    @Column(value="expiry_time", def="expiry_time")
    private Calendar _expiryTime;

    public String getSessionId()
    {
        return _sessionId;
    }

    public void setSessionId(String sessionId)
    {
        _sessionId = sessionId;
    }

    public Calendar getLastModified()
    {
        return _lastModified;
    }

    public void setLastModified(Calendar lastModified)
    {
        _lastModified = lastModified;
    }

    /**
     * Returns the stored Calendar itself, not a copy, so a caller that moves it also moves this
     * session's expiry.
     */
    public Calendar getExpiryTime()
    {
        return _expiryTime;
    }

    public void setExpiryTime(Calendar expiryTime)
    {
        _expiryTime = expiryTime;
    }
}
