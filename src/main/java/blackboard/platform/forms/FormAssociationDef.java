package blackboard.platform.forms;

import blackboard.data.BbObjectDef;

/**
 * Attribute keys stored on FormAssociation; the form is the parent, each association its child.
 */
public interface FormAssociationDef extends BbObjectDef
{
    /**
     * The event relationship. Form is 
     * the parent and each association is the child of the form.
     */
    public static final String FORM_ID = "formId";
    
    /**
     * The entity id of object that uses this form association. Technically
     * the forms system defines the entity these associations fall under.
     */
    public static final String ENTITY_ID = "entityId";
}
