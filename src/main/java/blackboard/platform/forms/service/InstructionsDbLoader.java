package blackboard.platform.forms.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Instructions;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * The InstructionsDbLoader loads Instructions objects from the database.
 */

public interface InstructionsDbLoader extends Loader
{

    /**
     * loads the Instructions from the db with the given id.
     *
     * @param id id to load
     * @return the Instructions
     */
    public Instructions loadById(Id id) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the Instructions from the db using an existing connection
     * with the given id.
     *
     * @param id id to load
     * @return the Instructions
     */
    public Instructions loadById(Id id, Connection c) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the List of Instructions from the db with the given step id.
     *
     * @param stepId id
     * @return the List of Instructions
     */
    public List<Instructions> loadByStepId(Id stepId) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the List of Instructions from the db with the
     * given step id using an existing connection
     *
     * @param stepId id
     * @return the List of Instructions
     */
    public List<Instructions> loadByStepId(Id stepId, Connection c) throws
        KeyNotFoundException, PersistenceException;


    /**
     * Key passed to getLoader; it must equal the name this loader is registered under in the db
     * persistence manager.
     */
    public static final String TYPE = "InstructionsDbLoader";
    /**
     * Holder for the standard lookup, reached as InstructionsDbLoader.Default.getInstance().
     */
    public final static class Default
    {
        /**
         * Looks up the loader through the db persistence manager on each call; nothing is cached
         * here.
         */
        public static InstructionsDbLoader
            getInstance() throws PersistenceException
        {
            BbPersistenceManager bbPm =
                PersistenceServiceFactory.getInstance()
                .getDbPersistenceManager();
            // The cast throws ClassCastException if the loader registered under TYPE does not
            // implement InstructionsDbLoader.
            return (InstructionsDbLoader)bbPm.getLoader(TYPE);
        }
    }

}
