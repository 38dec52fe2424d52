package blackboard.platform.contentarea.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Saves content areas along with their comments and attachments, and makes copies of them.
 */
public interface ContentAreaDbPersister extends Persister {
	/** The bean id. */
	public static final String TYPE = "ContentAreaDbPersister";
    
    /**
     * Persist Content Area
     * @param ca
     * @return void
     * @throws ValidationException
     * @throws PersistenceException */
    public void persist(ContentArea ca) throws ValidationException, PersistenceException;
    
    /**
     * Persist Content Area (using supplied connection)
     * @param ca
     * @param con
     * @return void
     * @throws ValidationException
     * @throws PersistenceException */
    public void persist(ContentArea ca, Connection con) throws ValidationException, PersistenceException;
    
    /** Delete ContentArea by ID
     * @param caId
     * @return void
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public void deleteById(Id caId) throws KeyNotFoundException, PersistenceException;
    
    /** Delete ContentArea by ID (using supplied connection)
     * @param caId
     * @param con
     * @return void
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public void deleteById(Id caId, Connection con) throws KeyNotFoundException, PersistenceException;
    
    /** Adds Comment to ContentArea
     * @param caId
     * @param com
     * @return void
     * @throws ValidationException
     * @throws PersistenceException */
    public void persistComment(Id caId, Comment com) throws PersistenceException, ValidationException;
    
    /** Adds Comment to ContentArea using supplied connection
     * @param caId
     * @param com
     * @param con
     * @return void
     * @throws ValidationException
     * @throws PersistenceException */
    public void persistComment(Id caId, Comment com, Connection con) throws PersistenceException, ValidationException;
    
    /** Delete Comment by ID
     * @param commentId
     * @return void
     * @throws PersistenceException */
    public void deleteComment(Id commentId) throws PersistenceException;
    
    /** Delete Comment by ID (using supplied connection)
     * @param commentId
     * @param con
     * @return void
     * @throws PersistenceException */
    public void deleteComment(Id commentId, Connection con) throws PersistenceException;
    
    /** Adds Attachment to ContentArea
     * @param caId
     * @param att
     * @return void
     * @throws ValidationException
     * @throws PersistenceException */
    public void addFile(Id caId, Attachment att) throws PersistenceException, ValidationException;
    
    /** Adds Attachment to ContentArea using supplied connection
     * @param caId
     * @param att
     * @param con
     * @return void
     * @throws ValidationException
     * @throws PersistenceException */
    public void addFile(Id caId, Attachment att, Connection con) throws PersistenceException, ValidationException;
    
    /** Delete Attachment by ID
     * @param fileId
     * @return void
     * @throws PersistenceException */ 
    public void removeFile(Id fileId) throws PersistenceException;
    
    /** Delete Attachment by ID using supplied connection
     * @param fileId
     * @param con
     * @return void
     * @throws PersistenceException */ 
    public void removeFile(Id fileId, Connection con) throws PersistenceException;
    
    /** Copy ContentArea
     * @param ca
     * @return copy of ContentArea
     * @throws ValidationException
     * @throws PersistenceException */
    public ContentArea copy(ContentArea ca) throws ValidationException, PersistenceException;
    
    /** Copy ContentArea using supplied connection 
     * @param ca
     * @param con
     * @return copy of ContentArea
     * @throws ValidationException
     * @throws PersistenceException */
    public ContentArea copy(ContentArea ca, Connection con) throws ValidationException, PersistenceException;
    
    public static final class Default {
        public static ContentAreaDbPersister getInstance() throws PersistenceException {
        	// Resolves the persister bean registered under TYPE.
        	return (ContentAreaDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister(TYPE);            
        }
    }
}
