/*
 * Static lookups behind notification rules: gradebook items, their outcomes and attempts, a
 * course's student memberships and users, due-date arithmetic and rule-item ids. Most loaders wrap
 * one database loader call and turn any exception into a NotificationSystemException carrying a
 * message key, so callers deal with a single exception type. A due-date rule is resolved by
 * loading the rule, checking its type, loading its item's due date, moving that to the day's last
 * second and shifting it by the rule's day offset. Rule types map to item data types through a
 * static table filled at class load.
 */
package blackboard.ls.ews;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.user.User;
import blackboard.ls.ews.service.NotificationManagerFactory;
import blackboard.ls.ews.service.NotificationRuleDbLoader;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbLoader;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helper methods for notification rules, gradebook items and course memberships.
 */

public final class NotificationHelper {

  /* Returns the default comparator for the rule's type */
  public static NotificationRule.RuleComparatorType getDefaultRuleComparatorType(final NotificationRule rule) {
    // best guess cheat: know comparators and defaults by rule type
    if (rule != null && rule.getRuleType() != null) {
      // CourseLastAccess and GradebookItemDueDate default to GT, the grade and percent types to
      // LE, and any other type, a null rule or a null type to GT.
      if (rule.getRuleType() == NotificationRule.RuleType.CourseLastAccess) {
        return NotificationRule.RuleComparatorType.GT;
      } else if (rule.getRuleType() == NotificationRule.RuleType.GradebookItemDueDate) {
        // due date offset
        return NotificationRule.RuleComparatorType.GT;
      } else if (rule.getRuleType() == NotificationRule.RuleType.GradebookItemGrade) {
        // grade < maybe we could compute value range
        return NotificationRule.RuleComparatorType.LE;
      } else if (rule.getRuleType() == NotificationRule.RuleType.GradebookItemPercent) {
        // percent < maybe we could compute value range
        return NotificationRule.RuleComparatorType.LE;
      } else { // course
        return NotificationRule.RuleComparatorType.GT;
      }
    } else {
      return NotificationRule.RuleComparatorType.GT;
    }
  }

  /** Return the OutcomeDefinition with the given id */
  public static OutcomeDefinition getOutcomeDefinitionById(final Id anOutcomeDefinitionId) {
    // Any loader failure surfaces as the "error.outcomedefinition.notfound" key with the cause
    // attached.
    try {
      return OutcomeDefinitionDbLoader.Default.getInstance().loadById(anOutcomeDefinitionId);
    } catch (final Exception e) {
      throw new NotificationSystemException("error.outcomedefinition.notfound", e);
    }
  }

  /**
   * Plain pass-through to the outcome, with no exception wrapping, unlike the loaders in this
   * class.
   */
  public static List<Attempt> getAttempts(Outcome anOutcome) {
    return anOutcome.getAttemptList();
  }

  public static Attempt getAttempt(Outcome anOutcome, int whichOne) {
    return anOutcome.getAttempt(whichOne);
  }

  /**
   * Collects the id of each gradebook item in the course in the loader's default order; a load
   * failure arrives as the exception thrown by getOutcomeDefinitionsBy.
   */
  public static List<Id> getOutcomeDefinitionIds(final Id aCourseId) {
    final List<Id> outcomeDefinitionIds = new ArrayList<Id>();
    final List<OutcomeDefinition> outcomeDefinitions = getOutcomeDefinitionsBy(aCourseId);

    for (final OutcomeDefinition anOutcomeDefinition : outcomeDefinitions) {
      outcomeDefinitionIds.add(anOutcomeDefinition.getId());
    }

    return outcomeDefinitionIds;
  }

  public static List<OutcomeDefinition> getOutcomeDefinitionsBy(final Id aCourseId) {
    try {
      return OutcomeDefinitionDbLoader.Default.getInstance().loadByCourseId(aCourseId, OutcomeDefinitionDbLoader.Order.DEFAULT);
    } catch (final Exception e) {
      throw new NotificationSystemException("error.outcomedefinition.notfound", e);
    }
  }

  /**
   * Gives the rule's shifted due date as a medium date in the current locale, or "-" when the
   * rule, its type or its item cannot be resolved. A non-integer rule value throws
   * IllegalArgumentException, which is not caught here.
   */
  public static String getOffsetDateLabel(final Id ruleId) {

    Calendar dueDate = null;
    try {
      dueDate = adjustDueDateThreshold(ruleId);
    } catch (final NotificationSystemException nse) {
      return "-";
    }
    return LocaleManagerFactory.getInstance().getLocale().formatDate(dueDate.getTime(), BbLocale.Date.MEDIUM);
  }

  /**
   * Throws "error.rule.notfound" when the rule cannot be loaded, "error.incorrect.ruletype" for
   * any type other than GradebookItemDueDate, and "error.outcomedefinition.notfound" when the rule
   * has no item id, the item fails to load or the item has no due date.
   */
  public static Calendar adjustDueDateThreshold(final Id ruleId) {
    // get outcome definition rule
    final NotificationRule rule;
    try {
      rule = NotificationRuleDbLoader.Default.getInstance().loadById(ruleId);
    } catch (final PersistenceException pe) {
      throw new NotificationSystemException("error.rule.notfound", pe);
    }

    if (rule.getRuleType() != NotificationRule.RuleType.GradebookItemDueDate) {
      throw new NotificationSystemException("error.incorrect.ruletype");
    }

    // get due date for OutcomeDefinition
    if (null != rule.getRuleItemId()) {
      final Calendar dueDate = loadDueDate(rule.getRuleItemId());
      if (null == dueDate) {
        throw new NotificationSystemException("error.outcomedefinition.notfound");
      }

      // The rule value is the signed day offset as text, parsed by the two-argument overload.
      return adjustDueDateThreshold(rule.getRuleValue(), dueDate);
    } else {
      throw new NotificationSystemException("error.outcomedefinition.notfound");
    }
  }

  /**
   * Adjust the due date by the rule value
   *
   * @param offset
   *          number of days to offset the due date, positive means date is later than due date,
   *          negative means the date is earlier than the due date
   * @param dueDate
   *          a calendar  set to given outcome definition
   */
  public static Calendar adjustDueDateThreshold(final String offset, final Calendar dueDate) {
    // The offset must parse as a decimal int such as "3" or "-2", else IllegalArgumentException
    // carries the text; the passed Calendar is changed in place and returned.
    Integer offsetDays = null;

    try {
      offsetDays = Integer.valueOf(offset);
    } catch (final NumberFormatException nfe) {
      throw new IllegalArgumentException(offset + "is not an Integer", nfe);
    }

    // Rounding comes before shifting, so a due time of 14:30 with offset "-2" ends two days
    // earlier at 23:59:59; adding to the date field rolls month and year over as needed.
    roundUpDueDate(dueDate);

    dueDate.add(Calendar.DATE, offsetDays.intValue());

    return dueDate;
  }

  /**
   * Moves the time to 23:59:59 on the same day; milliseconds are left as they were.
   */
  public static void roundUpDueDate(final Calendar aDueDate) {
    aDueDate.set(Calendar.HOUR_OF_DAY, 23);
    aDueDate.set(Calendar.MINUTE, 59);
    aDueDate.set(Calendar.SECOND, 59);
  }

  /**
   * Returns null when the item loads but has no due date; any exception while loading the item or
   * reading its due date becomes "error.outcomedefinition.notfound".
   */
  public static Calendar loadDueDate(final Id itemId) {
    try {
      return OutcomeDefinitionDbLoader.Default.getInstance().loadById(itemId).getDueDate();
    } catch (final Exception e) {
      throw new NotificationSystemException("error.outcomedefinition.notfound", e);
    }
  }

  /**
   * Loads a single outcome for the item and membership, passing null as the loader's third
   * argument.
   */
  public static Outcome getOutcome(final Id anOutcomeDefId, final Id aCourseMembershipId) {
    try {
      return OutcomeDbLoader.Default.getInstance().loadByOutcomeDefinitionIdAndCourseUserId(anOutcomeDefId, aCourseMembershipId, null);
    } catch (final Exception e) {
      throw new NotificationSystemException("error.outcome.notfound", e);
    }
  }

  // return a list of outcomes for a list of outcome definition ids and course membership ids
  public static List<Outcome> getOutcomes(final List<Id> outcomeDefIds, final List<Id> courseMembershipIds) {
    try {
      // Hands both id lists to the loader in one call; any failure becomes
      // "error.outcome.notfound".
      return OutcomeDbLoader.Default.getInstance().loadByOutcomeDefinitionIdsAndCourseUserIds(outcomeDefIds, courseMembershipIds);
    } catch (final Exception e) {
      throw new NotificationSystemException("error.outcome.notfound", e);
    }
  }

  /**
   * Same wrapping as the other outcome loaders: any failure becomes "error.outcome.notfound".
   */
  public static List<Outcome> getOutcomesByOutcomeDefId(final Id anOutcomeDefId) {
    try {
      return OutcomeDbLoader.Default.getInstance().loadByOutcomeDefinitionId(anOutcomeDefId);
    } catch (final Exception e) {
      throw new NotificationSystemException("error.outcome.notfound", e);
    }
  }

  public static List<Outcome> getOutcomeByCourseMembershipId(final Id aCourseMembershipId) {
    try {
      return OutcomeDbLoader.Default.getInstance().loadByCourseUserId(aCourseMembershipId);
    } catch (final Exception e) {
      throw new NotificationSystemException("error.outcome.notfound", e);
    }
  }

  /**
   * Returns the ids of the course's student memberships in the loader's order. An empty student
   * list is treated as an error with the "error.nothing.to.refresh" key rather than returned as an
   * empty list.
   */
  public static List<Id> getCourseMembershipIds(final Id aCourseId) {
    final List<Id> aCourseMembershipIdList = new ArrayList<Id>();
    final List<CourseMembership> aCourseMembershipList = getCourseMembers(aCourseId);

    if (aCourseMembershipList.isEmpty()) {
      throw new NotificationSystemException("error.nothing.to.refresh");
    }

    for (final CourseMembership aMembership : aCourseMembershipList) {
      aCourseMembershipIdList.add(aMembership.getId());
    }

    return aCourseMembershipIdList;
  }

  /**
   * Loads only memberships with the STUDENT role; other roles are not returned.
   */
  public static List<CourseMembership> getCourseMembers(final Id aCourseId) {
    try {
      return CourseMembershipDbLoader.Default.getInstance().loadByCourseIdAndRole(aCourseId, CourseMembership.Role.STUDENT);
    } catch (final Exception e) {
      throw new NotificationSystemException("error.enrollment.notfound", e);
    }
  }

  /**
   * A load failure throws from getCourseMembershipBy before getId is reached.
   */
  public static Id getCourseMembershipIdBy(final Id aCourseId, final Id aUserId) {
    return getCourseMembershipBy(aCourseId, aUserId).getId();
  }

  public static CourseMembership getCourseMembershipBy(final Id aCourseId, final Id aUserId) {
    try {
      return CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(aCourseId, aUserId);
    } catch (final Exception e) {
      throw new NotificationSystemException("error.enrollment.notfound", e);
    }
  }

  /**
   * Resolves the user through the membership; any failure while loading either becomes
   * "error.username.notfound".
   */
  public static User getUserBy(final Id aMembershipId) {
    try {
      return CourseMembershipDbLoader.Default.getInstance().loadById(aMembershipId).getUser();
    } catch (final Exception e) {
      throw new NotificationSystemException("error.username.notfound", e);
    }
  }

  /**
   * Stores the course's student membership ids in the CourseMembershipIdsLocator cache under the
   * course id.
   */
  public static void loadMembershipIds(final Id courseId) {
    List<Id> membershipIds = null;
    try {
      membershipIds = NotificationHelper.getCourseMembershipIds(courseId);
      CourseMembershipIdsLocator.getInstance().cache(courseId, membershipIds);
    } catch (final NotificationSystemException nse) {
      // Rethrown unchanged so its own key, such as "error.nothing.to.refresh", is not replaced by
      // the generic one below.
      throw nse;
    } catch (final Exception e) {
      throw new NotificationSystemException("error.enrollment.notfound", e);
    }
  }

  /**
   * Needs a course in the current context; a COMMUNITY service level gives "organization", any
   * other level gives "course".
   */
  public static String getServiceKey() {
    final Course.ServiceLevel serviceLevel = ContextManagerFactory.getInstance().getContext().getCourse().getServiceLevelType();

    if (serviceLevel == Course.ServiceLevel.COMMUNITY) {
      return "organization";
    } else {
      return "course";
    }
  }


  /* Builds the rule item id; stays unset for rule types without an item data type */
  public static Id getRuleItemId(final NotificationRule.RuleType ruleType, final Integer pk1) {

    // Stays UNSET_ID for CourseLastAccess and for any type missing from the table, since both
    // resolve to NULL_DATA_TYPE; for the other types pk1 must be non-null.
    Id oRuleItemId = Id.UNSET_ID;

    final DataType dt = NotificationHelper.getRuleItemDataType(ruleType);
    if (!dt.equals(DataType.NULL_DATA_TYPE)) {
      try {
        oRuleItemId = Id.generateId(dt, pk1.intValue());
      } catch (final PersistenceException e) {
        throw new NotificationSystemException("error.ruleitemid.notfound", e);
      }
    }

    return oRuleItemId;
  }

  /**
   * Read only through getRuleItemDataType; the three gradebook rule types map to the gradebook
   * item type and CourseLastAccess to NULL_DATA_TYPE.
   */
  private static final Map<NotificationRule.RuleType, DataType> RULE_ITEM_DATA_TYPE = new ConcurrentHashMap<NotificationRule.RuleType, DataType>();

  static {
    RULE_ITEM_DATA_TYPE.put(NotificationRule.RuleType.CourseLastAccess, DataType.NULL_DATA_TYPE);
    RULE_ITEM_DATA_TYPE.put(NotificationRule.RuleType.GradebookItemDueDate, OutcomeDefinition.DATA_TYPE);
    RULE_ITEM_DATA_TYPE.put(NotificationRule.RuleType.GradebookItemGrade, OutcomeDefinition.DATA_TYPE);
    RULE_ITEM_DATA_TYPE.put(NotificationRule.RuleType.GradebookItemPercent, OutcomeDefinition.DATA_TYPE);
  }

  /**
   * get NULL_DATA_TYPE if no data type was found
   *
   * @param rt the rule type
   * @return the data type of the rule's item
   */
  public static DataType getRuleItemDataType(final NotificationRule.RuleType rt) {
    DataType dt = DataType.NULL_DATA_TYPE;
    // A null rt throws NullPointerException here, because ConcurrentHashMap rejects null keys in
    // containsKey.
    if (RULE_ITEM_DATA_TYPE.containsKey(rt)) {
      dt = RULE_ITEM_DATA_TYPE.get(rt);
    }
    return dt;
  }

  /* Returns the name of the OutcomeDefinition the rule refers to */
  public static String getOutcomeDefinitionName(final NotificationRule rule) {
    // Takes the rule's item id and resolves its name through the Id overload.
    return getOutcomeDefinitionName(rule.getRuleItemId());
  }

  /* Return the name of OutcomeDefinition based on the item id of this rule */
  public static String getOutcomeDefinitionName(final Id itemId) {
    // Names come from the notification manager's gradebook item map keyed by item id; a set id
    // absent from the map yields null, while a null or unset id yields an empty string.
    final Map<Id,String> outcomeDefinitionNames = NotificationManagerFactory.getInstance().getGradebookItems();

    if (null != itemId && itemId.isSet()) {
      return outcomeDefinitionNames.get(itemId);
    }
    return ""; /* placeholder */
  }

  public static String getOutcomeDefinitionName(final int itemIdProperty) {
    final Id itemId;
    try {
      // A failure to build the id gives the empty string instead of an exception.
      itemId = Id.generateId(OutcomeDefinition.DATA_TYPE, itemIdProperty);
    } catch (final Exception e) {
      return ""; /* return placeholder */
    }

    return getOutcomeDefinitionName(itemId);
  }

  /**
   * Private so the class serves only as a holder of static helpers.
   */
  private NotificationHelper() { /* no instantiation */ }
}
