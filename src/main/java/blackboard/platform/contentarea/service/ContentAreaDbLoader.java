package blackboard.platform.contentarea.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads content areas together with their comments and file attachments.
 */
public interface ContentAreaDbLoader extends Loader {
	/** The bean id. */
	public static final String TYPE = "ContentAreaDbLoader";

    /**
     * Loads a fully qualified ContentArea (inc. related data)
     * @param id
     * @return fully qualified ContentArea (inc. related data)
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public ContentArea loadById(Id id) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Loads a fully qualified ContentArea (inc. related data) (using supplied connection)
     * @param id
     * @param con
     * @return fully qualified ContentArea (inc. related data)
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public ContentArea loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Loads all ContentArea(s) in system 
     * @return List<ContentArea>
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public List<ContentArea> loadAll() throws KeyNotFoundException, PersistenceException;
    
    /**
     * Loads all ContentArea(s) in system (using supplied connection)
     * @param con
     * @return List<ContentArea>
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public List<ContentArea> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;
    
    /**
     * All ContentArea(s) for the given user
     * @param userId
     * @return
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public List<ContentArea> loadAllByUserId(Id userId) throws KeyNotFoundException, PersistenceException;
    
    /**
     * All ContentArea(s) for the given user (using supplied connection)
     * @param userId
     * @param con
     * @return
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public List<ContentArea> loadAllByUserId(Id userId, Connection con) throws KeyNotFoundException, PersistenceException;
    
    /**
     * Get all comments associated with ContentArea
     * @param id
     * @return
     * @throws PersistenceException */
    public List<Comment> loadComments(Id id) throws PersistenceException;
    
    /**
     * Gets all comments associated with ContentArea (Using Supplied Connection)
     * @param id
     * @param con
     * @return
     * @throws PersistenceException */
    public List<Comment> loadComments(Id id, Connection con) throws PersistenceException;
    
    /**
     * Return all files associated with ContentArea
     * @param id
     * @return
     * @throws PersistenceException */
    public List<Attachment> loadFiles(Id id) throws PersistenceException;
    
    /**
     * Gets all files associated with ContentArea (Using Supplied Connection)
     * @param id
     * @param con
     * @return
     * @throws PersistenceException */
    public List<Attachment> loadFiles(Id id, Connection con) throws PersistenceException;
    
    /**
     * Gets the loader
     */
    public static final class Default{
    	public static ContentAreaDbLoader getInstance() throws PersistenceException{
    		// The cast fails if the bean registered under TYPE does not implement this interface.
    		return (ContentAreaDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(TYPE);
    	}
    }
    
}
