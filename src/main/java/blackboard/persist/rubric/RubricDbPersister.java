/*
 * Declares the database persister contract for rubrics: save one, delete one by id, or delete
 * every rubric under a work context id. It also offers single-field updates of the public flag,
 * deleted flag and work context id, each keyed by rubric id. Every operation has a twin that takes
 * a caller-supplied JDBC Connection. Default.getInstance casts the persister registered under TYPE
 * in the database persistence manager.
 */
package blackboard.persist.rubric;

import blackboard.data.ValidationException;
import blackboard.data.rubric.Rubric;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface RubricDbPersister extends Persister
{
    public static final String TYPE = "RubricDbPersister";
    
    void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
    
    void deleteById(Id id, Connection conn) throws KeyNotFoundException, PersistenceException;
    
    void deleteAllByWorkContextId(Id workContextId) throws KeyNotFoundException, PersistenceException;
    
    void deleteAllByWorkContextId(Id workContextId, Connection conn) throws KeyNotFoundException, PersistenceException;
    
    void persist(Rubric rubric) throws ValidationException, PersistenceException;
    
    void persist(Rubric rubric, Connection conn) throws ValidationException, PersistenceException;
    
    /**
     * Changes one field by id, so there is no need to load and re-persist the whole Rubric; the
     * Connection overload of this method is declared further down, after the updateWorkContextId
     * pair.
     */
    void updatePublicInd(Id id, boolean publicInd) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Reassigns the rubric to another work context by id; deleteAllByWorkContextId works on the
     * same key.
     */
    void updateWorkContextId(Id id, Id workContextId) throws KeyNotFoundException, PersistenceException;
    
    void updateWorkContextId(Id id, Id workContextId, Connection conn) throws KeyNotFoundException, PersistenceException;
    
    void updatePublicInd(Id id, boolean publicInd, Connection conn) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Sets the deleted flag by id, which is a separate operation from deleteById.
     */
    void updateDeletedInd(Id id, boolean deleted) throws KeyNotFoundException, PersistenceException;
    
    void updateDeletedInd(Id id, boolean deleted, Connection conn) throws KeyNotFoundException, PersistenceException;

    final static class Default
    {
      public static RubricDbPersister getInstance() throws PersistenceException
      {
        return (RubricDbPersister)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister(RubricDbPersister.TYPE);
      }
    }
}
