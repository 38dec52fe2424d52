package blackboard.platform.forms;

import blackboard.persist.Id;

/**
 * An abstract definition which represents an element within a step.
 * 
 */
@SuppressWarnings("serial")
public abstract class StepElement extends OrderableElement
{
    /**
     * Constructor
     */
    public StepElement()
    {
        super();
        // A new element starts with an unset step id; Step.addChild assigns the real one.
        _bbAttributes.setId("StepId", Id.UNSET_ID);
    }
    
    /**
     * Return the id of the step
     * 
     * @return Id
     */
    public Id getStepId()    {   return _bbAttributes.getSafeId("StepId");  }
    
    /**
     * Set the id of the step
     * 
     * @param stepId
     */
    public void setStepId(Id stepId) { _bbAttributes.setId("StepId", stepId); }
    
    /**
     * Subclasses return a type name identifying the kind of element.
     */
    public abstract String getType();
}
