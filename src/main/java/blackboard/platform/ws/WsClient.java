/*
 * Maps one row of the ws_client table to an object with a vendor id, program id, shared secret,
 * description and two yes/no indicators, each column bound to its field by annotation. The getters
 * and setters only read and write those fields, and the two length rules on the id getters are the
 * only validation declared here.
 */
package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.Length;

@Table("ws_client")
public class WsClient extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType(WsClient.class);

    @Column(value = "vendor_id", def="vendor_id", multiByte = true)
    private String _vendor_id;
    @Column(value = "program_id", def="program_id", multiByte = true)
    private String _program_id;
    @Column(value = "shared_secret", def="shared_secret", multiByte = true)
    private String _shared_secret;
    @Column(value = "description", multiByte = true, lob = true)
    private String _description;
    @Column("allow_reregister_ind")
    private Boolean _allow_reregister_ind;
    @Column("available_ind")
    private Boolean _available_ind;

    /**
     * Validation requires between 1 and 128 characters and reports the "max.128" message key for
     * either bound, so an empty id also fails with that key.
     */
    @Length(min=1, max=128, message = "max.128")
    public String get_vendor_id()
    {
        return _vendor_id;
    }

    public void set_vendor_id(String _vendor_id)
    {
        this._vendor_id = _vendor_id;
    }

    @Length(min=1, max=128, message = "max.128")
    public String get_program_id()
    {
        return _program_id;
    }

    public void set_program_id(String _program_id)
    {
        this._program_id = _program_id;
    }

    public String get_shared_secret()
    {
        return _shared_secret;
    }

    public void set_shared_secret(String _shared_secret)
    {
        this._shared_secret = _shared_secret;
    }

    public String get_description()
    {
        return _description;
    }

    public void set_description(String _description)
    {
        this._description = _description;
    }

    /**
     * The stored Boolean is unboxed here, so reading the flag while it is null (never set, or
     * loaded as null) throws NullPointerException; get_available_ind behaves the same way.
     */
    public boolean get_allow_reregister_ind()
    {
        return _allow_reregister_ind;
    }

    public void set_allow_reregister_ind(boolean _allow_reregister_ind)
    {
        this._allow_reregister_ind = _allow_reregister_ind;
    }

    public boolean get_available_ind()
    {
        return _available_ind;
    }

    public void set_available_ind(boolean _available_ind)
    {
        this._available_ind = _available_ind;
    }
}
