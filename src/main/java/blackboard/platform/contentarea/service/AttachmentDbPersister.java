package blackboard.platform.contentarea.service;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Saves and deletes attachments; the map argument selects the owning entity's attachment table.
 */
public interface AttachmentDbPersister extends Persister {
	/** The bean id. */
	public static final String TYPE = "AttachmentDbPersister";
    
    /**
     * @param id
     * @param att
     * @param map
     * @return void
     * @throws ValidationException
     * @throws PersistenceException */
    public void persist(Id id, Attachment att, DbObjectMap map) throws ValidationException, PersistenceException;
    
    /**
     * @param id
     * @param att
     * @param map
     * @param con
     * @return void
     * @throws ValidationException
     * @throws PersistenceException */
    public void persist(Id id, Attachment att, DbObjectMap map, Connection con) throws ValidationException, PersistenceException;
    
    /** Deletes Attachment for File Id
     * @param fileId
     * @param map
     * @return void
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public void deleteByFileId(Id fileId, DbObjectMap map) throws KeyNotFoundException, PersistenceException;
    
    /** Deletes Attachment for File Id (using supplied connection)
     * @param fileId
     * @param map
     * @param con
     * @return void
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public void deleteByFileId(Id fileId, DbObjectMap map, Connection con) throws KeyNotFoundException, PersistenceException;
    
    /**
     * @param persister
     * @param fileId
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteByFileId(EntityPersister persister, Id fileId) throws KeyNotFoundException, PersistenceException;
    
    /**
     * @param persister
     * @param fileId
     * @param con
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteByFileId(EntityPersister persister, Id fileId, Connection con) throws KeyNotFoundException, PersistenceException;
    
    /** Deletes all Attachments for Entity Id
     * @param entityId
     * @param map
     * @return void
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public void deleteByEntityId(Id entityId, DbObjectMap map) throws KeyNotFoundException, PersistenceException;
    
    /** Deletes all Attachments for Entity Id (using supplied connection)
     * @param entityId
     * @param map
     * @param con
     * @return void
     * @throws KeyNotFoundException
     * @throws  PersistenceException */
    public void deleteByEntityId(Id entityId, DbObjectMap map, Connection con) throws KeyNotFoundException, PersistenceException;
   
    /** Persists Attachment through the given entity persister (using supplied connection)
     * @param bean
     * @param att
     * @param con
     * @return void
     * @throws ValidationException
     * @throws PersistenceException */
    public void persist(EntityPersister bean, Attachment att, Connection con) throws ValidationException, PersistenceException;
	
    /** Persists Attachment through the given entity persister
     * @param bean
     * @param att
     * @return void
     * @throws ValidationException
     * @throws PersistenceException */
    public void persist(EntityPersister bean, Attachment att) throws ValidationException, PersistenceException;

	/**
	 * Callback that saves the owning entity for an attachment and returns it, using the given
	 * connection.
	 */
	public interface EntityPersister {
		public Identifiable persistEntity(Attachment att, Connection con) throws PersistenceException, ValidationException; 
	}
    
    /**
     * Resolves the persister bean registered under TYPE.
     */
    public static final class Default{
        public static AttachmentDbPersister getInstance() throws PersistenceException{
            return (AttachmentDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister(TYPE);
        }
    }

}
