/*
 * Manages early-warning notification rules: it loads rule, status and log data, recomputes
 * warnings, sends messages and writes notification logs. Most loader lookups that throw a checked
 * PersistenceException are rewrapped in the unchecked NotificationSystemException.
 * loadLogEntriesByCourseId is the exception and lets its checked exceptions through. Each refresh
 * method runs the same steps in order: recompute calculated grades for the affected courses,
 * delete existing warnings, rebuild warnings, then stamp the rule refresh date. Both gradebook
 * item lists read the course from the current request context, so they need a context that has a
 * course set.
 */
package blackboard.ls.ews.service.impl;

import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.user.User;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.CourseMembershipWarnedCount;
import blackboard.ls.ews.NotificationLog;
import blackboard.ls.ews.NotificationLogger;
import blackboard.ls.ews.NotificationMessenger;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.ls.ews.NotificationSystemException;
import blackboard.ls.ews.RuleStatusDisplay;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbLoader;
import blackboard.ls.ews.service.NotificationLogDbLoader;
import blackboard.ls.ews.service.NotificationLogDbPersister;
import blackboard.ls.ews.service.NotificationManager;
import blackboard.ls.ews.service.NotificationMessageServiceProvider;
import blackboard.ls.ews.service.NotificationRuleDisplayDbLoader;
import blackboard.ls.ews.service.RuleStatusDisplayDbLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserEmailView;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.email.BbMail;
import blackboard.platform.gradebook2.GradableItemForDisplay;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.service.impl.BaseManager;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NotificationManagerImpl extends BaseManager implements NotificationManager
{

  /**
   * Holds the warning queries that all three refresh methods use. Each manager instance creates
   * its own DAO.
   */
  private final NotificationWarningDAO warningDAO = new NotificationWarningDAO();
  /**
   * Used only by logNotifications, to record when each target user was last notified under a rule.
   */
  private final NotificationNotifLogDAO notifLogDAO = new NotificationNotifLogDAO();
  
  @Override
  public List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId)
  {
    return loadRulesByCourseId(courseId, false, null);
  }
  
  @Override
  public List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean onlyAvailable)
  {
    return loadRulesByCourseId(courseId, onlyAvailable, null);
  }

  @Override
  public List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean onlyAvailable, Connection con)
  {
    NotificationRuleDisplayDbLoader nrdLoader;
    try
    {
      nrdLoader = NotificationRuleDisplayDbLoader.Default.getInstance();
    }
    catch (PersistenceException e)
    {
      throw new NotificationSystemException(e);
    }

    return nrdLoader.loadRulesByCourseId(courseId, onlyAvailable, con);
  }

  @Override
  public List<NotificationLog> loadLogEntriesByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException
  {
    return loadLogEntriesByCourseId(courseId, null);
  }
  @Override
  public List<NotificationLog> loadLogEntriesByCourseId(Id courseId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Unlike the other loader lookups in this class, a PersistenceException here reaches the
    // caller as a checked exception.
    NotificationLogDbLoader nldLoader = NotificationLogDbLoader.Default.getInstance();
    return nldLoader.loadByCourseId(courseId, con);
  }
  
  @Override
  public  List<RuleStatusDisplay> loadStatusByCourseMembershipId(Id courseMembershipId, Connection con)
  {
    RuleStatusDisplayDbLoader rsdLoader;
    try
    {
      // Wrapped so that the method does not declare checked exceptions. The same pattern repeats
      // for the other loaders.
      rsdLoader = RuleStatusDisplayDbLoader.Default.getInstance();
    }
    catch (PersistenceException e)
    {
      throw new NotificationSystemException(e);
    }

    return rsdLoader.loadStatusByCourseMembershipId(courseMembershipId, con);
  }
  
  @Override
  public  List<RuleStatusDisplay> loadStatusByCourseMembershipId(Id courseMembershipId)
  {
    return loadStatusByCourseMembershipId(courseMembershipId, null);
  }

  @Override
  public  List<RuleStatusDisplay> loadStatusByRuleId(Id ruleId, Connection con)
  {
    RuleStatusDisplayDbLoader rsdLoader;
    try
    {
      rsdLoader = RuleStatusDisplayDbLoader.Default.getInstance();
    }
    catch (PersistenceException e)
    {
      throw new NotificationSystemException(e);
    }

    return rsdLoader.loadStatusByRuleId(ruleId, con);
  }
  
  @Override
  public  List<RuleStatusDisplay> loadStatusByRuleId(Id ruleId)
  {
    return loadStatusByRuleId(ruleId, null);
  }

  @Override
  public void refreshSingleRule(Id ruleId)
  {
    try
    {
      // The DAO returns a course id for this rule only in some cases. When it does, that course's
      // calculated grades are recomputed before the warnings are rebuilt, so the rule is evaluated
      // against current grade values.
      Id courseId = warningDAO.getCalculatedGradeRuleCourseId(ruleId);
      if ( null != courseId )
      {
        GradebookManagerFactory.getGradeManagerWithoutSecurityCheck().refreshCalculatedGrades(courseId);
      }
      
      // Old warnings for the rule are deleted before they are recomputed. If any earlier step
      // throws, the refresh date is never updated.
      warningDAO.removeWarningsByRuleId(ruleId);
      warningDAO.refreshSingleRule(ruleId);
      warningDAO.updateRuleRefreshDateByRuleId(ruleId);
    }
    catch (PersistenceException e)
    {
      throw new NotificationSystemException(e);
    }
  }

  @Override
  public void refreshSelectedRules(Id courseId, List<Id> ruleIds)
  {
    try
    {
      // When the DAO reports true, one course-wide recalculation runs, and it covers every
      // selected rule.
      if (warningDAO.isOneRuleUsingCalculatedGrades(ruleIds))
        GradebookManagerFactory.getGradeManagerWithoutSecurityCheck().refreshCalculatedGrades(courseId);

      warningDAO.removeWarningsByCourseIdAndRuleIds(courseId, ruleIds);
      warningDAO.refreshSelectedRules(courseId, ruleIds);
      warningDAO.updateRuleRefreshDateByCourseIdAndRuleIds(courseId, ruleIds);
    }
    catch (PersistenceException e)
    {
      throw new NotificationSystemException(e);
    }
  }

  @Override
  public void refreshAllRules()
  {
    try
    {
      // Every listed course has its calculated grades recomputed before all warnings in the system
      // are destroyed and rebuilt.
      List<Id> coursesWithRulesUsingCalculatedGrades = warningDAO.getCoursesWithRulesUsingCalculatedGrades();
      for (Id courseId : coursesWithRulesUsingCalculatedGrades)
      {
        GradebookManagerFactory.getGradeManagerWithoutSecurityCheck().refreshCalculatedGrades(courseId);
      }

      warningDAO.destroyAllWarnings();
      warningDAO.refreshAllRules();
      warningDAO.updateRuleRefreshDate();
    }
    catch (PersistenceException e)
    {
      throw new NotificationSystemException(e);
    }
  }

  @Override
  public void sendNotificationByEmail(NotificationMessenger nm)
  {
    NotificationMessageServiceProvider.newEmailMessageService().send(nm);
  }

  @Override
  public void sendNotificationByBbMessage(NotificationMessenger nm)
  {
    NotificationMessageServiceProvider.newBbMessageService().send(nm);
  }

  @Override
  public Map<Id, String> getGradebookItems()
  {
    List<GradableItemForDisplay> columns = GradebookManagerFactory.getInstance().getGradableItemsForDisplay(
        ContextManagerFactory.getInstance().getContext().getCourseId());
    
    // LinkedHashMap keeps the gradebook's column order for display.
    Map<Id, String> items = new LinkedHashMap<Id, String>();
    for (GradableItemForDisplay column : columns)
    {
      try
      {
        // Each column id is converted to an OutcomeDefinition Id. If the conversion fails for a
        // column, the error is logged and that column is left out, and the rest of the list is
        // still built.
        items.put(Id.generateId(OutcomeDefinition.DATA_TYPE, column.getId()), column.getTitle());
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Failed to get id from " + column.getId(), e);
      }
    }
    return items;
  }

  @Override
  public Map<Integer, String> getGradebookItems(NotificationRule rule)
  {
    NotificationRule.RuleType ruleType = rule.getRuleType();

    List<GradableItemForDisplay> columns = GradebookManagerFactory.getInstance().getGradableItemsForDisplay(
        ContextManagerFactory.getInstance().getContext().getCourseId());

    String value;
    Map<Integer, String> items = new LinkedHashMap<Integer, String>();
    for (GradableItemForDisplay od : columns)
    {
      Integer key;
      try
      {
        // The map key is the numeric pk1 of the generated Id. The cast relies on generateId
        // returning a PkId. A column whose id cannot be converted is logged and skipped.
        key = ((PkId)Id.generateId(OutcomeDefinition.DATA_TYPE, od.getId())).getPk1();
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Failed to get id out of " + od.getId(), e);
        continue;
      }

      switch (ruleType)
      {
        // These columns need to have points
        case GradebookItemPercent:
        // Grade and percent rules list only columns with points possible greater than 0. The
        // column already chosen by the rule is listed even if it has no points, so an existing
        // rule still shows its item. For example, a 0-point column that is not the rule's item
        // reaches the continue and is never added.
        case GradebookItemGrade:
          if (od.getId().equals(rule.getRuleItemId()) || od.getPointsPossible() > 0)
          {
            value = od.getTitle();
          }
          else
          {
            continue;
          }
          items.put(key, value);
          break;
        // For due-date rules, a column qualifies only if it is not calculated. It must also either
        // be the rule's current item, or have a due date and the assessment score provider handle
        // or ScoreProviderStrings.ASSIGNMENT.
        case GradebookItemDueDate:
          // Exclude calculated columns from the due date drop down
          if (!od.isCalculated()
              && (od.getId().equals(rule.getRuleItemId()) || (od.getDueDate() != null && (StringUtil.isEqualIgnoreCase(od.getScoreProviderHandle(), "resource/x-bb-assessment") || (StringUtil
              .isEqualIgnoreCase(od.getScoreProviderHandle(), ScoreProviderStrings.ASSIGNMENT))))))
          {
            // Only the rule's current item can get here without a due date, and it is shown by
            // title alone. Every other column is shown as "title (short locale date)".
            if (od.getDueDate() != null)
            {
              BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
              value = String.format("%s (%s)", od.getTitle(), locale.formatDate(od.getDueDate().getTime(), BbLocale.Date.SHORT));
            }
            else
            {
              value = od.getTitle();
            }
            items.put(key, value);
          }
          break;
        // Other rule types add nothing, so they get an empty map with no exception.
        default:
          break;
      }

    }

    // An empty result is an error only for the three gradebook rule types. The exception text is a
    // message key for each case.
    if (items.isEmpty() && (ruleType == NotificationRule.RuleType.GradebookItemGrade || ruleType == NotificationRule.RuleType.GradebookItemPercent))
    {
      throw new NotificationSystemException("manage.error.items.none");
    }
    else if (items.isEmpty() && ruleType == NotificationRule.RuleType.GradebookItemDueDate)
    {
      throw new NotificationSystemException("error.rule.add.noduedate");
    }
    return items;
  }

  @Override
  public Map<Id, CourseMembershipRuleStatus> getStatusMapByRuleId(Id notificationRuleId)
  {
    Map<Id, CourseMembershipRuleStatus> statusMap = new HashMap<Id, CourseMembershipRuleStatus>();
    List<CourseMembershipRuleStatus> allStatus;
    try
    {
      allStatus = CourseMembershipRuleStatusDbLoader.Default.getInstance().loadByRuleId(notificationRuleId);
    }
    catch (PersistenceException pe)
    {
      throw new NotificationSystemException(pe);
    }
    for (CourseMembershipRuleStatus status : allStatus)
    {
      Id userId = null;
      Id cmId = status.getCourseMembershipId();
      try
      {
        // If a status's course membership cannot be loaded, that status is silently dropped. The
        // result is keyed by user id, so two statuses for the same user keep only the last one.
        userId = CourseMembershipDbLoader.Default.getInstance().loadById(cmId).getUserId();
      }
      catch (PersistenceException pe)
      {
        // ignore
      }

      if (userId != null)
      {
        statusMap.put(userId, status);
      }
    }

    return statusMap;
  }

  @Override
  public void logNotifications(NotificationLogger logger)
  {
    // A failure for one user sets this flag, but the loop still continues for the remaining users.
    // A single exception is then thrown at the end.
    boolean logSuccess = true;
    NotificationRule rule = logger.getRule();
    String senderUserName = logger.getSender().getUserName();
    StringBuilder sb = new StringBuilder();
    BbMail b = logger.getMailer();
    int i = 1;
    // The separator comes from a new email message service provider, which getMessageService
    // creates on each call.
    String separator = this.getMessageService().getSeparator();
    // Log every email address that this message is sent to.
    for (User u : b.getSentUsers())
    {
      sb.append(u.getEmailAddress());
      if (i < b.getSentUsers().size())
      {
        sb.append(separator);
      }
      i++;
    }

    int j = 1;
    if (!b.getSentEmailsAddresses().isEmpty() && !b.getSentUsers().isEmpty())
    {
      sb.append(separator);
    }
    for (String address : b.getSentEmailsAddresses())
    {
      sb.append(address);
      if (j < b.getSentEmailsAddresses().size())
      {
        sb.append(separator);
      }
      j++;
    }
    String s;
    // The list is cut to its first 1000 characters. A cut can leave the separator at the end, and
    // replaceFirst removes it because the "$" anchors the pattern to the end of the string.
    if (sb.toString().length() > 1000)
      s = sb.toString().substring(0, 1000);
    else
      s = sb.toString();
    s = s.replaceFirst(separator+"$", "");
    
    
    for (User u : logger.getTargetUsers())
    {
      // Each log row gets its own timestamp, taken as its user is processed.
      Calendar now = Calendar.getInstance();

      // Every row is typed Email, and every target user gets the same recipient list string s.
      NotificationLog log = new NotificationLog();
      log.setCourseId(logger.getCourseId());
      log.setNotificationType(NotificationLog.NotificationType.Email);
      log.setRuleName(rule.getName());
      log.setNotificationRuleType(rule.getRuleType());
      log.setSenderUserName(senderUserName);
      log.setRecipientUserName(u.getUserName());
      log.setRecipientFirstName(u.getGivenName());
      log.setRecipientLastName(u.getFamilyName());
      log.setNotificationDate(now);
      log.setRecipientEmailList(s);

      try
      {
        NotificationLogDbPersister.Default.getInstance().persist(log);
      }
      catch (Exception e)
      {
        logSuccess = false;
        LogServiceFactory.getInstance().log("notification_log failure", e, LogService.Verbosity.DEBUG);
      }

      try
      {
        // The last-notified date is updated even if persisting the log row failed just before.
        this.notifLogDAO.updateLastNotifiedDateByRuleIdAndUserId(rule.getId(), u.getId());
      }
      catch (Exception e)
      {
        logSuccess = false;
        LogServiceFactory.getInstance().log("update the warnable user's last notification date  failure", e, LogService.Verbosity.DEBUG);
      }
    }
    if (logSuccess == false)
      throw new NotificationSystemException();
  }

  @Override
  public NotificationLogger getNotificationLogger(BbMail b, NotificationRule rule)
  {
    // Only the mailer and rule are set here. logNotifications also reads the sender, target users
    // and course id, so the caller must set those first; a missing sender fails on getUserName.
    NotificationLogger nl = new NotificationLogger();
    nl.setMailer(b);
    nl.setRule(rule);
    return nl;
  }

  @Override
  public NotificationMessageServiceProvider getMessageService()
  {
    return NotificationMessageServiceProvider.newEmailMessageService();
  }

  @Override
  public Map<Id, Integer> getWarnedCountMapByCourseId(Id courseId)
  {
    CourseMembershipRuleStatusDbLoader cmrsLoader;
    try
    {
      cmrsLoader = CourseMembershipRuleStatusDbLoader.Default.getInstance();
    }
    catch (PersistenceException e)
    {
      throw new NotificationSystemException(e);
    }

    // The map is keyed by course membership id. If a membership appears twice, the later count
    // replaces the earlier one.
    List<CourseMembershipWarnedCount> warnedCounts = cmrsLoader.loadWarnedCountsByCourseId(courseId);

    Map<Id, Integer> warnedCountMap = new HashMap<Id, Integer>();
    for (CourseMembershipWarnedCount wc : warnedCounts)
    {
      warnedCountMap.put(wc.getCourseMembershipId(), wc.getWarnedCount());
    }

    return warnedCountMap;
  }

  @Override
  public List<NotificationRuleDisplay> getNotificationRuleDisplayByCourseIds(Set<Id> courseIds, boolean onlyAvailable)
  {
    return getNotificationRuleDisplayByCourseIds(courseIds, onlyAvailable, null);
  }
  
  @Override
  public List<NotificationRuleDisplay> getNotificationRuleDisplayByCourseIds(Set<Id> courseIds, boolean onlyAvailable, Connection con)
  {
    // Returns null rather than an empty list when courseIds is null or empty.
    List<NotificationRuleDisplay> courseIdToRuleDisplay = null;
    if (courseIds != null && courseIds.size() > 0)
    {
      try
      {
        courseIdToRuleDisplay = NotificationRuleDisplayDbLoader.Default.getInstance().loadRulesByCourseIds(courseIds, onlyAvailable, con);
      }
      catch (PersistenceException pe)
      {
        throw new NotificationSystemException(pe);
      }
    }
    return courseIdToRuleDisplay;
  }
  
  @Override
  public NotificationRuleDisplay getNotificationRuleDisplayByRuleId(Id ruleId, boolean onlyAvailable)
  {
    return getNotificationRuleDisplayByRuleId(ruleId, onlyAvailable,null);
  }

  @Override
  public NotificationRuleDisplay getNotificationRuleDisplayByRuleId(Id ruleId, boolean onlyAvailable, Connection con)
  {
    NotificationRuleDisplay display = null;
    // Returns null without a database call when ruleId is null or not set.
    if (ruleId != null && ruleId.getIsSet())
    {
      try
      {
        display = NotificationRuleDisplayDbLoader.Default.getInstance().loadRuleDisplayByRuleId(ruleId, onlyAvailable, con);
      }
      catch (PersistenceException pe)
      {
        throw new NotificationSystemException(pe);
      }
    }
    return display;
  }

}
