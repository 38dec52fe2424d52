/*
 * Maps one row of ws_tool_entitlements: an entitlement uid, a usage kind, and the holder, given as
 * an integer client key or as a plug-in Id. Values pass through unchecked. The camelCase setters
 * for the uid and usage forward to the underscore setters, so either name writes the same field.
 */
package blackboard.platform.ws;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.plugin.PlugIn;

/**
 * Web Service entitlements granted to Tool Consumers
 */

@Table("ws_tool_entitlements")
public class WsToolEntitlements
    extends AbstractIdentifiable
{
    public static final DataType DATA_TYPE = new DataType(WsToolEntitlements.class);

    /**
     * Each constant is stored as the letter at its position in values, so Tool is written as T,
     * Ticket as K and User as U; reordering the constants or the letters changes how stored rows
     * are read.
     */
    @EnumValueMapping(values = {"T","K","U"})
    public enum UsageType
    {
        Tool,
        Ticket,
        User
    }

    /**
     * Boxed, so the key may be null, and the getter and setter pass null through unchanged.
     */
    @Column(value = "ws_client_pk1", def = "ws_client_pk1")
    private Integer _ws_client_pk1;
    
    @Column(value = "entitlement_uid", def = "entitlement_uid", multiByte = false)
    private String _entitlement_uid;
    
    @Column(value = "usage", def = "usage")
    private UsageType _usage;

    /**
     * Set instead of the client id when the entitlement is granted to a plug-in.
     */
    @Column(value = "plugins_pk1", def = "plugins_pk1")
    @RefersTo(PlugIn.class)
    private Id _pluginId;

    /**
     * Gets the ws client id
     *
     * @return
     */
    public Integer get_ws_client_pk1()
    {
        return _ws_client_pk1;
    }

    /**
     * Sets the ws client id
     *
     * @param _ws_client_pk1
     */
    public void set_ws_client_pk1(Integer _ws_client_pk1)
    {
        this._ws_client_pk1 = _ws_client_pk1;
    }

	public String get_entitlement_uid() {
		return _entitlement_uid;
	}

	public void set_entitlement_uid(String _entitlement_uid) {
		this._entitlement_uid = _entitlement_uid;
	}

	public UsageType get_usage() {
		return _usage;
	}

	public void set_usage(UsageType _usage) {
		this._usage = _usage;
	}

	public void setEntitlementUid(String entitlementUid) {
		set_entitlement_uid(entitlementUid);
	}

	public void setUsage(UsageType usage) {
		set_usage(usage);
	}

	public Id getPluginId() {
		return _pluginId;
	}

	public void setPluginId(Id pluginId) {
		_pluginId = pluginId;
	}
  
}
