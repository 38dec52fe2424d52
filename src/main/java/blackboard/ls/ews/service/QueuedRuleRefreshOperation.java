package blackboard.ls.ews.service;

import blackboard.data.course.Course;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.Id;
import blackboard.platform.BbServiceManager;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.QueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueuedRuleRefreshOperation extends
    BaseQueuedOperation implements QueuedOperation {

  public static final String RULES_ARG = "rules.list";
  public static final String COURSE_ARG = "rules.course.id";

  private Map _exceptions;

  public String execute()
  {
    return execute(_task);
  }

  public String execute(QueueTask task)
  {
    _task = task;

    String results = "ews.refresh.results.success"; // for i18n properties
    Map args = null;
    List rules = new ArrayList();
    List<Id> ruleIds = new ArrayList<Id>();
    Id courseId = null;

    // Deserialize values out of task args Map
    try
    {
      // The arguments are a serialized Map holding rules.list (rule id strings) and
      // rules.course.id. If reading it fails, the result becomes the fail key, the task ends
      // with errors and no refresh runs.
      args = (Map) ObjectSerializer.deSerializeObject(task.getArguments());
      rules = (List) args.get("rules.list");
      if (args.get(COURSE_ARG) == null)
        throw new IllegalArgumentException("Missing " + COURSE_ARG);
      courseId = Id.generateId(Course.DATA_TYPE, (String) args
          .get(COURSE_ARG));
    } catch (Throwable t)
    {
      BbServiceManager.getLogService().logError(
          "Error deserializing to refresh EWS rules.", t);
      results = "ews.refresh.results.fail";
      _status = QueueTask.Status.COMPLETE_ERRORS;
      return "ews|" + results;
    }
    // add ids to list
    for (Object aRule : rules)
    {
      // An entry that cannot be turned into an Id is dropped without logging. The remaining ids
      // are still refreshed.
      try
      {
        Id ruleId = Id.generateId(NotificationRule.DATA_TYPE,
            (String) aRule);
        ruleIds.add(ruleId);
      } catch (Throwable t)
      {
        //doesn't add the id
      }
    }

    // refresh the rules
    try
    {
      // The refresh reports no per-rule failures, so _exceptions stays null and the detail
      // section is empty; a failure of the whole refresh is caught below.
      NotificationManagerFactory.getInstance()
          .refreshSelectedRules(courseId, ruleIds);
      // Reached only when the arguments were read successfully.
      _status = QueueTask.Status.COMPLETE;
    } catch (Throwable t)
    {
      BbServiceManager.getLogService().logError(
          "Error refreshing EWS rules", t);
      results = "ews.refresh.results.fail";
      _status = QueueTask.Status.COMPLETE_ERRORS;
    }

    // For example "ews|ews.refresh.results.fail". The part after the bar is an i18n key, not
    // display text.
    return "ews|" + results;
  }

  /**
   * COMPLETE and COMPLETE_ERRORS both get the normal header. The failed header appears only for
   * any other status.
   */
  public String getStatusDetail(String locale)
  {
    StringBuffer msg = new StringBuffer();

    // start message
    if (_status == QueueTask.Status.COMPLETE
        || _status == QueueTask.Status.COMPLETE_ERRORS)
    {
      msg.append(buildString(locale, "platform",
          "platform.queuetask.notify.message.rule-refresh",
          new Object[] { _task.getTitle(locale) }));
    } else
    {
      msg.append(buildString(locale, "platform",
          "platform.queuetask.notify.message.failed.rule-refresh",
          new Object[] { _task.getTitle(locale) }));
    }
    msg.append("\n\n");

    // append detailed message
    msg.append(getOperationDetail(locale));

    return msg.toString();
  }

  public String getStatusSummary(String locale)
  {
    String msg;
    if (_status == QueueTask.Status.COMPLETE
        || _status == QueueTask.Status.COMPLETE_ERRORS)
      msg = buildString(locale, "platform",
          "platform.queuetask.notify.subject.rule-refresh");
    else
      msg = buildString(locale, "platform",
          "platform.queuetask.notify.subject.failed.rule-refresh");
    return msg;
  }

  private String getOperationDetail(String locale)
  {
    StringBuffer msg = new StringBuffer();
    // Stays null if the refresh call threw, so the detail section is then empty.
    if (_exceptions != null)
      for (Object ruleName : _exceptions.keySet())
      {
        String addMsg;
        if (_exceptions.get(ruleName) != null)
        {
          Exception e = (Exception) _exceptions.get(ruleName);
          addMsg = e.getMessage();
        } else
        {
          addMsg = buildString(locale, "ews",
              "ews.refresh.results.success");
        }
        msg.append(buildString(locale, "ews",
            "ews.refresh.results.detail",
            new Object[] { (String) ruleName, addMsg })
            + "\n");
      }

    return msg.toString();
  }
}
