package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.Step;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * The StepDbPersister persists Step objects to the database.
 */

public interface StepDbPersister extends Persister
{

    /**
     * persists the Step to the db.  if the id of the object is _new_ then
     * a new Step is inserted otherwise the data is updated.
     *
     * @param step Step
     */
    public void persist(final Step step)
        throws ValidationException, PersistenceException;

    /**
     * persists the Step to the db.  if the id of the object is _new_ then
     * a new Step is inserted otherwise the data is updated.
     *
     * @param step Step
     */
    public void persist(final Step step, final Connection c)
        throws ValidationException, PersistenceException;


    /**
     * deletes the Step and its details from the db
     * with the given id.
     *
     * @param id id to delete
     */
    public void deleteById(final Id id)
        throws KeyNotFoundException, PersistenceException;

    /**
     * deletes the Step and its details from the db
     * with the given id.
     *
     * @param id id to delete
     * @param c Connection c
     */
    public void deleteById(final Id id, final Connection c)
        throws KeyNotFoundException, PersistenceException;


    /**
     * Key passed to getPersister; it must equal the name this persister is registered under.
     */
    public static final String TYPE = "StepDbPersister";
    /**
     * Holder for the standard lookup, reached as StepDbPersister.Default.getInstance().
     */
    public final static class Default
    {
        /**
         * Resolves the persister from the db persistence manager on each call; no reference is
         * kept here.
         */
        public static StepDbPersister
            getInstance() throws PersistenceException
        {
            BbPersistenceManager bbPm =
                PersistenceServiceFactory.getInstance()
                .getDbPersistenceManager();
            // The cast fails with ClassCastException if the persister registered under TYPE is not
            // a StepDbPersister.
            return (StepDbPersister) bbPm.getPersister(TYPE);
        }
    }

}
