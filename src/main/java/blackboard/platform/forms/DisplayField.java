package blackboard.platform.forms;

import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.RelationshipAttributeDefinition;

/**
 * <p>Used for attributes that should be displayed, but use the passed attribute value</p>
 * <p>Because the value of the field is not written to permanent storage it must be read
 * from the passed object. Therefore it can only be used with related attributes.</p>
 *
 */

public class DisplayField extends Field
{

	/**
	 * Default constructor. The field's attribute definition must still be set
	 * prior to persisting.
	 *
	 */
	public DisplayField()
	{
		super();
	}

	/**
	 * Constructor with a local attribute definition
	 *
	 *  @param attribute an AttributeDefinition for this field
	 */
	public DisplayField(PropertyAttributeDefinition attribute)
	{
	    // Passing the definition stores its name and entity type key as well, so the field can be
	    // persisted and the definition looked up again by name.
	    super.setAttribute(attribute);
	}

    /**
	 * Constructor with a non-local attribute definition
	 *
	 *  @param attribute a RelationshipAttributeDefinition for this field
	 */
	public DisplayField(RelationshipAttributeDefinition attribute)
	{
	    super.setAttribute(attribute);
	}

	/**
	 * The field is always readonly
	 *
	 * @see blackboard.platform.forms.Field#getIsWritable()
	 * @return False
	 */
	@Override
	public boolean getIsWritable()
	{
		// A display field only shows a value read from the related object, so it can never accept
		// input, whatever override flag is stored.
		return false;
	}

	/**
	 * The field is always not required
	 *
	 * @see blackboard.platform.forms.Field#getIsRequired()
	 * @return False
	 */
	@Override
	public boolean getIsRequired()
	{
		// Since nothing is written back, requiring a value would make no sense; the stored
		// required flag is ignored.
		return false;
	}

	/**
	 * @return FieldType.DisplayField
	 * @see blackboard.platform.forms.Field#getFieldType()
	 */
	@Override
	public FieldType getFieldType()
	{
		// Field.isRelated tests for this type, so changing it would stop forms from treating the
		// field as related.
		return FieldType.DisplayField;
	}
}
