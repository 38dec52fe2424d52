/*
 * Maps rows of lti_tool_proxy_custom, each a single key/value string pair attached to an
 * LTIToolProxy, so a proxy's custom parameters are spread over one row per key. Only the proxy id
 * is checked for null; key and value are free strings with no uniqueness or format rule enforced
 * here.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.NotNull;

@Table("lti_tool_proxy_custom")
public class LTIToolProxyCustom extends AbstractIdentifiable {

	public static final DataType DATA_TYPE = new DataType(LTIToolProxyCustom.class);
	
	/**
	 * Same foreign key column name as the other child tables of lti_tool_proxy.
	 */
	@Column(value="lti_tool_proxy_pk1", def=LTIToolProxyCustomDef.LTI_TOOL_PROXY_ID)
	@RefersTo(LTIToolProxy.class)
	private Id _toolProxyId;

	@Column(value="lti_key", def=LTIToolProxyCustomDef.LTI_KEY)
	private String _ltiKey;

	@Column(value="lti_value", def=LTIToolProxyCustomDef.LTI_VALUE)
	private String _ltiValue;

	@NotNull(message = "LTIToolProxyCustom.toolProxyId - is null")
	public Id getToolProxyId() {
		return _toolProxyId;
	}

	public void setToolProxyId(Id toolProxyId) {
		this._toolProxyId = toolProxyId;
	}

	public String getLtiKey() {
		return _ltiKey;
	}

	public void setLtiKey(String ltiKey) {
		this._ltiKey = ltiKey;
	}

	public String getLtiValue() {
		return _ltiValue;
	}

	public void setLtiValue(String ltiValue) {
		this._ltiValue = ltiValue;
	}

}
