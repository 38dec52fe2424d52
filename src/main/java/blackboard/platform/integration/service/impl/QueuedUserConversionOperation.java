/*
 * Converts a set of users as a queued background task and reports the outcome for each user.
 * execute turns the task's argument string into user names with getUsersForConversion, passes them
 * to the user integration manager's convertUsers with data source changes enabled, and sorts the
 * results into successes and failures. The returned text lists the successes first, then the
 * failures with each one's log message. Any exception replaces the whole report with an encoded
 * error string and sets COMPLETE_ERRORS.
 */
package blackboard.platform.integration.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * An asynchronous queued operation run when users are converted.
 * 
 * 
 */
public class QueuedUserConversionOperation extends BaseQueuedOperation
{
  /**
   * Mode token for an explicit list of names; getUsersForConversion treats any first token other
   * than MODE_ALL_USERS the same way.
   */
  public static final String MODE_SOME_USERS = "mode.some.users";

  /**
   * Mode token that makes the second token an integration's external id, whose owned users are all
   * converted.
   */
  public static final String MODE_ALL_USERS = "mode.all.users";

  @Override
  public String execute()
  {
    StringBuffer results = new StringBuffer();

    try
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(RESOURCE_BUNDLE_CONST);

      String args = _task.getArguments();
      Set<String> userNameList = getUsersForConversion(args);

      Set<LmsUserConversionResult> lmsResults = UserIntegrationManagerExFactory.getInstance().convertUsers(
          userNameList, IntegrationUtils.getIntegrationLog(), true);

      List<LmsUserConversionResult> successfulConversions = new ArrayList<LmsUserConversionResult>();
      List<LmsUserConversionResult> failedConversions = new ArrayList<LmsUserConversionResult>();

      for(LmsUserConversionResult result : lmsResults)
      {
        if(result.isConverted())
          successfulConversions.add(result);
        else
          // conversion failed
          failedConversions.add(result);
      }

      // If convertUsers returns an empty set, neither section is written, and execute returns an
      // empty string with status COMPLETE.
      if(successfulConversions.size() > 0)
      {
        results.append(bundle.getString("action.conversion.success.msg"));
        results.append("\r\n");

        for(LmsUserConversionResult result : successfulConversions)
        {
          results.append("- ");
          results.append(bundle.getString("action.success.msg", result.getUserName()));
          results.append("\r\n");
        }
      }

      if(failedConversions.size() > 0)
      {
        // A blank line separates the two sections only when a success section was written first.
        if(results.length() > 0)
          results.append("\r\n");
        results.append(bundle.getString("action.conversion.failure.msg"));
        results.append("\r\n");

        for(LmsUserConversionResult result : failedConversions)
        {
          results.append("- ");
          results.append(bundle.getString("action.failure.msg", result.getUserName(), result.getLogMessage()));
          results.append("\r\n");
        }
      }

      _status = QueueTask.Status.COMPLETE;
    }
    catch(Throwable e)
    {
      LogServiceFactory.getInstance().logError("An error occurred during event processing " + _task);

      _status = QueueTask.Status.COMPLETE_ERRORS;

      // The partial report is discarded; the result becomes
      // "integration|action.conversion.operation.failure.msg|" plus the exception message.
      results = new StringBuffer(RESOURCE_BUNDLE_CONST);
      results.append("|action.conversion.operation.failure.msg|");
      results.append(e.getMessage());

    }

    return results.toString();
  }

  // Check to see if MODE_*_USERS is specified in args, then return User List.
  private Set<String> getUsersForConversion(String args) throws PersistenceException, KeyNotFoundException
  {
    // Example: "mode.some.users u1 u2 u1" yields {u1, u2}, because the first token is always
    // consumed as the mode and the set drops the duplicate. An empty string throws
    // NoSuchElementException on the first nextToken, and MODE_ALL_USERS without an id throws on
    // the second; execute catches both.
    StringTokenizer tkn = new StringTokenizer(args, " ", false);
    Set<String> userNameList = new HashSet<String>();

    String mode = tkn.nextToken();
    if(mode.equalsIgnoreCase(MODE_ALL_USERS))
    {
      // get all users owned by the integration
      String pkId = tkn.nextToken();
      Id lmsId = Id.generateId(LmsIntegration.DATA_TYPE, pkId);
      List<Id> usrIdList = UserLmsIntegrationDbLoader.Default.getInstance().getAllUsersOwnedByIntegration(lmsId);
      // get the user by id;
      for(Id usrId : usrIdList)
      {
        // Loads each owned user by Id only to read the user name, one lookup per user.
        userNameList.add(UserDbLoader.Default.getInstance().loadById(usrId).getUserName());
      }
    }
    else
    {
      // get the list of users to convert.
      while(tkn.hasMoreTokens())
      {
        userNameList.add(tkn.nextToken());
      }
    }

    return userNameList;
  }

  @Override
  public String getStatusDetail(String locale)
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE_CONST, "conversion.notification.email.details", locale);
  }

  @Override
  public String getStatusSummary(String locale)
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE_CONST, "conversion.notification.email.subject", locale);
  }

  private static final String RESOURCE_BUNDLE_CONST = "integration";
}
