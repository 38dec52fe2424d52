/*
 * Turns an AssociateCategoryPersistOperation into a saved course or organization category
 * membership. handleOperation resolves the course and category ids from their batch uids, loads an
 * existing membership or builds one according to the persist type, settles its batch uid, copies
 * the registered fields through a translator shared by all instances, and persists it. Failures
 * are logged and rethrown as OperationHandlerException. validateOperation adds a warning for each
 * course, category or data source uid that cannot be resolved, and enforceConstraintViolation
 * limits which IsValueSet checks apply when the persist type is not CREATE.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.ValidationWarning;
import blackboard.data.category.CategoryMembership;
import blackboard.data.category.CourseCategoryMembership;
import blackboard.data.category.OrganizationCategoryMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CourseCategoryDbLoader;
import blackboard.persist.category.CourseCategoryMembershipDbLoader;
import blackboard.persist.category.CourseCategoryMembershipDbPersister;
import blackboard.persist.category.CourseCategoryUIDDAO;
import blackboard.persist.category.OrgCategoryUIDDAO;
import blackboard.persist.category.OrganizationCategoryDbLoader;
import blackboard.persist.category.OrganizationCategoryMembershipDbLoader;
import blackboard.persist.category.OrganizationCategoryMembershipDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.dataintegration.operationdefinition.impl.AggregateTranslator;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.util.List;

public class AssociateCategoryPersistOperationHandler extends BaseOperationHandler<AssociateCategoryPersistOperation>
{
  /**
   * Built once when the class loads and shared by every handler instance; it copies the registered
   * operation properties onto the membership.
   */
  private static AggregateTranslator<AssociateCategoryPersistOperation, CategoryMembership> TRANSLATOR;

  static
  {
    try
    {
      TRANSLATOR = AggregateTranslator.getInstance(AssociateCategoryPersistOperation.class,
          CategoryMembership.class);
      TRANSLATOR.registerSettableValueTranslator("isAvailable");
      // Registered with the two spellings batchUid and batchUID; handleOperation puts its own
      // chosen batch uid back after translation, so this mapping does not decide the final value.
      TRANSLATOR.registerSettableValueTranslator("batchUid", "batchUID");
      TRANSLATOR.setActive(true);
    }
    catch (RuntimeException e)
    {
      // Throwing from the static block fails class initialization, so the handler class cannot be
      // used at all after this.
      throw new OperationHandlerException("Translator failed to initialize", e);
    }
  }


  @Override
  public void handleOperation(AssociateCategoryPersistOperation op, Log log)
  {
    // Declared outside the try so the finally block can copy whatever uid was chosen back onto the
    // operation, even when a later step fails.
    String batchUid = null;

    try
    {
      // load the parent object referenced by the operation
      Id courseOrgId = CourseDbLoader.Default.getInstance().loadByBatchUid(op.getCourseBatchUid().get()).getId();

      // load or create the object we are going to persist
      CategoryMembership membership = null;
      // Need to check the serviceType and decide which kind of Membership could be used
      ServiceType serviceType = op.getServiceType();
      // Only COURSE uses the course category classes; any other service type, null included, goes
      // to the organization branch.
      if (serviceType == ServiceType.COURSE)
      {
        // Throws IllegalStateException when the persist type conflicts with whether the link
        // already exists; that exception has its own catch below.
        membership = getCrsCatMembershipInstance(op);
        Id catId = CourseCategoryDbLoader.Default.getInstance().loadByBatchUid(op.getCategoryBatchUid().get())
            .getId();
        membership.setCategoryId(catId);
        ((CourseCategoryMembership) membership).setCourseId(courseOrgId);
      }
      else
      {
        membership = getOrgCatMembershipInstance(op, log);
        Id catId = OrganizationCategoryDbLoader.Default.getInstance().
              loadByBatchUid(op.getCategoryBatchUid().get()).getId();
        membership.setCategoryId(catId);
        ((OrganizationCategoryMembership) membership).setOrganizationId(courseOrgId);
      }

      // A valid primary key means the membership was loaded from the database, so this is an
      // update; for example a SMART_UPDATE that finds an existing link reuses its stored batch uid
      // instead of the one in the operation.
      if (Id.isValidPkId(membership.getId()))
      {
        // existing record: clear the fields ignored on update
        OperationHandlerUtil.clearIgnoreOnUpdateFields(op);
        batchUid = getExistingBatchUid(membership, serviceType);
      }
      else
      {
        batchUid = op.getBatchUid().get();
      }

      // set batch uid for insert only
      if (StringUtil.isEmpty(membership.getBatchUID()))
      {
        // Fills the batch uid only when the membership has none, so a stored uid is kept; a new
        // membership gets the uid chosen above.
        membership.setBatchUID(batchUid);
      }

      // user value can overwrite current itself
      if (op.getReplacementBatchUid().isSet())
      {
        // A supplied replacement uid wins over both the stored uid and the incoming one.
        membership.setBatchUID(op.getReplacementBatchUid().get());
      }

      // set data source
      setDataSourceId(membership, "DataSourceId", op);

      // set RowStatus
      if (op.getRowStatus().isSet())
      {
        // Applied only when supplied; otherwise this step leaves the membership's row status
        // unchanged.
        OperationHandlerUtil.setRowStatus(op.getRowStatus().get(), membership);
      }

      // set all registered properties, keeping the batch uid chosen above
      String chosenBatchUid = membership.getBatchUID();
      // The translator also writes batchUid, so the value chosen above is saved before and
      // restored after, keeping the replacement and existing-uid rules.
      TRANSLATOR.translateData(op, membership);
      membership.setBatchUID(chosenBatchUid);

      // persist the object
      if (op.getServiceType() == ServiceType.COURSE)
      {
        CourseCategoryMembershipDbPersister.Default.getInstance().persist((CourseCategoryMembership) membership);
      }
      else
      {
        OrganizationCategoryMembershipDbPersister.Default.getInstance().persist(
            (OrganizationCategoryMembership) membership);
      }

      log.logInfo("AssociateCategoryPersistOperation '" + op.getCategoryBatchUid().get() + "' to '"
          + op.getCourseBatchUid().get() + "' was successfully processed.");

    }
    catch (IllegalStateException e)
    {
      // A persist-type conflict from the instance getters is logged as a warning with its message
      // only, unlike the general catch, which logs an error with the exception.
      log.logWarning(e.getMessage());
      throw new OperationHandlerException(getExceptionMessage(op), e);
    }
    catch (Exception e)
    {
      log.logError("An error occurred while processing AssociateCategoryPersistOperation", e);
      throw new OperationHandlerException(getExceptionMessage(op), e);
    }
    finally
    {
      // if an exception occurred the batch_uid may not yet have been set, set it
      // now so we can get it in the job status logs
      if (StringUtil.notEmpty(batchUid))
      {
        // batchUid is still null if the failure came before it was chosen, for example in the
        // course lookup, and then the operation's own uid is left as it was.
        op.getBatchUid().set(batchUid);
      }
    }
  }

  /**
   * Uses only the category and course uids from the operation, so the message can be built whether
   * or not a membership was ever loaded.
   */
  private String getExceptionMessage(AssociateCategoryPersistOperation op)
  {
    return String
        .format(
            "AssociateCategoryPersistOperation operation failed. Tried to associate category '%s' to course '%s'",
            op.getCategoryBatchUid().get(), op.getCourseBatchUid().get());
  }

  /**
   * If UID already exists it will return the existing value. If not it will create a new one
   * and return that. The new UID is not saved anywhere
   */
  private String getExistingBatchUid(CategoryMembership membership, ServiceType serviceType) throws Exception
  {
    try
    {
      if (serviceType == ServiceType.COURSE)
      {
        return new CourseCategoryUIDDAO().loadByCourseCatMembershipId(membership.getId()).getBatchUID();
      }
      // Any service type other than COURSE reads the organization UID table.
      return new OrgCategoryUIDDAO().loadByOrgCategoryMembershipId(membership.getId()).getBatchUID();
    }
    catch (KeyNotFoundException e)
    {
      // No UID row exists for this membership, so a fresh UUID is returned; handleOperation
      // applies it only if the membership has no batch uid, but still copies it onto the operation
      // in its finally block.
      return UuidFactory.createUuid();
    }
  }

  @Override
  public List<ValidationWarning> validateOperation(AssociateCategoryPersistOperation op)
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
        "data_integration");
    // Adds to the base class warnings; every check below runs, so one call can report several
    // problems at once.
    List<ValidationWarning> errors = super.validateOperation(op);

    if (!OperationHandlerUtil.isValidCourseBatchUid(op.getCourseBatchUid().get()))
    {
      errors.add(new DataIntegrationValidationWarning("courseBatchUid", bundle
          .getString("di.error.associateCat.course.invalid")));
    }

    // test that the category can be loaded
    if (!OperationHandlerUtil.isValidCategoryBatchUid(op.getServiceType(), op.getCategoryBatchUid().get()))
    {
      errors.add(new DataIntegrationValidationWarning("categoryBatchUid", bundle
          .getString("di.error.associateCat.category.invalid")));
    }

    // if this has been set, then we must be able to load it
    if (op.getDataSourceBatchUid().isSet()
        && !OperationHandlerUtil.isValidDataSourceBatchUid(op.getDataSourceBatchUid().get()))
    {
      errors.add(new DataIntegrationValidationWarning("dataSourceBatchUid", bundle
          .getString("di.error.associateCat.datasource.invalid")));
    }

    return errors;
  }

  @Override
  protected boolean enforceConstraintViolation(ConstraintViolation cv)
  {
    AssociateCategoryPersistOperation acpo = (AssociateCategoryPersistOperation) cv.getTarget();

    // Outside CREATE only the IsValueSet checks on categoryBatchUid and courseBatchUid are
    // enforced; for example an UPDATE with no dataSourceBatchUid passes here, while a CREATE
    // enforces every violation.
    if (acpo.getPersistType() != PersistType.CREATE)
    {
      if (cv.getConstraint() instanceof IsValueSet
          && ("categoryBatchUid".equals(cv.getPropertyName()) || "courseBatchUid".equals(cv.getPropertyName())))
      {
        return true;
      }
      else
      {
        return false;
      }
    }

    return true;
  }

  private CourseCategoryMembership getCrsCatMembershipInstance(AssociateCategoryPersistOperation catOp)
      throws Exception
  {
    CourseCategoryMembership membership = null;

    // If any of the three lookups raises KeyNotFoundException, membership stays null, and the
    // persist type below decides whether that is an error.
    try
    {
      Id courseId = CourseDbLoader.Default.getInstance().loadByBatchUid(catOp.getCourseBatchUid().get()).getId();
      Id catId = CourseCategoryDbLoader.Default.getInstance().loadByBatchUid(catOp.getCategoryBatchUid().get())
          .getId();
      membership = CourseCategoryMembershipDbLoader.Default.getInstance().loadByCourseAndCategory(courseId, catId);
    }
    catch (KeyNotFoundException k)
    {
      // record doesn't exist
    }
    catch (PersistenceException e)
    {
      // Other persistence errors are wrapped unchecked, so handleOperation reports them through
      // its general catch rather than the persist-type warning path.
      throw new RuntimeException(e);
    }

    // CREATE requires that no link exists, UPDATE requires one, and SMART_UPDATE uses the link it
    // found or a new one.
    switch (catOp.getPersistType())
    {
      case CREATE:
        if (membership == null)
        {
          membership = new CourseCategoryMembership();
          // The break sits inside the if because the else branch always throws.
          break;
        }
        else
        {
          String msg = "Can not update Category Association because record exists and integration is set to inserts only.";
          throw new IllegalStateException(msg);
        }
      case UPDATE:
        if (membership == null)
        {
          String msg = "Can not insert Category Association because integration is set to updates only.";
          throw new IllegalStateException(msg);
        }
        break;
      case SMART_UPDATE:
        if (membership == null)
        {
          membership = new CourseCategoryMembership();
        }
        break;
    }

    return membership;
  }

  /**
   * Follows the same rules as the course version with the organization loaders, but also logs each
   * conflict message as an error before throwing it.
   */
  private OrganizationCategoryMembership getOrgCatMembershipInstance(AssociateCategoryPersistOperation catOp, Log log)
      throws Exception
  {
    OrganizationCategoryMembership membership = null;

    try
    {
      Id courseId = CourseDbLoader.Default.getInstance().loadByBatchUid(catOp.getCourseBatchUid().get()).getId();
      Id catId = OrganizationCategoryDbLoader.Default.getInstance().loadByBatchUid(catOp.getCategoryBatchUid().get())
          .getId();
      membership = OrganizationCategoryMembershipDbLoader.Default.getInstance().loadByCourseAndCategory(courseId, catId);
    }
    catch (KeyNotFoundException k)
    {
      // record doesn't exist
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }

    switch (catOp.getPersistType())
    {
      case CREATE:
        if (membership == null)
        {
          membership = new OrganizationCategoryMembership();
          break;
        }
        else
        {
          String msg = "Can not create because Org Category already exists.";
          log.logError(msg);
          throw new IllegalStateException(msg);
        }
      case UPDATE:
        if (membership == null)
        {
          String msg = "Can not update because Org Category does not exist.";
          log.logError(msg);
          throw new IllegalStateException(msg);
        }
        break;
      case SMART_UPDATE:
        if (membership == null)
        {
          membership = new OrganizationCategoryMembership();
        }
        break;
    }

    return membership;
  }
}
