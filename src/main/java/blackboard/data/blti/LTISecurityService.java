/*
 * Persistent row in lti_security_service linking an LTIToolProxy to a type code and to a pair of
 * REST service and REST action strings. Fields map through @Column to property names from
 * LTISecurityServiceDef.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.NotNull;

/**
 * Represents a security related service
 *
 */
@Table("lti_security_service")
public class LTISecurityService
extends AbstractIdentifiable
{

	public static final DataType DATA_TYPE = new DataType(LTISecurityService.class);

	/**
	 * Single-letter codes defined for the type column; setType stores whatever string it receives
	 * without checking it against them.
	 */
	public static final String TOOL_TYPE = "T";
	public static final String END_USER_TYPE = "E";

	@Column(value="lti_tool_proxy_pk1", def=LTISecurityServiceDef.LTI_TOOL_PROXY_ID)
	@RefersTo(LTIToolProxy.class)
	private Id _toolProxyId;

	@Column(value="type", def = LTISecurityServiceDef.TYPE)
	private String _type;

	/**
	 * Service and action are stored as two separate strings, with no length or null limits in this
	 * class.
	 */
	@Column(value="rest_service", def = LTISecurityServiceDef.REST_SERVICE)
	private String _restService;

	@Column(value="rest_action", def = LTISecurityServiceDef.REST_ACTION)
	private String _restAction;

	@NotNull(message = "LTISecurityService.toolProxyId - is null")
	public Id getToolProxyId() {
		return(_toolProxyId);
	}

	public void setToolProxyId(Id toolProxyId) {
		_toolProxyId = toolProxyId;
	}

	public String getType() {
		return(_type);
	}

	public void setType(String type) {
		_type = type;
	}

	public String getRestService() {
		return(_restService);
	}

	public void setRestService(String restService) {
		_restService = restService;
	}

	public String getRestAction() {
		return(_restAction);
	}

	public void setRestAction(String restAction) {
		_restAction = restAction;
	}
}
