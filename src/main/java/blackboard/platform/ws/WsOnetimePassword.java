/*
 * Maps one row of ws_onetime_passwords to an object holding a password string and the Calendar of
 * its creation, with plain getters and setters and no checks of its own.
 */
package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

@Table("ws_onetime_passwords")
public class WsOnetimePassword extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType(WsOnetimePassword.class);

    @Column(value="password", def="password", multiByte=true)
    private String _password;

    @Column(value="creation_time", def="creation_time")
    private Calendar _creationTime;

    public String getPassword()
    {
        return _password;
    }

    public void setPassword(String password)
    {
        _password = password;
    }

    /**
     * Returns the stored Calendar itself, not a copy, so changing the result changes this object's
     * creation time.
     */
    public Calendar getCreationTime()
    {
        return _creationTime;
    }

    public void setCreationTime(Calendar creationTime)
    {
        _creationTime = creationTime;
    }
}
