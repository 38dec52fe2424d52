package blackboard.platform.forms.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Form;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * The FormDbLoader provides form objects from the database.
 */

public interface FormDbLoader extends Loader
{

    /**
     * loads the Form from the db with the given id.
     *
     * @param id id to load
     * @return the Form
     */
    public Form loadById(Id id) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the Form from the db using an existing connection
     * with the given id.
     *
     * @param id id to load
     * @return the Form
     */
    public Form loadById(Id id, Connection c) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the Form from the db with the given integrationKey.
     *
     * @param integrationKey integrationKey to load
     * @return the Form
     */
    public Form loadByIntegrationKey(String integrationKey) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the Form from the db using an existing connection
     * with the given integrationKey.
     *
     * @param integrationKey integrationKey to load
     * @return the Form
     */
    public Form loadByIntegrationKey(String integrationKey, Connection c) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the List of Forms for the entity data type
     *
     * @param datatype
     * @return the List of Forms
     */
    public List<Form> loadByEntityDataType(DataType datatype) throws
        PersistenceException;

    /**
     * loads the List of Forms for the entity data type, using an existing connection
     *
     * @param datatype
     * @return the List of Forms
     */
    public List<Form> loadByEntityDataType(DataType datatype, Connection c) throws
        PersistenceException;

    /**
     * loads the List of available Forms for the entity data type
     *
     * @param datatype
     * @return the List of available Forms
     */
    public List<Form> loadAvailableByEntityDataType(DataType datatype) throws
        PersistenceException;

    /**
     * loads the List of available Forms for the entity data type, using an existing connection
     *
     * @param datatype
     * @param c
     * @return the List of available Forms
     */
    public List<Form> loadAvailableByEntityDataType(DataType datatype, Connection c) throws
        PersistenceException;

    /**
     * loads the List of Forms for the entity data type, without checking learnpath restrictions.
     *
     * @param datatype
     * @return the List of available Forms
     */
    public List<Form> loadAvailableWORestrictionsByEntityDataType(DataType datatype) throws
        PersistenceException;

    /**
     * loads the List of Forms for the entity data type, without checking learnpath restrictions, using an existing connection
     *
     * @param datatype
     * @param c
     * @return the List of available Forms
     */
    public List<Form> loadAvailableWORestrictionsByEntityDataType(DataType datatype, Connection c) throws
        PersistenceException;

    /**
     * loads the number of forms related to the specified integrationKey and data source key
     *
     * @param integrationKey String
     * @param dataSrcKey String
     * @return int
     */
    public int loadCountByIntegrationKey(String integrationKey, String dataSrcKey) throws
        PersistenceException;

    /**
     * loads the number of forms related to the specified title and data source key
     *
     * @param title String
     * @param dataSrcKey String
     * @param c Connection
     * @return int
     */
    public int loadCountByTitle(String title, String dataSrcKey, Connection c) throws
        PersistenceException;

    /**
     * loads the number of forms related to the specified title and data source key
     *
     * @param title String
     * @param dataSrcKey String
     * @return int
     */
    public int loadCountByTitle(String title, String dataSrcKey) throws
        PersistenceException;

    /**
     * loads the number of forms related to the specified integrationKey and data source key
     *
     * @param integrationKey String
     * @param dataSrcKey String
     * @param c Connection
     * @return int
     */
    public int loadCountByIntegrationKey(String integrationKey, String dataSrcKey, Connection c) throws
        PersistenceException;

    /**
     * Key passed to getLoader; renaming it without changing the matching registration in the db
     * persistence manager breaks every lookup through Default.
     */
    public static final String TYPE = "FormDbLoader";
    /**
     * Holder for the standard lookup, reached as FormDbLoader.Default.getInstance().
     */
    public final static class Default
    {
        /**
         * Looks up the loader through the db persistence manager on each call; whether instances
         * are shared is up to that manager.
         */
        public static FormDbLoader
            getInstance() throws PersistenceException
        {
            BbPersistenceManager bbPm =
                PersistenceServiceFactory.getInstance()
                .getDbPersistenceManager();
            // The cast throws ClassCastException if the loader registered under TYPE does not
            // implement FormDbLoader.
            return (FormDbLoader)bbPm.getLoader(TYPE);
        }
    }

}
