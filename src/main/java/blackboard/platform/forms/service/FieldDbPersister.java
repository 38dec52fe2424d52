package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.Field;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * The FieldDbPersister persists Field objects to the database.
 */

public interface FieldDbPersister extends Persister
{

    /**
     * persists the Field to the db.  if the id of the object is _new_ then
     * a new Field is inserted otherwise the data is updated.
     *
     * @param field Field
     */
    public void persist(final Field field)
        throws ValidationException, PersistenceException;

    /**
     * persists the Field to the db.  if the id of the object is _new_ then
     * a new Field is inserted otherwise the data is updated.
     *
     * @param field Field
     */
    public void persist(final Field field, final Connection c)
        throws ValidationException, PersistenceException;


    /**
     * deletes the Field and its details from the db
     * with the given id.
     *
     * @param id id to delete
     */
    public void deleteById(final Id id)
        throws KeyNotFoundException, PersistenceException;

    /**
     * deletes the Field and its details from the db
     * with the given id.
     *
     * @param id id to delete
     * @param c Connection c
     */
    public void deleteById(final Id id, final Connection c)
        throws KeyNotFoundException, PersistenceException;


    /**
     * deletes the List of fields from the db with the
     * given step id.
     *
     * @param stepId id
     */
    public void deleteByStepId(Id stepId) throws
        KeyNotFoundException, PersistenceException;

    /**
     * deletes the List of fields from the db with
     * the given step id using an existing connection
     *
     * @param stepId id
     * @param c Connection c
     */
    public void deleteByStepId(Id stepId, Connection c) throws
        KeyNotFoundException, PersistenceException;


    /**
     * Key under which the db persistence manager registers this persister; getPersister resolves
     * by this exact string.
     */
    public static final String TYPE = "FieldDbPersister";
    /**
     * Holder for the standard lookup, reached as FieldDbPersister.Default.getInstance().
     */
    public final static class Default
    {
        /**
         * Resolves the persister through the db persistence manager on every call; no instance is
         * held here.
         */
        public static FieldDbPersister
            getInstance() throws PersistenceException
        {
            BbPersistenceManager bbPm =
                PersistenceServiceFactory.getInstance()
                .getDbPersistenceManager();
            // The cast fails with ClassCastException if the object registered under TYPE is not a
            // FieldDbPersister.
            return (FieldDbPersister) bbPm.getPersister(TYPE);
        }
    }

}
