package blackboard.platform.forms;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * <tt>FormAssociation</tt> is the data object that represents the
 * relationship of a <tt>Form</tt> to an entity that points to that form.
 * The entity id is not necessarily the id of the <tt>Form</tt> but
 * rather an id that points to the entity that is based on the <tt>Form</tt>.
 */
public class FormAssociation extends BbObject
{
    public FormAssociation()
    {
        super();
        // A new association starts with an unset form id and no entity id until both are supplied.
        _bbAttributes.setId(FormAssociationDef.FORM_ID, Id.UNSET_ID);
        _bbAttributes.setString(FormAssociationDef.ENTITY_ID, null);
    }

    /**
     * Creates a <tt>FormAssociation</tt> for the given <tt>Form</tt>
     * with the given entity id but does not persist it.
     *
     * @param formId
     * @param entityId
     */
    public FormAssociation(Id formId, String entityId)
    {
        // Only builds the object; persisting is a separate step.
        super();
        _bbAttributes.setId(FormAssociationDef.FORM_ID, formId);
        _bbAttributes.setString(FormAssociationDef.ENTITY_ID, entityId);
    }

    @Override
    public DataType getDataType()
    {
        return DATA_TYPE;
    }

    /**
     * Returns the entity id of the event this associates with.
     *
     * @return the entity id.
     */
    public String getEntityId()
    {
        // The entity id is kept as a string because it points to whatever entity uses the form,
        // not to the form itself.
        return _bbAttributes.getSafeString(FormAssociationDef.ENTITY_ID);
    }

    /**
     * Returns an abstract data type that defines this specific entity type and provides meta data pertaining to
     * this <code>AbstractDataType</code>.
     */
    public static final DataType DATA_TYPE = new DataType(FormAssociation.class);
}
