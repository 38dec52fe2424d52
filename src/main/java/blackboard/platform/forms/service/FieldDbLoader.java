package blackboard.platform.forms.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Field;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * The FieldDbLoader object loads Field objects from the database.
 */
public interface FieldDbLoader extends Loader
{

    /**
     * loads the Field from the db with the given id.
     *
     * @param id id to load
     * @return the Field
     */
    public Field loadById(Id id) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the Field from the db using an existing connection
     * with the given id.
     *
     * @param id id to load
     * @return the Field
     */
    public Field loadById(Id id, Connection c) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the List of fields from the db with the given step id.
     *
     * @param stepId id
     * @return the List of fields
     */
    public List<Field> loadByStepId(Id stepId) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the List of fields from the db with the
     * given step id using an existing connection
     *
     * @param stepId id
     * @return the List of fields
     */
    public List<Field> loadByStepId(Id stepId, Connection c) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the List of fields from the db with the given form id.
     *
     * @param formId id
     * @return the List of fields
     */
    public List<Field> loadByFormId(Id formId) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the List of fields from the db with the
     * given form id using an existing connection
     *
     * @param formId id
     * @return the List of fields
     */
    public List<Field> loadByFormId(Id formId, Connection c) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the number of fields related to the specified AttributeDefinition name and DataType
     *
     * @param attrDefName String
     * @param attrDefDt DataType
     * @return int
     */
    public int loadCountByAttributeNameAndEntityDatatype(String attrDefName, DataType attrDefDt, Connection c) throws
        PersistenceException;


    /**
     * Key under which the db persistence manager registers this loader; it must match that
     * registration exactly, or getLoader finds nothing under this name.
     */
    public static final String TYPE = "FieldDbLoader";
    /**
     * Holder for the standard lookup of the loader, kept nested so callers reach it as
     * FieldDbLoader.Default.getInstance().
     */
    public final static class Default
    {
        /**
         * Asks the db persistence manager for its loader on every call; nothing is cached here, so
         * the manager's own lookup decides whether repeated calls share one instance.
         */
        public static FieldDbLoader
            getInstance() throws PersistenceException
        {
            BbPersistenceManager bbPm =
                PersistenceServiceFactory.getInstance()
                .getDbPersistenceManager();
            // The cast throws ClassCastException if the loader registered under TYPE does not
            // implement FieldDbLoader.
            return (FieldDbLoader)bbPm.getLoader(TYPE);
        }
    }

}
