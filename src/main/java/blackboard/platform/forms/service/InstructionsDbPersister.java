package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.Instructions;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * The InstructionsDbPersister persists Instructions objects to the database.
 */

public interface InstructionsDbPersister extends Persister
{

    /**
     * persists the Instructions to the db.  if the id of the object is _new_ then
     * a new Instructions is inserted otherwise the data is updated.
     *
     * @param instructions Instructions
     */
    public void persist(final Instructions instructions)
        throws ValidationException, PersistenceException;

    /**
     * persists the Instructions to the db.  if the id of the object is _new_ then
     * a new Instructions is inserted otherwise the data is updated.
     *
     * @param instructions Instructions
     */
    public void persist(final Instructions instructions, final Connection c)
        throws ValidationException, PersistenceException;


    /**
     * deletes the Instructions and its details from the db
     * with the given id.
     *
     * @param id id to delete
     */
    public void deleteById(final Id id)
        throws KeyNotFoundException, PersistenceException;

    /**
     * deletes the Instructions and its details from the db
     * with the given id.
     *
     * @param id id to delete
     * @param c Connection c
     */
    public void deleteById(final Id id, final Connection c)
        throws KeyNotFoundException, PersistenceException;


    /**
     * deletes the List of Instructions from the db with the
     * given step id.
     *
     * @param stepId id
     */
    public void deleteByStepId(Id stepId) throws
        KeyNotFoundException, PersistenceException;

    /**
     * deletes the List of Instructions from the db with
     * the given step id using an existing connection
     *
     * @param stepId id
     * @param c Connection c
     */
    public void deleteByStepId(Id stepId, Connection c) throws
        KeyNotFoundException, PersistenceException;


    /**
     * Key passed to getPersister; it must equal the name this persister is registered under in the
     * db persistence manager.
     */
    public static final String TYPE = "InstructionsDbPersister";
    /**
     * Holder for the standard lookup, reached as InstructionsDbPersister.Default.getInstance().
     */
    public final static class Default
    {
        /**
         * Resolves the persister from the db persistence manager on every call; this class keeps
         * no instance.
         */
        public static InstructionsDbPersister
            getInstance() throws PersistenceException
        {
            BbPersistenceManager bbPm =
                PersistenceServiceFactory.getInstance()
                .getDbPersistenceManager();
            // The cast fails with ClassCastException if the persister registered under TYPE is not
            // an InstructionsDbPersister.
            return (InstructionsDbPersister) bbPm.getPersister(TYPE);
        }
    }

}
