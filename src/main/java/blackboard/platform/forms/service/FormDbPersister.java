package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.forms.Form;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * The FormDbPersister persists Form objects to the database.
 */

public interface FormDbPersister extends Persister
{

    /**
     * persists the Form to the db.  if the id of the object is _new_ then
     * a new Form is inserted otherwise the data is updated.
     *
     * @param form  Form
     */
    public void persist(final Form form)
        throws ValidationException, PersistenceException;

    /**
     * persists the Form to the db.  if the id of the object is _new_ then
     * a new Form is inserted otherwise the data is updated.
     *
     * @param form  Form
     */
    public void persist(final Form form, final Connection c)
        throws ValidationException, PersistenceException;


    /**
     * deletes the Form and its details from the db
     * with the given id.
     *
     * @param formId id to delete
     */
    public void deleteById(final Id formId)
        throws KeyNotFoundException, PersistenceException;

    /**
     * deletes the Form and its details from the db
     * with the given id.
     *
     * @param formId id to delete
     */
    public void deleteById(final Id formId, final Connection c)
        throws KeyNotFoundException, PersistenceException;

    /**
     * Key passed to getPersister; it must equal the name this persister is registered under.
     */
    public static final String TYPE = "FormDbPersister";
    /**
     * Holder for the standard lookup, reached as FormDbPersister.Default.getInstance().
     */
    public final static class Default
    {
        /**
         * Resolves the persister from the db persistence manager on every call; no reference is
         * kept here.
         */
        public static FormDbPersister
            getInstance() throws PersistenceException
        {
            BbPersistenceManager bbPm =
                PersistenceServiceFactory.getInstance()
                .getDbPersistenceManager();
            // The cast fails with ClassCastException if the persister registered under TYPE is not
            // a FormDbPersister.
            return (FormDbPersister) bbPm.getPersister(TYPE);
        }
    }

}
