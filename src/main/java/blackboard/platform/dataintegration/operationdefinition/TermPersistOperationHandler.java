/*
 * Creates or updates a Term from a TermPersistOperation. handleOperation finds the term by batch
 * UID and creates, updates or rejects it according to the persist type. It copies registered
 * fields with a shared static translator, applies the fields that need conversion by hand,
 * resolves the data source, clears dates that don't fit the duration, and saves. validateOperation
 * gathers warnings, and enforceConstraintViolation relaxes the data source requirement outside
 * CREATE.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.base.FormattedText;
import blackboard.data.ValidationWarning;
import blackboard.persist.Id;
import blackboard.platform.dataintegration.DataIntegrationValidationWarning;
import blackboard.platform.dataintegration.operationdefinition.impl.AggregateTranslator;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.platform.term.BbTerm;
import blackboard.platform.term.Term;
import blackboard.platform.term.TermManagerFactory;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.IsValueSet;
import blackboard.util.StringUtil;

import java.util.List;

/**
 * @see TermPersistOperation
 */
public class TermPersistOperationHandler extends BaseOperationHandler<TermPersistOperation>
{
  private static AggregateTranslator<TermPersistOperation, Term> TRANSLATOR;

  static {
    // If translator setup throws a RuntimeException, it is wrapped and thrown from the static
    // initializer, so the class fails to load with an ExceptionInInitializerError.
    try {
      TRANSLATOR = AggregateTranslator.getInstance(TermPersistOperation.class, Term.class);
      // batchUid is registered paired with the name sourcedidId, while the others pass a single
      // name. description and rowStatus are not registered and are set by hand after translation.
      TRANSLATOR.registerSettableValueTranslator("batchUid", "sourcedidId");
      TRANSLATOR.registerSettableValueTranslator("sourcedidSource");
      TRANSLATOR.registerSettableValueTranslator("name");
      TRANSLATOR.registerSettableValueTranslator("duration");
      TRANSLATOR.registerSettableValueTranslator("isAvailable");
      TRANSLATOR.registerSettableValueTranslator("dataSrcId");
      TRANSLATOR.registerSettableValueTranslator("startDate");
      TRANSLATOR.registerSettableValueTranslator("endDate");
      TRANSLATOR.registerSettableValueTranslator("daysOfUse");
      TRANSLATOR.setActive(true);
    } catch (RuntimeException e) {
      throw new OperationHandlerException("Translator failed to initialize", e);
    }
  }

  @Override
  public void handleOperation(TermPersistOperation op, Log log)
  {
    String batchUid = null;

    try {
      Term term = getTermInstance(op);

      //save the existing batchUid
      if (Id.isValidPkId(term.getId())) {
        // A valid pk id means the term was loaded from the database, so fields flagged to be
        // ignored on update are cleared from the operation before translation.
        OperationHandlerUtil.clearIgnoreOnUpdateFields(op);
        batchUid = getExistingBatchUid(term);
      } else {
        batchUid = op.getBatchUid().get(); //INSERT
      }

      // Translation runs before the manual settings below, so description, row status, duration
      // and replacement batch UID override whatever it copied.
      TRANSLATOR.translateData(op, term);

      if (op.getDescription().isSet()) {
        term.setDescription(new FormattedText(op.getDescription().get(), null));
      }

      if (op.getRowStatus().isSet()) {
        // 0 = enabled, 2 = disabled
        if (op.getRowStatus().get()) {
          term.setRowStatus(0);
        } else {
          term.setRowStatus(2);
        }
      }

      if (op.getDuration().isSet()) {
        term.setDuration(getTermDuration(op));
      }

      // Applied after translation, so it replaces the sourcedidId copied from batchUid.
      if (op.getReplacementBatchUid().isSet()) {
        term.setSourcedidId(op.getReplacementBatchUid().get());
      }

      // A BbTerm serves only as a carrier here. Its dataSourceId attribute is seeded with the
      // term's current value and passed with the operation to setDataSourceId, and whatever it
      // holds afterwards is written back to the term.
      BbTerm bbTerm = new BbTerm();
      bbTerm.getBbAttributes().setId("dataSourceId", term.getDataSrcId());
      setDataSourceId(bbTerm, "dataSourceId", op);
      term.setDataSrcId(bbTerm.getBbAttributes().getId("dataSourceId"));

      // Must follow translation. For example, an operation with startDate, endDate and a duration
      // other than DATE_RANGE saves a term with both dates null.
      reconcileDurationWithDates(term);
      TermManagerFactory.getInstance().saveTerm(term);

      log.logInfo("Term '" + term.getSourcedidId() + "' processed successfully.");
    } catch (IllegalStateException e) {
      log.logWarning(e.getMessage());
      throw new OperationHandlerException("TermPersistOperation failed.", e);
    } catch (Exception e) {
      log.logError("An error occurred while processing " + TermPersistOperation.class.getSimpleName(), e);
      throw new OperationHandlerException("TermPersistOperation failed.", e);
    } finally {
      // Runs on success and failure alike. It resets the operation's batch UID to the term's
      // sourcedidId as loaded (update) or to the operation's own value (insert). An exception
      // thrown before the value is captured leaves it null, so nothing is set.
      if (StringUtil.notEmpty(batchUid)) {
        op.getBatchUid().set(batchUid);
      }
    }
  }

  private void reconcileDurationWithDates(Term t)
  {
    if (t.getDuration() != Term.TermDuration.DATE_RANGE) {
      t.setStartDate(null);
      t.setEndDate(null);
    }
  }

  private String getExistingBatchUid(Term term) throws Exception
  {
    return term.getSourcedidId();
  }

  @Override
  public List<ValidationWarning> validateOperation(TermPersistOperation operation) {

    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");

    List<ValidationWarning> errors = super.validateOperation(operation);

    if (operation.getDataSourceBatchUid().isSet() && !OperationHandlerUtil.isValidDataSourceBatchUid(operation.getDataSourceBatchUid().get())) {
      errors.add(new DataIntegrationValidationWarning(
          "dataSourceBatchUid", bundle.getString("di.error.dataSourceId.invalid")));
    }

    if (!operation.getBatchUid().isSet()) {

      errors.add(new DataIntegrationValidationWarning(
          "batchUid", bundle.getString("di.error.term.nobatchuid")));

    }

    if (operation.getDuration().isSet() && !isValidTermDuration(operation)) {
      errors.add(new DataIntegrationValidationWarning(
          "duration", bundle.getString("di.error.term.duration.invalid")));
    }

    return errors;
  }

  private boolean isValidTermDuration(TermPersistOperation op)
  {
    // Passes the duration's own value back through fromValue; a null result counts as invalid.
    boolean isValid = Term.TermDuration.fromValue(op.getDuration().get().getValue()) != null;
    return isValid;
  }

  private Term.TermDuration getTermDuration(TermPersistOperation op)
  {
    try {
      // An IllegalArgumentException from fromValue is rethrown as OperationHandlerException with
      // the same message.
      return Term.TermDuration.fromValue(op.getDuration().get().getValue());
    } catch (IllegalArgumentException e) {
      throw new OperationHandlerException(e.getMessage(), e);
    }
  }


  @Override
  protected boolean enforceConstraintViolation(ConstraintViolation cv) {
    // For example, an UPDATE or SMART_UPDATE missing dataSourceBatchUid returns false and is not
    // enforced, while a CREATE missing it returns true. Every other violation returns true for all
    // persist types.
    TermPersistOperation cpo = (TermPersistOperation) cv.getTarget();

    //for non-insert operations, a missing data source batch uid is not enforced
    if (cpo.getPersistType() != PersistType.CREATE) {
      if (cv.getConstraint() instanceof IsValueSet && "dataSourceBatchUid".equals(cv.getPropertyName())) {
        return false;
      }
      return true;
    }

    return true;
  }

  /**
   * Retrieve or create the {@link Term} instance to manipulate.
   * The PersistType of the operation and the state of the instance in the DB
   * determine how the Term instance will be manipulated.
   *
   * @throws Exception
   */
  private Term getTermInstance(TermPersistOperation termOp) throws Exception
  {
    Term term = TermManagerFactory.getInstance().loadBySourcedidId(termOp.getBatchUid().get());
    // CREATE requires that no term exists and UPDATE requires that one does, each throwing
    // IllegalStateException otherwise. SMART_UPDATE loads or creates, and any other persist type
    // returns the lookup result as is.
    switch (termOp.getPersistType()) {
      case CREATE:
        if (term == null) {
          term = createNewTerm();
        } else {
          String msg = "Can not update Term because record exists and integration is set to inserts only.";
          throw new IllegalStateException(msg);
        }
        break;
      case UPDATE:
        if (term == null) {
          String msg = "Can not insert Term because integration is set to updates only.";
          throw new IllegalStateException(msg);
        }
        break;
      case SMART_UPDATE:
        if (term == null) {
          term = createNewTerm();
        }
        break;
      default:
        break;
    }
    return term;
  }

  private Term createNewTerm()
  {
    // With no valid pk id, this term sends handleOperation down the insert path, which keeps the
    // operation's own batch UID.
    Term term = new Term();

    // New terms default to available
    term.setIsAvailable(true);

    return term;
  }

}
