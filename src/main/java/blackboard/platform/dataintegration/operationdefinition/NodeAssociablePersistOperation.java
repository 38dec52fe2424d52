package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;

import java.util.List;

/**
 * Operations that are NodeAssociable.
 */
public abstract class NodeAssociablePersistOperation extends BatchUIDOperation {

    /**
     * The operation type string is passed unchanged to BatchUIDOperation. Subclasses supply the
     * parent node paths through the abstract accessors.
     */
    public NodeAssociablePersistOperation(String operationType) {
        super(operationType);
    }
    
    /**
     * Set the list of external parent node paths to associate the entity to.
     */
    public abstract void setParentNodeList(SettableValue<List<String>> parentNodeList); 
    
    /**
     * Get the list of external parent node paths
     * 
     * @return the external parent node paths
     */
    public abstract SettableValue<List<String>> getParentNodeList();
}
