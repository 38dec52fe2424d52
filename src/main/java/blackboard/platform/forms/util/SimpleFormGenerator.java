/*
 * Builds and persists a basic two-step data-entry form from the attribute definitions of an entity
 * data type, and deletes such forms by id. The public entry point wraps the work in a database
 * transaction. The transaction's run method builds the form, its two steps, their instructions and
 * one field per supported attribute, and persists each of them on the shared connection. The
 * caller then reads the built form back from the transaction. Definitions flagged custom go into
 * the second step and all others into the first.
 */
package blackboard.platform.forms.util;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.DataType;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.InputBoolean;
import blackboard.platform.forms.InputDate;
import blackboard.platform.forms.InputDateTime;
import blackboard.platform.forms.InputFloat;
import blackboard.platform.forms.InputInteger;
import blackboard.platform.forms.InputLong;
import blackboard.platform.forms.InputText;
import blackboard.platform.forms.InputTime;
import blackboard.platform.forms.Instructions;
import blackboard.platform.forms.Select;
import blackboard.platform.forms.SelectCourse;
import blackboard.platform.forms.SelectUser;
import blackboard.platform.forms.Step;
import blackboard.platform.forms.TextArea;
import blackboard.platform.forms.service.FieldDbPersister;
import blackboard.platform.forms.service.FormDbPersister;
import blackboard.platform.forms.service.InstructionsDbPersister;
import blackboard.platform.forms.service.StepDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.UuidFactory;

import java.sql.Connection;
import java.util.Set;

/**
 * Utility to generate a simple form.  This form is generated based on the
 * definitions of a particular entity DataType.  This form may need to be
 * customized if you need a different end user experience.
 */
public class SimpleFormGenerator
{
  /**
   * Create a very simple (and hideous) form that will be used for basic CRUD operations.
   * @param formTitle - title of the form
   * @param entityType - entityType for the form.
   * @return Form
   * @throws PersistenceException
   * @throws ValidationException
   */
  public static Form generateForm(String formTitle, DataType entityType)
      throws PersistenceException, ValidationException
  {
    // Fetches the definitions for the type from the definition manager and delegates to the
    // overload that takes them.
    return generateForm(formTitle, entityType,
        AttributeDefinitionManagerFactory.getInstance().getDefinitions(entityType));
  }

  /**
   * Create a very simple (and hideous) form that will be used for basic CRUD operations.
   * @param formTitle - title of the form
   * @param dataType - dataType for the form.
   * @param attributeDefinitions - attribute definitions for the form
   * @return Form
   * @throws PersistenceException
   * @throws ValidationException
   */
  public static Form generateForm(String formTitle, DataType dataType,
      Set<AttributeDefinition> attributeDefinitions) throws PersistenceException, ValidationException
  {
    // The transaction only stores its arguments; the form is built inside run, when the connection
    // manager executes the transaction with a connection.
    CreateFormTransaction transaction = new CreateFormTransaction(formTitle, dataType, attributeDefinitions);
    DatabaseContainer dbContainer = (DatabaseContainer)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getContainer();
    dbContainer.getBbDatabase().getConnectionManager().performTransaction(transaction, true);    
    // Returns whatever run stored; the field stays null if run never assigned it.
    return transaction.getForm();
  }

  /**
   * Runs inside the transaction and passes the given connection to every persist so all rows share
   * one unit of work. The persist order is form, steps, instructions, then fields, so each parent
   * is stored before the children attached to it.
   */
  private static Form doGenerateForm(String formTitle, DataType dataType,
      Set<AttributeDefinition> attributeDefinitions, Connection con)
      throws PersistenceException, ValidationException
  {
    Form form = new Form();
    form.setPageHeader(PAGE_HEADER);
    form.setInstructions(new FormattedText(FORM_INSTRUCTIONS, FormattedText.Type.SMART_TEXT));
    form.setTitle(formTitle);
    // The form is tied to the entity through the key the type registry holds for the data type.
    form.setEntityKey(EntityTypeRegistryFactory.getInstance().getKey(dataType));
    form.setIsHidden(false);
    // A fresh formatted UUID is the integration key, so forms generated with the same title still
    // get distinct keys.
    form.setIntegrationKey(UuidFactory.createFormattedUuid());

    FormDbPersister formPersister = FormDbPersister.Default.getInstance();
    formPersister.persist(form, con);

    Step defaultStep = new Step();
    defaultStep.setTitle("System Attributes");
    Step customStep = new Step();
    customStep.setTitle("Custom Attributes");
    form.addStep(defaultStep);
    form.addStep(customStep);

    StepDbPersister stepPersister = StepDbPersister.Default.getInstance();
    // Steps are persisted after being added to the already persisted form and before any child is
    // attached to them.
    stepPersister.persist(defaultStep, con);
    stepPersister.persist(customStep, con);

    InstructionsDbPersister instPersister = InstructionsDbPersister.Default.getInstance();

    // Each step gets an instructions block as its first child, ahead of any fields added in the
    // loop below.
    Instructions instructions = new Instructions();
    instructions.setText(STEP_1_INSTRUCTIONS);
    defaultStep.addChild(instructions);
    instPersister.persist(instructions, con);

    // A new object is needed for the second step because the first block is already attached and
    // persisted.
    instructions = new Instructions();
    instructions.setText(STEP_2_INSTRUCTIONS);
    customStep.addChild(instructions);
    instPersister.persist(instructions, con);

    FieldDbPersister fieldPersister = FieldDbPersister.Default.getInstance();

    for (AttributeDefinition definition : attributeDefinitions)
    {
      // Placement depends only on the custom flag: a custom Date attribute becomes an InputDate in
      // the custom step, a non-custom one an InputDate in the system step.
      Step step = definition.isCustom() ? customStep : defaultStep;
      Field field = null;

      // Enumerated definitions are checked first and cast to the property type, so they become a
      // Select whatever their value type.
      if (definition.isEnumerated())
        field = new Select((PropertyAttributeDefinition) definition);
      else if(definition instanceof RelationshipAttributeDefinition)
        field = null;
      else // value type
      {
        // Relationship definitions were filtered out above with a null field, so only property
        // definitions reach this cast.
        PropertyAttributeDefinition pad = (PropertyAttributeDefinition)definition;
        // Any value type without a case here leaves the field null, so that attribute gets no
        // field.
        switch(pad.getValueType())
        {
          case Enum :
            field = new Select((PropertyAttributeDefinition)definition);
            break;
          // Plain Id values are handled like user ids and get a user selector.
          case Id :
          case LoadableUserId :
            field = new SelectUser((PropertyAttributeDefinition)definition);
            break;
          case LoadableCourseId :
            field = new SelectCourse((PropertyAttributeDefinition)definition);
            break;
          case Boolean :
            field = new InputBoolean((PropertyAttributeDefinition)definition);
            break;
          case Date :
            field = new InputDate((PropertyAttributeDefinition)definition);
            break;
          case Time :
            field = new InputTime((PropertyAttributeDefinition)definition);
            break;
          case DateTime:
            field = new InputDateTime((PropertyAttributeDefinition)definition);
            break;
          case Float:
            field = new InputFloat((PropertyAttributeDefinition)definition);
            break;
          case Integer:
            field = new InputInteger((PropertyAttributeDefinition)definition);
            break;
          case Long:
            field = new InputLong((PropertyAttributeDefinition)definition);
            break;
          // Long, unlimited and formatted strings get a multi-line text area; the shorter string
          // types and UniqueId get a single-line input.
          case LongString:
          case UnlimitedString:
          case FormattedText:
            field = new TextArea((PropertyAttributeDefinition)definition);
            break;
          case UniqueId:
          case ShortString:
          case MediumString:
          case TinyString:
            field = new InputText((PropertyAttributeDefinition)definition);
            break;
        }
      }

      // Null means no field type matched the definition; nothing is added or persisted for it.
      if (null != field)
      {
        field.setLabel(definition.getLabel());
        // Only system-required attributes are marked required.
        field.setIsRequired(definition.isSystemRequired());
        step.addChild(field);

        //Make sure we check for child classes to make this read-only
        if(!definition.getEntityDataType().equals(dataType))
        {
          // A definition whose entity type differs from the form's type gets a field with writing
          // switched off through the override.
          field.setIsWritableOverride(false);
        }
        // The field is persisted after its step, label, required flag and write override are set,
        // so the stored field carries them.
        fieldPersister.persist(field, con);
      }
    }

    return form;
  }

  public static final void deleteForm(Form form) throws PersistenceException
  {
    // A null form, or one whose id was never set, is ignored, so deleting an unsaved form does
    // nothing.
    if(form != null && form.getId().isSet())
    {
      FormDbPersister formPersister = FormDbPersister.Default.getInstance();
      formPersister.deleteById(form.getId());
    }
  }

  /**
   * Fixed header and instruction texts shared by every generated form; the two step texts go to
   * the system and custom steps respectively.
   */
  public static final String PAGE_HEADER = "Page Header";
  public static final String FORM_INSTRUCTIONS = "Form Instructions";
  public static final FormattedText STEP_1_INSTRUCTIONS = 
    new FormattedText("Fill in System Attributes", FormattedText.Type.SMART_TEXT);
  public static final FormattedText STEP_2_INSTRUCTIONS = 
    new FormattedText("Fill in Custom Attributes", FormattedText.Type.SMART_TEXT);

  /**
   * Carries the form arguments into the connection manager and holds the built form for the
   * caller.
   */
  private static class CreateFormTransaction extends DatabaseTransaction
  {
    private Set<AttributeDefinition> _definitions;
    private DataType _entityDataType;
    private String _title;
    private Form _form;
    public CreateFormTransaction(String title, DataType entityDataType,
        Set<AttributeDefinition> definitions)
    {
      // The transaction is named after the form title, e.g. "Grades transaction" for the title
      // "Grades".
      super(title + " transaction");
      _title = title;
      _entityDataType = entityDataType;
      _definitions = definitions;
    }
    public void run(Connection con) throws PersistenceException, ValidationException
    {
      // Called with the transaction's connection; the stored result lets getForm return it after
      // performTransaction finishes.
      _form = doGenerateForm(_title, _entityDataType, _definitions, con);
    }
    public Form getForm()
    {
      return _form;
    }
  }

}
