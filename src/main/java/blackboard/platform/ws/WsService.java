package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.InsertUse;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.validation.constraints.Length;

import java.util.Calendar;

@Table("ws_service")
public class WsService
    extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType(WsService.class);

    /**
     * Stored as "0", "1" and "2", matching OFF, COMMON and INDIVIDUAL by position.
     */
    @EnumValueMapping(values = {"0","1","2"})
    public enum LogType
    {
        OFF,
        COMMON,
        INDIVIDUAL
    };

    /**
     * Only ANY ("A") and TOOL ("T") exist at service level. Per-operation restrictions live in
     * WsOperations.
     */
    @EnumValueMapping(values = {"A","T"})
    public enum AuthRestrictionType
    {
        ANY,
        TOOL
    };

    @Column(value = "name", def = "name", multiByte = true)
    private String _name;

    /**
     * Excluded from both inserts and updates, so this value only comes back from the database and
     * has no setter.
     */
    @Column(value = "dtcreated", def = "dateCreated")
    @InsertUse(Use.None)
    @UpdateUse(Use.None)
    private Calendar _dateCreated;

    @Column(value = "active_ind", def = "isActive")
    private Boolean _activeFlag;

    @Column(value = "ssl_required_ind", def = "sslRequired")
    private Boolean _sslRequiredFlag;

    @Column(value = "discoverable_ind", def = "isDiscoverable")
    private Boolean _discoverableFlag;

    @Column(value = "logging_ind", def = "logType")
    private LogType _loggingType;

    @Column(value = "auth_restriction_ind", def = "auth_restriction_ind")
    private AuthRestrictionType _auth_restriction_ind;

    /**
     * Gets whether the web service is active
     * @return
     */
    public boolean get_activeFlag()
    {
        // Each boolean getter in this class unboxes a Boolean field and throws
        // NullPointerException while that field is null.
        return _activeFlag;
    }

    /**
     * Sets whether the web service is active
     * @param flag
     */
    public void set_activeFlag(boolean flag)
    {
        _activeFlag = flag;
    }

    /**
     * Gets whether the web service is discoverable
     * @return
     */
    public boolean get_discoverableFlag()
    {
        return _discoverableFlag;
    }

    /**
     * Sets whether the web service is discoverable
     * @param flag
     */
    public void set_discoverableFlag(boolean flag)
    {
        _discoverableFlag = flag;
    }

    /**
     * Gets the logging type
     * @return
     */
    public LogType get_loggingType()
    {
        return _loggingType;
    }

    /**
     * Sets the logging type
     * @param type
     */
    public void set_loggingType(LogType type)
    {
        _loggingType = type;
    }

    /**
     * Gets the name of the web service
     * @return
     */
    @Length(min=1, max=128, message = "webservice.name.too.long")    
    public String get_name()
    {
        return _name;
    }

    /**
     * Sets the name of the web service
     * @param _name
     */
    public void set_name(String _name)
    {
        this._name = _name;
    }

    /**
     * Gets whether SSL is required
     * @return
     */
    public boolean get_sslRequiredFlag()
    {
        return _sslRequiredFlag;
    }

    /**
     * Sets whether SSL is required
     * @param requiredFlag
     */
    public void set_sslRequiredFlag(boolean requiredFlag)
    {
        _sslRequiredFlag = requiredFlag;
    }

    /**
     * Gets the date created
     * @return
     */
    public Calendar get_dateCreated()
    {
        return _dateCreated;
    }

    public AuthRestrictionType get_auth_restriction_ind()
    {
        return _auth_restriction_ind;
    }

    public void set_auth_restriction_ind(AuthRestrictionType _auth_restriction_ind)
    {
        this._auth_restriction_ind = _auth_restriction_ind;
    }
}
