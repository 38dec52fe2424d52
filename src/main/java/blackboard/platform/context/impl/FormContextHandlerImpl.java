package blackboard.platform.context.impl;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextEntry;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.forms.Field;
import blackboard.platform.forms.Form;
import blackboard.platform.forms.Instructions;
import blackboard.platform.forms.Step;
import blackboard.platform.forms.service.FieldDbLoader;
import blackboard.platform.forms.service.FormManagerFactory;
import blackboard.platform.forms.service.InstructionsDbLoader;
import blackboard.platform.forms.service.StepDbLoader;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.resolver.EntityRecordResolver;
import blackboard.util.resolver.FormResolver;
import blackboard.util.resolver.Resolver;
import blackboard.util.resolver.StepResolver;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Context handler that resolves forms, steps, instructions, fields and entity records.
 */
public class FormContextHandlerImpl
  implements ContextHandler
{
  /**
  * Step Context Constants
  */
  public static final String STEP_ID_PARAM_NAME = "step_id";
  public static final String STEP_OBJ = "step";


  /**
   * Instructions Context Constants
   */
  public static final String INSTRUCTIONS_ID_PARAM_NAME = "instructions_id";
  public static final String INSTRUCTIONS_OBJ = "instructions";

  /**
   * Field Context Constants
   */
  public static final String FIELD_ID_PARAM_NAME = "field_id";
  public static final String FIELD_OBJ = "field";

  /**
   * Entity Type Registry Record Constants
   */
  public static final String FORM_TYPE_ENTITY_REC_PARAM_NAME = "form_type";
  public static final String ENTITY_RECORD_OBJ = "entity_record";

  /**
   * Builds the context entries for a form request; each loader adds entries only when its
   * parameter resolves, so a missing or bad parameter just leaves its keys absent.
   */
  public List<ContextEntry> resolveKeys(HttpServletRequest request, BbPersistenceManager bpm)
  {
    // Order matters: the form, step and entity record loaders attach resolvers as they go, and
    // later loaders see the resolvers already attached.
    List<ContextEntry> ceList = new ArrayList<ContextEntry>();
    // Step 1:  We are loading the form.
    loadForm(request, bpm, ceList);

    // Step 2:  We are loading the step within the form.
    loadStep(request, bpm, ceList);

    // Step 3:  We are loading the instructions within the step.
    loadInstructions(request, bpm, ceList);

    // Step 4:  We are loading the enity record data
    loadEntityRecord(request, ceList);

    // Step 5:  We are loading the field within the form.
    loadField(request, bpm, ceList);

    return ceList;
  }

  /**
   * Resolves the form in context.
   *
   * @param request     The HttpServletRequest to read the parameters from.
   * @param bpm         The reference to Blackboard Persistence manager.
   * @param ceList      A List of ContextEntry.
   */
  private void loadForm(HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> ceList)
  {
    // form_id takes precedence; form_key is consulted only when form_id is absent or empty.
    String formPkStr = UrlUtil.getRequestParameter(request, "form_id");
    String formIntegrationKey = UrlUtil.getRequestParameter(request, "form_key");

    Form formInContext = null;

    if (!StringUtil.isEmpty(formPkStr))
    {
      Id formId = Id.UNSET_ID;
      try
      {
        // A malformed id or a failed load is logged at info level and swallowed, so the request
        // continues without a form in context.
        formId = bpm.generateId(Form.DATA_TYPE, formPkStr);
        formInContext = FormManagerFactory.getInstance().loadFormById(formId);

      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading form from context parameter: " + formPkStr, e);
      }
    }
    else if (!StringUtil.isEmpty(formIntegrationKey))
    {

      try
      {
        formInContext = FormManagerFactory.getInstance().loadFormByIntegrationKey(formIntegrationKey);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading form from context parameter: " + formIntegrationKey, e);
      }
    }

    if (null != formInContext)
    {
      Resolver.attachResolverToContext(new FormResolver(formInContext));
      // form_type is also the name read by loadEntityRecord, so a request parameter form_type can
      // add a second entry under the same key.
      ceList.add(new ContextEntry("form_id", formInContext.getId()));
      ceList.add(new ContextEntry("form_obj", formInContext));
      ceList.add(new ContextEntry("form_key", formInContext.getIntegrationKey()));

      String entityKey = formInContext.getEntityKey();
      ceList.add(new ContextEntry("form_type", entityKey));
     
      // Create a label for form type!
      String formTypeLabel = BundleManagerFactory.getInstance().getBundle("clp_forms").getString(entityKey);
      // The label is looked up in the clp_forms bundle using the form's entity key as the message
      // key.
      ceList.add(new ContextEntry("form_type_label", formTypeLabel));
    }
  }

  /**
   * Resolves the step in context.
   *
   * @param request The HttpServletRequest to read the parameters from.
   * @param bpm         The reference to Blackboard Persistence manager.
   * @param ceList      A List of ContextEntry.
   */
  private void loadStep (HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> ceList)
  {
    // The step is looked up independently of the form; nothing here checks that it belongs to the
    // form in context.
    String stepPkStr = UrlUtil.getRequestParameter(request, STEP_ID_PARAM_NAME);

    Step stepInContext = null;

    if (!StringUtil.isEmpty(stepPkStr))
    {
      Id stepId = Id.UNSET_ID;
      try
      {
        stepId = bpm.generateId(Step.DATA_TYPE, stepPkStr);
        stepInContext = StepDbLoader.Default.getInstance().loadById(stepId);

      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading step from context parameter: " + stepPkStr, e);
      }
    }

    if (null != stepInContext)
    {
      Resolver.attachResolverToContext(new StepResolver(stepInContext));
      ceList.add(new ContextEntry(STEP_ID_PARAM_NAME, stepInContext.getId()));
      ceList.add(new ContextEntry(STEP_OBJ, stepInContext));
    }
  }

  /**
   * Resolves the instructions in context.
   *
   * @param request The HttpServletRequest to read the parameters from.
   * @param bpm         The reference to Blackboard Persistence manager.
   * @param ceList      A List of ContextEntry.
   */
  private void loadInstructions (HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> ceList)
  {
    // Instructions are loaded without attaching a resolver, unlike form, step and entity record.
    String instructionsPkStr = UrlUtil.getRequestParameter(request, INSTRUCTIONS_ID_PARAM_NAME);

    Instructions instructionsInContext = null;

    if (!StringUtil.isEmpty(instructionsPkStr))
    {
      Id instructionsId = Id.UNSET_ID;
      try
      {
        instructionsId = bpm.generateId(Instructions.DATA_TYPE, instructionsPkStr);
        instructionsInContext = InstructionsDbLoader.Default.getInstance().loadById(instructionsId);

      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading instructions from context parameter: " + instructionsPkStr, e);
      }
    }

    if (null != instructionsInContext)
    {
      ceList.add(new ContextEntry(INSTRUCTIONS_ID_PARAM_NAME, instructionsInContext.getId()));
      ceList.add(new ContextEntry(INSTRUCTIONS_OBJ, instructionsInContext));
    }
  }

  /**
   * Resolves the field in context.
   *
   * @param request The HttpServletRequest to read the parameters from.
   * @param bpm         The reference to Blackboard Persistence manager.
   * @param ceList      A List of ContextEntry.
   */
  private void loadField (HttpServletRequest request, BbPersistenceManager bpm, List<ContextEntry> ceList)
  {
    // The field is resolved by its own id only; it is not checked against the form or step in
    // context.
    String fieldPkStr = UrlUtil.getRequestParameter(request, FIELD_ID_PARAM_NAME);

    Field fieldInContext = null;

    if (!StringUtil.isEmpty(fieldPkStr))
    {
      Id fieldId = Id.UNSET_ID;
      try
      {
        fieldId = bpm.generateId(Field.DATA_TYPE, fieldPkStr);
        fieldInContext = FieldDbLoader.Default.getInstance().loadById(fieldId);

      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading field from context parameter: " + fieldPkStr, e);
      }
    }

    if (null != fieldInContext)
    {
      ceList.add(new ContextEntry(FIELD_ID_PARAM_NAME, fieldInContext.getId()));
      ceList.add(new ContextEntry(FIELD_OBJ, fieldInContext));
    }
  }

  /**
   * Resolve EntityRecord
   *
   * @param request The HttpServletRequest to read the parameters from.
   * @param ceList      A List of ContextEntry.
   */
  private void loadEntityRecord(HttpServletRequest request, List<ContextEntry> ceList)
  {
    // Reads the form_type request parameter, which need not match the form_type added from the
    // loaded form.
    String entityRecordKey = UrlUtil.getRequestParameter(request, FORM_TYPE_ENTITY_REC_PARAM_NAME);
    EntityTypeRegistry.EntityRecord entityRecordInContext = null;

    if (!StringUtil.isEmpty(entityRecordKey))
    {
      try
      {
        // Any exception from the registry lookup is logged and ignored, leaving no entity record
        // in context.
        entityRecordInContext = EntityTypeRegistryFactory.getInstance().getEntry(entityRecordKey);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading entityRecord from context parameter: " + entityRecordKey, e);
      }
    }

    if (null != entityRecordInContext)
    {
      Resolver.attachResolverToContext(new EntityRecordResolver(entityRecordInContext));
      ceList.add(new ContextEntry(FORM_TYPE_ENTITY_REC_PARAM_NAME, entityRecordInContext.getKey()));
      ceList.add(new ContextEntry(ENTITY_RECORD_OBJ, entityRecordInContext));
    }
  }

  /**
   * This handler grants no entitlements: the list is always empty.
   */
  public Entitlements getEffectiveEntitlements(Context ctx)
  {
    EntitlementList entitlements = new EntitlementList();

    return entitlements;
  }

  public List<SecurityContext> getSecurityContexts(Context ctx)
  {
    return new ArrayList<SecurityContext>();
  }

  /**
   * Returns null rather than an empty set, so callers must handle null.
   */
  public Entitlements getRestrictedEntitlements(Context ctx)
  {
    return null;
  }

}
