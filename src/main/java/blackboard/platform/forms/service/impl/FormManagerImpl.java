/*
 * Exposes form operations by handing each call to the form loader, to FormUtil, or to the Form
 * itself. Reads go through the FormDbLoader default instance, while saving, copying with a
 * connection and removal go through FormUtil. populateDefaultForm is the one method with its own
 * logic: it adds a single step and fills it with required fields derived from the form's entity
 * attribute definitions. Some overloads without a Connection forward to their sibling with null,
 * while others call a connectionless helper directly.
 */
package blackboard.platform.forms.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.Step;
import blackboard.platform.forms.service.FieldManager;
import blackboard.platform.forms.service.FieldManagerFactory;
import blackboard.platform.forms.service.FormDbLoader;
import blackboard.platform.forms.service.FormManager;
import blackboard.platform.forms.service.TransactionFormManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Public facade that implements FormManager by delegating to other helper classes.
 *
 */
public class FormManagerImpl
implements FormManager, TransactionFormManager
{

  /**
   * Without a connection the Form copies itself, while the overload below goes through
   * FormUtil.copyHeavyForm, so a change to one copy path does not reach the other.
   */
  public Form copyForm(Form form, String newTitle, String newHeader, String newIntegrationKey)
      throws PersistenceException,
          ValidationException
  {
    return form.copy(newTitle, newHeader, newIntegrationKey);
  }

  public Form copyForm(Form form, String newTitle, String newHeader, String newIntegrationKey,
      Connection con)
  throws PersistenceException, ValidationException
  {
    return FormUtil.copyHeavyForm(form, newTitle, newHeader, newIntegrationKey, con);
  }

  public Form copyForm(Form form)
  throws PersistenceException,
      ValidationException
  {
    // Copies with no new title, header or integration key, using the Form's own copy method.
    return form.copy();
  }

  public Form loadFormById(Id formId)
  throws KeyNotFoundException,
  PersistenceException
  {
    return FormDbLoader.Default.getInstance().loadById(formId);
  }

  public Form loadFormById(Id formId, Connection con)
  throws KeyNotFoundException,
  PersistenceException
  {
    return FormDbLoader.Default.getInstance().loadById(formId, con);
  }

  public Form loadFormByIntegrationKey(String formKey)
  throws KeyNotFoundException,
  PersistenceException
  {
    return FormDbLoader.Default.getInstance().loadByIntegrationKey(formKey);
  }

  public Form loadFormByIntegrationKey(String formKey, Connection con)
  throws KeyNotFoundException,
  PersistenceException
  {
    return FormDbLoader.Default.getInstance().loadByIntegrationKey(formKey, con);
  }

  public List<Form> loadAvailableForms(DataType entityDataType)
  throws PersistenceException, KeyNotFoundException
  {
    // Returns only forms whose system-available flag is set, in no set order.
    return loadAvailableForms(entityDataType, null);
  }

  public void persistForm(Form form)
  throws PersistenceException,
      ValidationException
  {
    FormUtil.persist(form, null);
  }

  public void persistForm(Form form, Connection con)
  throws PersistenceException, ValidationException
  {
    FormUtil.persist(form, con);
  }

  public List<Form> loadAllForms(DataType entityDataType, Connection con)
  throws PersistenceException, KeyNotFoundException
  {
    // Unlike loadAvailableForms, this returns every form for the entity type, sorted by page
    // header.
    return FormDbLoader.Default.getInstance().loadByEntityDataType(entityDataType, con);
  }

  public List<Form> loadAllForms(DataType entityDataType)
  throws PersistenceException, KeyNotFoundException
  {
    return loadAllForms(entityDataType, null);
  }

  public List<Form> loadAvailableForms(DataType entityDataType, Connection con)
  throws PersistenceException, KeyNotFoundException
  {
    return FormDbLoader.Default.getInstance().loadAvailableByEntityDataType(entityDataType, con);
  }

  public void removeForm(Form form)
  throws PersistenceException, ValidationException
  {
    // Removal uses FormUtil.deleteHeavyForm rather than the persister's deleteById.
    FormUtil.deleteHeavyForm(form);
  }

  public void removeForm(Form form, Connection con)
  throws PersistenceException, ValidationException
  {
    FormUtil.deleteHeavyForm(form, con);
  }

  /**
   * Changes the given form in place and returns the same object, and nothing is saved here, so
   * persisting is left to the caller.
   */
  public Form populateDefaultForm(Form form)
      throws PersistenceException
  {
    Step firstStep = new Step();
    BbResourceBundle b = BundleManagerFactory.getInstance().getBundle("clp_forms");
    // The step title is looked up under addform.steptitle.default in the clp_forms bundle rather
    // than being fixed text.
    String defaultStepTitle = b.getString("addform.steptitle.default");
    firstStep.setTitle(defaultStepTitle);
    // The step is attached before fields are added, and those fields reach the form through this
    // same Step object.
    form.addStep(firstStep);
    AttributeDefinitionManager adm = AttributeDefinitionManagerFactory.getInstance();
    Set<AttributeDefinition> ads = adm.getDefinitions(form.getEntityDataType());
    FieldManager fm = FieldManagerFactory.getInstance();
    // Add a required field to the first step for each system-required attribute that is not an Id
    for (AttributeDefinition ad : ads)
    {
      if (ad.isSystemRequired())
      {
        // A definition that is not a PropertyAttributeDefinition keeps isId false, so it always
        // gets a field when it is system-required.
        boolean isId = false;
        if (ad instanceof PropertyAttributeDefinition)
        {
          isId = ((PropertyAttributeDefinition)ad).getValueType().equals(PropertyAttributeDefinition.ValueType.Id);
        }
        if (!isId)
        {
          // The first supported field type is used, and get(0) throws IndexOutOfBoundsException if
          // the field manager returns an empty list.
          List<Field.FieldType> fts = fm.getSupportedFieldTypes(ad);
          Field field = fm.instantiateField(fts.get(0), ad);
          // Both required flags are set, and the field takes the attribute definition's label.
          field.setIsBbRequired(true);
          field.setIsRequired(true);
          field.setLabel(ad.getLabel());
          // Fields are added in the Set's iteration order, so their order within the step follows
          // it.
          firstStep.addChild(field);
        }
      }
    }
    return form;
  }
}
