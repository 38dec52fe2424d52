package blackboard.platform.forms.service;

import blackboard.persist.metadata.AttributeDefinition;
import blackboard.platform.forms.Field;

import java.util.List;

/**
 * The Field Manager handles processing of Field related operations.
 */

public interface FieldManager
{


    /**
     * Returns all the Field Types that are relevant to the specified Attribute Definition.
     *
     * @param attr
     * @return
     */
    public abstract List<Field.FieldType> getSupportedFieldTypes(AttributeDefinition attr);

    /**
     * Instantiates a Field of the given type that will have it's value tied to the specified Attribute Definition.
     *
     * @param fieldType
     * @param attr
     * @return
     */
    public abstract Field instantiateField(Field.FieldType fieldType, AttributeDefinition attr);
}
