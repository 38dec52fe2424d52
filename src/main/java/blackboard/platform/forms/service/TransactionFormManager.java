package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Form;

import java.sql.Connection;
import java.util.List;

/**
 * The Form Manager handles processing of Form related operations.
 */

public interface TransactionFormManager
{

    /**
     * Finds an existing form for the specified form id
     *
     * @param id Id
     * @param  c  java.sql.Connection
     *
     * @return Form
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public abstract Form loadFormById(Id id, Connection c) throws KeyNotFoundException, PersistenceException;

    /**
     * Finds an existing form for the specified integration key.
     *
     * @param key 		    String
     * @param  c  java.sql.Connection
     *
     * @return Form
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public abstract Form loadFormByIntegrationKey(String key, Connection c) throws KeyNotFoundException, PersistenceException;

    /**
     * Returns all the available forms for a given DataType. If there's no available forms then the
     * list will be empty
     *
     * @param  dataType 	  DataType
     * @param  c  		      java.sql.Connection
     *
     * @return List<Form> ArrayList containing forms
     * @throws PersistenceException
     * @throws KeyNotFoundException
     */
    public abstract List<Form> loadAvailableForms(DataType dataType, Connection c) throws PersistenceException, KeyNotFoundException;

    /**
     * Returns all the forms for a given DataType. If there's no more forms then the
     * list will be empty
     *
     * @param  dataType 	  DataType
     * @param  c  		      java.sql.Connection
     *
     * @return List<Form> ArrayList containing forms
     * @throws PersistenceException
     * @throws KeyNotFoundException
     */
    public abstract List<Form> loadAllForms(DataType dataType, Connection c) throws PersistenceException, KeyNotFoundException;

    /**
     * Persists the provided Form to the persistence storage.
     *
     * @param form 	    Form
     * @param  c  		  java.sql.Connection
     *
     * @throws PersistenceException
     * @throws ValidationException
     */
    public abstract void persistForm(Form form, Connection c) throws PersistenceException, ValidationException;    
    
    /**
     * Creates a copy of the provided Form and returns the copy.
     *
     * @param form 	         Form
     * @param title 	         String
     * @param description    String
     * @param integrationKey String
     * @param  c             java.sql.Connection
     *
     * @return Form
     * @throws ValidationException
     * @throws PersistenceException
     */
    public abstract Form copyForm(Form form, String title, String description, String integrationKey, Connection c) throws PersistenceException, ValidationException;

    /**
     * Removes the form from the persistence storage.
     *
     * @param form 	    Form
     * @param c  	    java.sql.Connection
     *
     * @throws PersistenceException
     * @throws ValidationException
     */
    public abstract void removeForm(Form form, Connection c) throws PersistenceException, ValidationException;
}
