/*
 * Persistent row in lti_base_url_choice that belongs to an LTIToolProxy and holds a selector
 * together with a secure base URL and a default base URL. Fields map to columns through @Column,
 * using property names from LTIBaseUrlChoiceDef, and validation checks the constraints placed on
 * the getters.
 */
package blackboard.data.blti;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.constraints.NotNull;

/**
 * Represents a base url choice between a secure url and non secure url
 *
 */
@Table("lti_base_url_choice")
public class LTIBaseUrlChoice
extends AbstractIdentifiable
{

	public static final DataType DATA_TYPE = new DataType(LTIBaseUrlChoice.class);

	/**
	 * Foreign key column to the owning tool proxy; its getter carries no validation constraint.
	 */
	@Column(value="lti_tool_proxy_pk1", def=LTIBaseUrlChoiceDef.LTI_TOOL_PROXY_ID)
	@RefersTo(LTIToolProxy.class)
	private Id _toolProxyId;

	@Column(value="selector", def=LTIBaseUrlChoiceDef.SELECTOR)
	private String _selector;

	@Column(value="secure_base_url", def=LTIBaseUrlChoiceDef.SECURE_BASE_URL)
	private String _secureBaseUrl;

	@Column(value="default_base_url", def=LTIBaseUrlChoiceDef.DEFAULT_BASE_URL)
	private String _defaultBaseUrl;

	public Id getToolProxyId() {
		return(_toolProxyId);
	}

	public void setToolProxyId(Id toolProxyId) {
		_toolProxyId = toolProxyId;
	}

	/**
	 * Selector and secure URL must be 1 to 255 characters long, so an empty string fails; all
	 * three string getters share one message key.
	 */
	@Length(min = 1, max = 255, message = "validation.placement.handle.length", bundle = "blti")
	public String getSelector() {
		return(_selector);
	}

	public void setSelector(String selector) {
		_selector = selector;
	}

	@Length(min = 1, max = 255, message = "validation.placement.handle.length", bundle = "blti")
	public String getSecureBaseUrl() {
		return(_secureBaseUrl);
	}

	public void setSecureBaseUrl(String secureBaseUrl) {
		_secureBaseUrl = secureBaseUrl;
	}
	
	@NotNull(message = "LTIBaseUrlChoice.defaultBaseUrl - is null")
	@Length(min = 1, max = 255, message = "validation.placement.handle.length", bundle = "blti")
	public String getDefaultBaseUrl() {
		return(_defaultBaseUrl);
	}

	public void setDefaultBaseUrl(String defaultBaseUrl) {
		_defaultBaseUrl = defaultBaseUrl;
	}

}
