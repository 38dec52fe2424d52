package blackboard.platform.forms.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.FormAssociation;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * The FormAssociationDbLoader provides FormAssociation objects from the database.
 */
public interface FormAssociationDbLoader extends Loader
{

    /**
     * loads the FormAssociation from the db with the given id.
     */
    public FormAssociation loadById(Id id) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the FormAssociation from the db with
     * the given id using an existing connection.
     */
    public FormAssociation loadById(Id id, Connection c) throws
        KeyNotFoundException, PersistenceException;


    /**
     * loads the List of FormAssociations from the db with
     * the given form id.
     */
    public List<FormAssociation> loadByFormId(Id formId) throws
        KeyNotFoundException, PersistenceException;

    /**
     * loads the List of FormAssociations from the db with
     * the given form id using an existing connection.
     */
    public List<FormAssociation> loadByFormId(Id formId, Connection c) throws
        KeyNotFoundException, PersistenceException;

    /**
     * Key passed to getLoader; it must equal the name this loader is registered under in the db
     * persistence manager.
     */
    public static final String TYPE = "FormAssociationDbLoader";
    /**
     * Holder for the standard lookup, reached as FormAssociationDbLoader.Default.getInstance().
     */
    public final static class Default
    {
        /**
         * Looks the loader up through the db persistence manager on each call instead of keeping a
         * reference.
         */
        public static FormAssociationDbLoader
            getInstance() throws PersistenceException
        {
            BbPersistenceManager bbPm =
                PersistenceServiceFactory.getInstance()
                .getDbPersistenceManager();
            // The cast throws ClassCastException if the loader registered under TYPE has another
            // type.
            return (FormAssociationDbLoader)bbPm.getLoader(TYPE);
        }
    }

}
