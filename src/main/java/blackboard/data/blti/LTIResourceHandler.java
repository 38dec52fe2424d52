/*
 * Persistent row in lti_resource_handler belonging to one LTIToolProxy. It holds a resource type,
 * plus a name and a description, each stored as a key and a default value. It also carries two
 * in-memory lists of LTIIconInfo and LTIMessage children, which callers fill through the getters,
 * and those children point back by handler id. Columns map through @Column to property names from
 * LTIResourceHandlerDef.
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

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a resource handler in a tool proxy
 *
 */
@Table("lti_resource_handler")
public class LTIResourceHandler
extends AbstractIdentifiable
{

	public static final DataType DATA_TYPE = new DataType(LTIResourceHandler.class);

	private final List<LTIIconInfo> _iconInfoList = new ArrayList<LTIIconInfo>();
	private final List<LTIMessage> _messageList = new ArrayList<LTIMessage>();

	@Column(value="lti_tool_proxy_pk1", def=LTIResourceHandlerDef.LTI_TOOL_PROXY_ID)
	@RefersTo(LTIToolProxy.class)
	private Id _toolProxyId;

	@Column(value="resource_type", def = LTIResourceHandlerDef.RESOURCE_TYPE)
	private String _resourceType;

	@Column(value="resource_name_key", def = LTIResourceHandlerDef.RESOURCE_NAME_KEY)
	private String _resouceNameKey;

	@Column(value="resource_name_default_value", def = LTIResourceHandlerDef.RESOURCE_NAME_DEFAULT_VALUE)
	private String _resourceNameDefaultValue;

	@Column(value="description_key", def = LTIResourceHandlerDef.DESCRIPTION_KEY)
	private String _descriptionKey;

	@Column(value="description_default_value", def = LTIResourceHandlerDef.DESCRIPTION_DEFAULT_VALUE)
	private String _desriptionDefaultValue;

	@NotNull(message = "LTIResourceHandler.toolProxyId - is null")
	public Id getToolProxyId() {
		return(_toolProxyId);
	}

	public void setToolProxyId(Id lTIToolProxyId) {
		_toolProxyId = lTIToolProxyId;
	}

	/**
	 * @return the resourceType
	 */
	@NotNull(message = "LTIResourceHandler.resourceType - is null")
	@Length(max = 255, message = "validation.placement.description.length", bundle = "blti")
	public String getResourceType() {
		// Resource type is both required and capped at 255 characters, while the name key, the
		// description key and the description default carry only the length cap.
		return(_resourceType);
	}

	/**
	 * @param resourceType the resourceType to set
	 */
	public void setResourceType(String resourceType) {
		_resourceType = resourceType;
	}

	/**
	 * @return the resouceNameKey
	 */
	@Length(max = 255, message = "validation.placement.description.length", bundle = "blti")
	public String getResouceNameKey() {
		return(_resouceNameKey);
	}

	/**
	 * @param resouceNameKey the resouceNameKey to set
	 */
	public void setResouceNameKey(String resouceNameKey) {
		_resouceNameKey = resouceNameKey;
	}

	/**
	 * @return the resourceNameDefaultValue
	 */
	@NotNull(message = "LTIResourceHandler.resourceDefaultNameValue - is null")
	@Length(max = 255, message = "validation.placement.description.length", bundle = "blti")
	public String getResourceNameDefaultValue() {
		// The default name value is required and capped at 255 characters, so a handler can pass
		// validation without a name key but not without a default name.
		return(_resourceNameDefaultValue);
	}

	public void setResourceNameDefaultValue(String resourceNameDefaultValue) {
		_resourceNameDefaultValue = resourceNameDefaultValue;
	}

	/**
	 * @return the descriptionKey
	 */
	@Length(max = 255, message = "validation.placement.description.length", bundle = "blti")
	public String getDescriptionKey() {
		return(_descriptionKey);
	}

	/**
	 * @param descriptionKey the descriptionKey to set
	 */
	public void setDescriptionKey(String descriptionKey) {
		_descriptionKey = descriptionKey;
	}

	/**
	 * @return the desriptionDefaultValue
	 */
	@Length(max = 255, message = "validation.placement.description.length", bundle = "blti")
	public String getDesriptionDefaultValue() {
		return(_desriptionDefaultValue);
	}

	/**
	 * @param desriptionDefaultValue the desriptionDefaultValue to set
	 */
	public void setDesriptionDefaultValue(String desriptionDefaultValue) {
		_desriptionDefaultValue = desriptionDefaultValue;
	}

	/**
	 * Callers add messages to this list directly. Nothing here sets an added message's resource
	 * handler id, so that link has to be set on the message itself.
	 */
	public List<LTIMessage> getMessages() {
		return(_messageList);
	}

	public List<LTIIconInfo> getIconInfoList() {
		return(_iconInfoList);
	}
}
