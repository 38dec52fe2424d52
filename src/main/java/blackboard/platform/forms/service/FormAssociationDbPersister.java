package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.FormAssociation;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * The FormAssociationDbPersister persists FormAssociation objects to the database.
 */

public interface FormAssociationDbPersister extends Persister
{

    /**
     * deletes the FormAssociation and its details from the db
     * with the given id using an existing connection.
     */
    public void deleteById(Id id, Connection c) throws
        KeyNotFoundException, PersistenceException;

    /**
     * deletes the FormAssociation from the db with the given id.
     */
    public void deleteById(Id id) throws
        KeyNotFoundException, PersistenceException;


    /**
     * deletes the List of FormAssociations from the db with
     * the given form id using an existing connection.
     */
    public void deleteByFormId(Id formId, Connection c) throws
        KeyNotFoundException, PersistenceException;

    /**
     * deletes the List of FormAssociations from the db with the given form id.
     */
    public void deleteByFormId(Id formId) throws
        KeyNotFoundException, PersistenceException;

    /**
     * persists the FormAssociation to the db using an existing connection.
     * if the id of the object is _new_ then a new FormAssociation is inserted
     * otherwise the data is updated.
     */
    public void persist(FormAssociation formAssociation, Connection c) throws
        ValidationException, PersistenceException;

    /**
     * persists the FormAssociation to the db.
     * if the id of the object is _new_ then a new FormAssociation is inserted
     * otherwise the data is updated.
     */
    public void persist(FormAssociation formAssociation) throws ValidationException, PersistenceException;

    /**
     * Key passed to getPersister; it must equal the name this persister is registered under.
     */
    public static final String TYPE = "FormAssociationDbPersister";
    /**
     * Holder for the standard lookup, reached as FormAssociationDbPersister.Default.getInstance().
     */
    public final static class Default
    {
        /**
         * Resolves the persister from the db persistence manager on each call; nothing is cached
         * in this class.
         */
        public static FormAssociationDbPersister
            getInstance() throws PersistenceException
        {
            BbPersistenceManager bbPm =
                PersistenceServiceFactory.getInstance()
                .getDbPersistenceManager();
            // The cast fails with ClassCastException if the persister registered under TYPE is not
            // a FormAssociationDbPersister.
            return (FormAssociationDbPersister)bbPm.getPersister(TYPE);
        }
    }

}
