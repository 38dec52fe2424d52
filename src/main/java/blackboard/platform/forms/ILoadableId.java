package blackboard.platform.forms;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

/**
 * This interface can be implemented by any field that 
 * uses a unique identifier to look up objects in the DB
 *
 */

public interface ILoadableId {
    
    /**
     * Given a Unique Identifier to load the object from the DB, 
     * get the ID of the object
     * @param uniqueId
     * @return the Object id
     * @throws PersistenceException 
     */
    public Id getLoadableId(String uniqueId)
        throws PersistenceException;
    /**
     * Given an ID of an object, get the viewable identifier
     * @param objId the object id
     * @return the viewable identifier for the object id.
     * @throws PersistenceException 
     */
    public String getViewableIdentifier(Id objId)
        throws PersistenceException;

}
