package blackboard.platform.forms;

import blackboard.persist.Id;
import blackboard.persist.metadata.ReferenceAttribute;

public interface FormEditable
{
	/**
	 * Attribute name shared by the reference annotation below and any lookup of the associated
	 * form.
	 */
	public static final String FORM_ID_ATTRIBUTE   ="associatedFormId";
	
	/**
	 * 
	 * @return The associated form's id
	 */
	public Id getAssociatedFormId();

	/**
	 * 
	 * @param id sets the associated form
	 */
	@ReferenceAttribute(
	    name    = FormEditable.FORM_ID_ATTRIBUTE,
	    type    = Form.class,
	    include = false)
	public void setAssociatedFormId(Id id);
}
