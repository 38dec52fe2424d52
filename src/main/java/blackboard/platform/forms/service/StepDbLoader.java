package blackboard.platform.forms.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Step;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * The StepDbLoader loads Step objects from the database.
 */

public interface StepDbLoader extends Loader
{

    /**
     * loads the Step from the db with the given id.
     *
     * @param id id to load
     * @return the Step
     */
    public Step loadById(Id id) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the Step from the db using an existing connection
     * with the given id.
     *
     * @param id id to load
     * @return the Step
     */
    public Step loadById(Id id, Connection c) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the List of steps from the db with the given form id.
     *
     * @param formId id
     * @return the List of steps
     */
    public List<Step> loadByFormId(Id formId) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the List of steps from the db with the
     * given form id using an existing connection
     *
     * @param formId id
     * @return the List of steps
     */
    public List<Step> loadByFormId(Id formId, Connection c) throws
        KeyNotFoundException, PersistenceException;


    /**
     * Key passed to getLoader; it must equal the name this loader is registered under.
     */
    public static final String TYPE = "StepDbLoader";
    /**
     * Holder for the standard lookup, reached as StepDbLoader.Default.getInstance().
     */
    public final static class Default
    {
        /**
         * Looks up the loader through the db persistence manager on each call.
         */
        public static StepDbLoader
            getInstance() throws PersistenceException
        {
            BbPersistenceManager bbPm =
                PersistenceServiceFactory.getInstance()
                .getDbPersistenceManager();
            // The cast throws ClassCastException if the loader registered under TYPE does not
            // implement StepDbLoader.
            return (StepDbLoader)bbPm.getLoader(TYPE);
        }
    }

}
