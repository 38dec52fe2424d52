/*
 * Carries the values of one term create-or-update request as SettableValue fields. Each field is
 * tagged with an @Attribute that gives its property name and the bundle and key of its label. A
 * field left unset can be told apart from one set to null, so the handler touches only the values
 * that were supplied. Each operation owns a TermPersistOperationHandler, and execute and validate
 * pass the operation itself to that handler, so all persisting and checking happen there.
 */
package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.persist.Id;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.log.Log;
import blackboard.platform.term.Term;

import java.util.Calendar;
import java.util.List;

public class TermPersistOperation extends BatchUIDOperation
{
  public TermPersistOperation() {
    super(TermPersistOperation.class.getSimpleName());
  }

  public SettableValue<String> getName() {
    return _name;
  }

  @Attribute(value = "name", requiredForInsert = true, bundle = "term", bundleKey = "edit.term.name")
  private SettableValue<String> _name = new SettableValue<String>();

  public SettableValue<String> getDescription() {
    return _description;
  }

  /**
   * The handler wraps this plain string in FormattedText itself instead of copying it through its
   * translator.
   */
  @Attribute(value = "description", bundle = "term", bundleKey = "edit.term.description")
  private SettableValue<String> _description = new SettableValue<String>();

  public SettableValue<String> getSourcedidSource() {
    return _sourcedidSource;
  }

  @Attribute(value = "sourcedidSource", bundle = "term", bundleKey = "edit.term.sourcedid.source")
  private SettableValue<String> _sourcedidSource = new SettableValue<String>();

  public SettableValue<Id> getDataSrcId() {
    return _dataSrcId;
  }

  @Attribute(value = "dataSrcId", bundle = "term", bundleKey = "edit.term.data.source")
  private SettableValue<Id> _dataSrcId = new SettableValue<Id>();

  public SettableValue<Term.TermDuration> getDuration() {
    return _duration;
  }

  /**
   * The handler resolves this enum again through Term.TermDuration.fromValue, and validation warns
   * when that lookup yields null.
   */
  @Attribute(value = "duration", nullable = false, bundle = "term", bundleKey = "edit.term.duration")
  private SettableValue<Term.TermDuration> _duration = new SettableValue<Term.TermDuration>();

  public SettableValue<Calendar> getStartDate() {
    return _startDate;
  }

  /**
   * Kept on the saved term only when duration is DATE_RANGE; for any other duration the handler
   * clears both dates before saving.
   */
  @Attribute(value = "startDate", bundle = "term", bundleKey = "edit.term.start.date")
  private SettableValue<Calendar> _startDate = new SettableValue<Calendar>();

  public SettableValue<Calendar> getEndDate() {
    return _endDate;
  }

  @Attribute(value = "endDate", bundle = "term", bundleKey = "edit.term.end.date")
  private SettableValue<Calendar> _endDate = new SettableValue<Calendar>();

  public SettableValue<Integer> getDaysOfUse() {
    return _daysOfUse;
  }
  
  @Attribute(value = "daysOfUse")
  private SettableValue<Integer> _daysOfUse = new SettableValue<Integer>();

  public SettableValue<Boolean> getRowStatus() {
    return _rowStatus;
  }

  /**
   * Stored on the term as a number: true becomes row status 0 and false becomes 2, while unset
   * leaves the term's status unchanged.
   */
  @Attribute(value = "rowStatus", nullable = false, bundle = "data_integration", bundleKey = "sis.field.row.status")
  private SettableValue<Boolean> _rowStatus = new SettableValue<Boolean>();

  /**
   * @return the SettableValue Boolean instance for the
   *         isAvailable Attribute
   */
  public SettableValue<Boolean> getIsAvailable() {
    return _isAvailable;
  }

  @Attribute(value = "isAvailable", nullable = false, bundle = "course", bundleKey = "props.avail.label")
  private SettableValue<Boolean> _isAvailable = new SettableValue<Boolean>();

  public TermPersistOperationHandler getHandler() {
    return _handler;
  }

  @Override
  public SettableValue<String> getDataSourceBatchUid() {
    return _dataSourceBatchUid;
  }

  /**
   * For any persist type other than CREATE, the handler does not enforce an IsValueSet violation
   * on this field, so updates may omit it. When it is set, it must pass
   * OperationHandlerUtil.isValidDataSourceBatchUid.
   */
  @Attribute(value = "dataSourceBatchUid", requiredForInsert = true, bundle = "data_integration", bundleKey = "sis.field.data.source")
  private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();

  /**
   * Created per operation instance, but the handler's translator is static, so all handlers share
   * one field mapping.
   */
  private TermPersistOperationHandler _handler = new TermPersistOperationHandler();

  @Override
  public void execute(Log l) {
    _handler.handleOperation(this, l);
  }

  @Override
  public List<ValidationWarning> validate() {
    return _handler.validateOperation(this);
  }
}
