package blackboard.platform.contentarea.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads comments; the map argument selects which owner's comment table is used.
 */
public interface CommentDbLoader extends Loader {
    /**
     * Unlike the attachment and content area beans, this bean id is the full interface name.
     */
    public static final String TYPE = "blackboard.platform.contentarea.service.CommentDbLoader";
    
    /** Load Comment by ID
     * @param commentId
     * @param map
     * @return Comment
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public Comment loadByCommentId(Id commentId, DbObjectMap map) throws KeyNotFoundException, PersistenceException;
    
    /**
     * 
     * @param commentId
     * @param map
     * @param con
     * @return
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    
    public Comment loadByCommentId(Id commentId, DbObjectMap map, Connection con) throws KeyNotFoundException, PersistenceException;
    
    /**
     *
     * @param entityId
     * @param map
     * @return List<Comments>
     * @throws KeyNotFoundException
     * @throws PersistenceException */
    public List<Comment> loadByEntityId(Id entityId, DbObjectMap map) throws KeyNotFoundException, PersistenceException;
    /**
     * 
     * @param entityId
     * @param map
     * @param con
     * @return List<Comments>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public List<Comment> loadByEntityId(Id entityId, DbObjectMap map, Connection con) throws KeyNotFoundException, PersistenceException;
    
    
    /**
     * Gets the loader
     */
    public static final class Default{
        /**
         * The cast fails if the bean registered under TYPE does not implement this interface.
         */
        public static CommentDbLoader getInstance() throws PersistenceException{
            return (CommentDbLoader) PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader(TYPE);
        }
    }
}
