package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;

/**
 * The RemoveOperation interface is intended to be implement by any operation
 * that wished to remove data in Blackboard. It defines the structure and
 * contract that all handlers can use to guarantee consistent behavior.
 * 
 */
public interface RemoveOperation extends Operation
{
    /**
     * Sets the removeType field. This field determines
     * how and if the removal can or cannot be done.
     * 
     * @param removeType the RemoveType
     */
    public void setRemoveType(RemoveType removeType);
       
    /**
     * Gets the removeType field. This field determines
     * how and if the removal can or cannot be done.
     * 
     * @return the RemoveType
     */
    public RemoveType getRemoveType();

    /** 
     * Gets the batch uid field.
     * 
     * @return the batchUid as a setttable String value 
     */
    public SettableValue<String> getBatchUid();
}
