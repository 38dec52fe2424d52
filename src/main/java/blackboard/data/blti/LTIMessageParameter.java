/*
 * Persistent row in lti_message_parameter giving one named parameter of an LTIMessage, with a
 * fixed string and a variable string. Fields map through @Column to property names from
 * LTIMessageParameterDef.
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
 * Represents a parameter of a BLTI message
 *
 */
@Table("lti_message_parameter")
public class LTIMessageParameter
extends AbstractIdentifiable
{

	public static final DataType DATA_TYPE = new DataType(LTIMessageParameter.class);

	@Column(value="lti_message_pk1", def = LTIMessageParameterDef.LTI_MESSAGE_ID)
	@RefersTo(LTIMessage.class)
	private Id _messageId;

	/**
	 * Fixed and variable columns are stored independently, and nothing in this class requires
	 * either one to be set.
	 */
	@Column(value="fixed", def = LTIMessageParameterDef.FIXED)
	private String _fixed;

	@Column(value="variable", def = LTIMessageParameterDef.VARIABLE)
	private String _variable;

	@Column(value="name", def = LTIMessageParameterDef.NAME)
	private String _name;

	@NotNull(message = "LTIMessageParameter.messageId - is null")
	public Id getMessageId() {
		return(_messageId);
	}

	public void setMessageId(Id messageId) {
		_messageId = messageId;
	}

	public String getFixed() {
		return(_fixed);
	}

	public void setFixed(String fixed) {
		_fixed = fixed;
	}

	public String getVariable() {
		return(_variable);
	}

	public void setVariable(String variable) {
		_variable = variable;
	}

	@NotNull(message = "LTIMessageParameter.name - is null")
	public String getName() {
		return(_name);
	}

	public void setName(String name) {
		_name = name;
	}

}
