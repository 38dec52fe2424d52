/*
 * Runs the removal of an LMS integration as a queued background task and produces the text the
 * queue reports for it. execute decodes the task's argument string with TaskArgs, loads the
 * integration, asks the extended integration manager to remove it with the chosen user and course
 * options, and then builds a localized result message. The integration is loaded before removal,
 * so its long name is still at hand for the message afterwards. On a removal failure the
 * delete-pending flag is cleared and the task ends with COMPLETE_ERRORS. TaskArgs also produces
 * that argument string, through getEncodedArgs.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.LmsIntegrationManagerEx;
import blackboard.platform.integration.service.LmsIntegrationManagerEx.RemoveIntegrationCourses;
import blackboard.platform.integration.service.LmsIntegrationManagerEx.RemoveIntegrationUsers;
import blackboard.platform.integration.service.LmsIntegrationManagerExFactory;
import blackboard.platform.integration.service.LmsIntegrationManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;

/**
 * This class represents an asynchronous queued delete operation for integration data.
 * 
 * 
 */
public class QueuedRemoveIntegrationOperation extends BaseQueuedOperation
{

  @Override
  public String execute()
  {
    try
    {
      // performOperation reads _taskArgs, so decoding has to happen before it.
      _taskArgs = TaskArgs.decodeArgs(_task.getArguments());
      _lmsIntegration = LmsIntegrationManagerFactory.getInstance()
          .getIntegrationById(_taskArgs.getIntegrationId());
      _status = performOperation();
      return prepareResponse();
    }
    catch(Throwable e)
    {
      LogServiceFactory.getInstance().logError("An error occurred during event processing " + _task);

      // Any failure lands here, including a malformed argument string or a removal error rethrown
      // by performOperation. The reply is bundle name, key and argument joined by '|', for example
      // "integration|delete.operation.exception.msg|" followed by the exception message, rather
      // than resolved text.
      _status = QueueTask.Status.COMPLETE_ERRORS;

      StringBuilder results = new StringBuilder(RESOURCE_BUNDLE_CONST);
      results.append("|delete.operation.exception.msg|");
      results.append(e.getMessage());

      return results.toString();
    }
  }

  @Override
  public String getStatusDetail(String locale)
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE_CONST, "delete.notification.email.details", locale);
  }

  @Override
  public String getStatusSummary(String locale)
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE_CONST, "delete.notification.email.subject", locale);
  }

  private QueueTask.Status performOperation() throws Exception
  {
    Id integrationId = _taskArgs.getIntegrationId();
    try
    {

      LmsIntegrationManagerEx lmsIntMgr = LmsIntegrationManagerExFactory.getInstance();
      lmsIntMgr.removeIntegration(_taskArgs.getIntegrationId(), _taskArgs.getUsersOption(), _taskArgs.getCoursesOption());
    }
    catch(Throwable e)
    {
      // The flag is cleared so the integration is no longer marked delete-pending after a failed
      // removal; if clearing it throws, that exception propagates in place of the
      // IntegrationException below.
      LogServiceFactory.getInstance().logError("An error occurred during event processing " + _task, e);
      setDeletePendingFlag(integrationId, false);
      throw new IntegrationException(e);
    }

    return QueueTask.Status.COMPLETE;
  }

  private String prepareResponse()
  {
    StringBuilder results = new StringBuilder();
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(RESOURCE_BUNDLE_CONST);
    // The else branch is reached whenever _status is anything other than COMPLETE; both messages
    // take the integration's long name as their bundle argument.
    if(QueueTask.Status.COMPLETE == _status)
    {
      results.append(bundle.getString("delete.operation.success.msg", _lmsIntegration.getLongName()));
      results.append("\r\n");
    }
    else
    {
      results.append(bundle.getString("delete.operation.failure.msg", _lmsIntegration.getLongName()));
      results.append("\r\n");
    }

    return results.toString();
  }

  private void setDeletePendingFlag(Id integrationId, boolean deletePending) throws Exception
  {
    LmsIntegrationManagerEx integrationMgr = LmsIntegrationManagerExFactory.getInstance();
    // Reloads the integration by id rather than reusing _lmsIntegration, then saves the changed
    // flag through editIntegration.
    LmsIntegration integration = integrationMgr.getIntegrationById(integrationId);
    integration.setDeletePending(deletePending);

    integrationMgr.editIntegration(integration);
  }

  private static final String RESOURCE_BUNDLE_CONST = "integration";

  private TaskArgs _taskArgs;
  private LmsIntegration _lmsIntegration;

  public static class TaskArgs
  {
    public TaskArgs(Id integrationId, RemoveIntegrationUsers usersOption, RemoveIntegrationCourses coursesOption)
    {
      _integrationId = integrationId;
      _usersOption = usersOption;
      _coursesOption = coursesOption;
    }

    public Id getIntegrationId()
    {
      return _integrationId;
    }

    public RemoveIntegrationUsers getUsersOption()
    {
      return _usersOption;
    }

    public RemoveIntegrationCourses getCoursesOption()
    {
      return _coursesOption;
    }

    /**
     * Produces three space-separated fields, in this order: the integration Id's external string,
     * the users option name and the courses option name. decodeArgs reads them back in the same
     * order.
     */
    public String getEncodedArgs()
    {
      StringBuilder result = new StringBuilder();

      result.append(_integrationId.toExternalString());
      result.append(' ');
      result.append(_usersOption.name());
      result.append(' ');
      result.append(_coursesOption.name());

      return result.toString();
    }

    static TaskArgs decodeArgs(String encodedArgs) throws PersistenceException
    {
      // Splits on runs of whitespace. Fewer than three fields throws
      // ArrayIndexOutOfBoundsException, and an unknown option name throws IllegalArgumentException
      // from valueOf; execute catches both. Fields beyond the third are ignored.
      String[] parts = encodedArgs.split("\\s+");
      int i = 0;
      Id integrationId = Id.generateId(LmsIntegration.DATA_TYPE, parts[i++]);
      RemoveIntegrationUsers usersOption = RemoveIntegrationUsers.valueOf(parts[i++]);
      RemoveIntegrationCourses coursesOption = RemoveIntegrationCourses.valueOf(parts[i++]);

      return new TaskArgs(integrationId, usersOption, coursesOption);
    }

    private Id _integrationId;
    private RemoveIntegrationUsers _usersOption;
    private RemoveIntegrationCourses _coursesOption;
  }
}
