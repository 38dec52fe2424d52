package blackboard.platform.coursecontent;

import blackboard.data.ValidationException;
import blackboard.data.content.StaffInfo;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;
import java.util.ConcurrentModificationException;
import java.util.List;

/**
 * Interface for the StaffInfo Manager...
 */
public interface StaffInfoManager
{
    /**
     * Loads staff information by id
     * 
     * @param id
     * @param connection
     *            The WAC (web app connection) to use to make the query.
     * @return StaffInfo
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    StaffInfo loadById(Id id, Connection connection) throws KeyNotFoundException,
            PersistenceException;

    /**
     * Persists staff information
     * 
     * @param staff
     * @param connection
     *            The WAC (web app connection) to use to make the query.
     * @throws ValidationException
     * @throws PersistenceException
     */
    void persist(StaffInfo staff, Connection connection) throws ValidationException,
            PersistenceException;

    /**
     * Load all child staff info items for the specified parent
     * 
     * @param id
     * @param connection
     *            The WAC (web app connection) to use to make the query.
     * @return List<StaffInfo>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    List<StaffInfo> loadByParentId(Id id, Connection connection) throws KeyNotFoundException,
            PersistenceException;

    /**
     * Load top folder
     * 
     * @param courseId
     * @param connection
     *            The WAC (web app connection) to use to make the query.
     * @return  List<StaffInfo>
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    List<StaffInfo> loadTopFolder(Id courseId, Connection connection) throws KeyNotFoundException,
            PersistenceException;

    /**
     * Get top folder id
     * 
     * @param courseId
     * @param connection
     *            The WAC (web app connection) to use to make the query.
     * @return Id
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    Id loadTopFolderId(Id courseId, Connection connection) throws KeyNotFoundException,
            PersistenceException;

    /**
     * Reposition staff information item
     * 
     * @param courseSectionId
     * @param pos
     * @param connection
     *            The WAC (web app connection) to use to make the query.
     * @throws ConcurrentModificationException
     * @throws Exception
     */
    void reposition(Id courseSectionId, int pos, Connection connection)
            throws ConcurrentModificationException, Exception;

    /**
     * Remove staff information
     * 
     * @param id
     * @param connection
     *            The WAC (web app connection) to use to make the query.
     */
    void remove(Id id, Connection connection) throws PersistenceException;
}
