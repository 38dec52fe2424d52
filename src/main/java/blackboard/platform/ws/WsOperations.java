package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * A single operation of a web service, with its enabled flag and the
 * authentication restriction that applies to it.
 */
@Table("ws_operations")
public class WsOperations
    extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType(WsOperations.class);

    /**
     * The stored codes pair with the constants in order: ANY is "A", DEFAULT is "D" and TOOL is
     * "T". Unlike the service-level enum, this one adds DEFAULT.
     */
    @EnumValueMapping(values = {"A","D","T"})
    public enum AuthRestrictionType
    {
        ANY,
        DEFAULT,
        TOOL
    }

    /**
     * A primitive int, so an operation that never had its service key set is saved with service
     * key 0.
     */
    @Column(value = "ws_service_pk1", def = "ws_service_pk1")
    private int _ws_service_pk1;

    @Column(value = "operation_name", def = "operation_name", multiByte = true)
    private String _operation_name;

    @Column(value = "enabled_ind", def = "enabled")
    private Boolean _enabledFlag;

    @Column(value = "auth_restriction_ind", def = "auth_restriction_ind")
    private AuthRestrictionType _auth_restriction_ind;

    /**
     * Gets the ws service id
     * @return
     */
    public int get_ws_service_pk1()
    {
        return _ws_service_pk1;
    }

    /**
     * Sets the ws service id
     * @param _ws_service_pk1
     */
    public void set_ws_service_pk1(int _ws_service_pk1)
    {
        this._ws_service_pk1 = _ws_service_pk1;
    }

    /**
     * Gets the ws operation name
     * @return
     */
    public String get_operation_name()
    {
        return _operation_name;
    }

    /**
     * Sets the ws operation name
     * @param _operation_name
     */
    public void set_operation_name(String _operation_name)
    {
        this._operation_name = _operation_name;
    }

    /**
     * Gets the enabled flag for the operation
     * @return
     */
    public boolean get_enabledFlag()
    {
        // Unboxes the Boolean field, so this throws NullPointerException if the enabled flag was
        // never set.
        return _enabledFlag;
    }

    /**
     * Sets the enabled flag for the operation
     * @param flag
     */
    public void set_enabledFlag(boolean flag)
    {
        _enabledFlag = flag;
    }

    /**
     * Gets the auth restriction type for this operation
     * 
     * @return
     */
    public AuthRestrictionType get_auth_restriction_ind()
    {
        return _auth_restriction_ind;
    }

    /**
     * Sets the auth restriction type for this operation
     * 
     * @param _auth_restriction_ind
     */
    public void set_auth_restriction_ind(AuthRestrictionType _auth_restriction_ind)
    {
        this._auth_restriction_ind = _auth_restriction_ind;
    }
}
