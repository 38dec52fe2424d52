package blackboard.platform.contentarea.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads attachments; the DbObjectMap argument selects which owner's attachment table is read.
 */
public interface AttachmentDbLoader extends Loader {
	/** The bean id. */
	public static final String TYPE = "AttachmentDbLoader";
    
    /** Load Attachment by ID
     * @param id
     * @return fully qualified Attachment (incl. related data)
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public Attachment loadById(Id id) throws KeyNotFoundException, PersistenceException;
    
    /** Load Attachment by ID (using supplied connection)
     * @param id
     * @param con
     * @return fully qualified Attachment (incl. related data)
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public Attachment loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
    
    /** Load Attachment by file ID
     * @param fileId
     * @param map
     * @return fully qualified Attachment (incl. related data)
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public Attachment loadByFileId(Id fileId, DbObjectMap map) throws KeyNotFoundException, PersistenceException;
    
    /** Load Attachment by file ID (using supplied connection)
     * @param fileId
     * @param map
     * @param con
     * @return fully qualified Attachment (incl. related data)
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public Attachment loadByFileId(Id fileId, DbObjectMap map, Connection con) throws KeyNotFoundException, PersistenceException;

    /** Load all attachments by entity Id 
     * @param id 
     * @param map
     * @return all attachments for entity id
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public List<Attachment> loadByEntityId(Id id, DbObjectMap map) throws KeyNotFoundException, PersistenceException;

    /** Load all attachments by entity Id (using supplied connection)
     * @param id
     * @param map
     * @param con
     * @return all attachments for entity id
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public List<Attachment> loadByEntityId(Id id, DbObjectMap map, Connection con) throws KeyNotFoundException, PersistenceException;
    
    /** Load Attachment by file ID
     * @param fileId
     * @param map
     * @return fully qualified Attachment (incl. related data)
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public List<Object> loadObjectByFileId(Id fileId, DbObjectMap map) throws KeyNotFoundException, PersistenceException;
    
    /** Load Attachment by file ID (using supplied connection)
     * @param fileId
     * @param map
     * @param con
     * @return fully qualified Attachment (incl. related data)
     * @throws KeyNotFoundException
     * @throws  PersistenceException */
    public List<Object> loadObjectByFileId(Id fileId, DbObjectMap map, Connection con) throws KeyNotFoundException, PersistenceException;
    
    /** Load all attachments by entity Id
     * @param id
     * @param map
     * @return all attachments for entity id
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public List<List<Object>> loadObjectsByEntityId(Id id, DbObjectMap map) throws KeyNotFoundException, PersistenceException;
    
    /** Load all attachments by entity Id (using supplied connection)
     * @param id
     * @param map
     * @param con
     * @return all attachments for entity id
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public List<List<Object>> loadObjectsByEntityId(Id id, DbObjectMap map, Connection con) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Looks up the registered loader; each overload without a connection is the same call made
     * without a caller-supplied connection.
     */
    public static final class Default
    {
    	public static AttachmentDbLoader getInstance() throws PersistenceException
    	{
    		// The cast fails if the bean registered under TYPE does not implement this interface.
    		return (AttachmentDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(TYPE);
    	}
    }
}
