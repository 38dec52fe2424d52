package blackboard.platform.contentarea.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Saves and deletes comments; the id passed to persist is the owning entity.
 */
public interface CommentDbPersister extends Persister {
    /**
     * The bean id is the full interface name, so it must match the registration exactly.
     */
    public static final String TYPE = "blackboard.platform.contentarea.service.CommentDbPersister";
    
    /**
     * 
     * @param id
     * @param com
     * @param map
     * @return void
     * @throws ValidationException
     * @throws PersistenceException
     */
    public void persist(Id id, Comment com, DbObjectMap map) throws ValidationException, PersistenceException;
    
    /**
     * 
     * @param id
     * @param com
     * @param map
     * @param con
     * @return void
     * @throws ValidationException
     * @throws PersistenceException
     */
    public void persist(Id id, Comment com, DbObjectMap map, Connection con) throws ValidationException, PersistenceException;
    
    /** Deletes the comment by comment ID
     * @param commentId
     * @return void
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public void deleteByCommentId(Id commentId) throws KeyNotFoundException, PersistenceException;
    
    /**
     * 
     * @param commentId
     * @param con
     * @return void
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public void deleteByCommentId(Id commentId, Connection con) throws KeyNotFoundException, PersistenceException;
    
    public static final class Default{
        /**
         * Resolves the persister bean registered under TYPE.
         */
        public static CommentDbPersister getInstance() throws PersistenceException{
            return (CommentDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getPersister(TYPE);
        }
    }
    
}
