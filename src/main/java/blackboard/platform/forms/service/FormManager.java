package blackboard.platform.forms.service;

import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.forms.Form;

import java.util.List;

/**
 * The Form Manager handles processing of Form related operations.
 */

public interface FormManager
{

    /**
     * Finds an existing form for the specified form id
     *
     * @param id Id
     * @return Form
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public abstract Form loadFormById(Id id) throws KeyNotFoundException, PersistenceException;

    /**
     * Finds an existing form for the specified integration key.
     *
     * @param key String
     * @return Form
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public abstract Form loadFormByIntegrationKey(String key) throws KeyNotFoundException, PersistenceException;

    /**
     * Returns all the available forms for a given DataType. If there's no available forms then the
     * list will be empty
     *
     * @param dataType
     * @return List
     * @throws PersistenceException
     * @throws KeyNotFoundException
     */
    public abstract List<Form> loadAvailableForms(DataType dataType) throws PersistenceException, KeyNotFoundException;

    /**
     * Returns all the forms for a given DataType. If there's no more forms then the
     * list will be empty
     *
     * @param dataType
     * @return List
     * @throws PersistenceException
     * @throws KeyNotFoundException
     */
    public abstract List<Form> loadAllForms(DataType dataType) throws PersistenceException, KeyNotFoundException;

    /**
     * Persists the provided Form to the persistence storage.
     *
     * @param form
     * @throws PersistenceException
     * @throws ValidationException
     */
    public abstract void persistForm(Form form) throws PersistenceException, ValidationException;
    
    /**
     * Removes the form from the persistence storage.
     *
     * @throws PersistenceException
     * @throws ValidationException
     */
    public abstract void removeForm(Form form) throws PersistenceException, ValidationException;
    
    /**
     * @deprecated
     * Creates a copy of the provided Form and returns the copy.
     *
     * @param form
     * @return
     * @throws ValidationException
     * @throws PersistenceException
     */
    @Deprecated
    public abstract Form copyForm(Form form) throws PersistenceException, ValidationException;
    
    /**
     * Creates a copy of the provided Form and returns the copy.
     *
     * @param form
     * @param title
     * @param description
     * @param integrationKey
     *
     * @return
     * @throws ValidationException
     * @throws PersistenceException
     */
    public abstract Form copyForm(Form form, String title, String description, String integrationKey) throws PersistenceException, ValidationException;
    
    /**
     * Populates a Form from a default Form template.
     *
     * @param form
     * @throws PersistenceException
     * @throws ValidationException
     */
    public abstract Form populateDefaultForm(Form form) throws PersistenceException, ValidationException;   
}
