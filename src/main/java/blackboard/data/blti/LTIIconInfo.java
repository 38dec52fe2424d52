/*
 * Persistent row in lti_icon_info attached to one LTIResourceHandler, storing a default location,
 * a key and an icon style. Each field is mapped to a column and to a property name from
 * LTIIconInfoDef. Validation reads the getter annotations, and LTIResourceHandler keeps instances
 * in its icon info list.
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
 * Represents a Icon info for a LTI resource handler
 *
 */
@Table("lti_icon_info")
public class LTIIconInfo
extends AbstractIdentifiable
{

	public static final DataType DATA_TYPE = new DataType(LTIIconInfo.class);

	@Column(value="lti_resource_handler_pk1", def=LTIIconInfoDef.LTI_RESOURCE_HANDLER_ID)
	@RefersTo(LTIResourceHandler.class)
	private Id _ltiResourceHandlerId;

	@Column(value="default_location", def=LTIIconInfoDef.DEFAULT_LOCATION)
	private String _defaultLocation;

	@Column(value="lti_key", def=LTIIconInfoDef.LTI_KEY)
	private String _ltiKey;

	@Column(value="icon_style", def=LTIIconInfoDef.ICON_STYLE)
	private String _iconStyle;

	@NotNull(message = "LTIIconInfo.ltiResourceHandlerId - is null")
	public Id getLtiResourceHandlerId() {
		return(_ltiResourceHandlerId);
	}

	public void setLtiResourceHandlerId(Id handlerId) {
		_ltiResourceHandlerId = handlerId;
	}

	/**
	 * Default location, key and style each need 1 to 255 characters, which rejects an empty
	 * string, and they share one message key in the blti bundle.
	 */
	@Length(min = 1, max = 255, message = "validation.placement.name.length", bundle = "blti")
	public String getDefaultLocation() {
		return(_defaultLocation);
	}

	public void setDefaultLocation(String defaultLocation) {
		_defaultLocation = defaultLocation;
	}

	@Length(min = 1, max = 255, message = "validation.placement.name.length", bundle = "blti")
	public String getLtiKey() {
		return(_ltiKey);
	}

	public void setLtiKey(String ltiKey) {
		_ltiKey = ltiKey;
	}

	@Length(min = 1, max = 255, message = "validation.placement.name.length", bundle = "blti")
	public String getIconStyle() {
		return(_iconStyle);
	}

	public void setIconStyle(String iconStyle) {
		_iconStyle = iconStyle;
	}

}
