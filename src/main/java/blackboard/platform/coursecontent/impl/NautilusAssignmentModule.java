/*
 * Turns assignment and group-assignment lifecycle changes into notification-system items and
 * answers that system's callbacks about them. The static maps built once in the class initializer
 * tie each event type to its email and digest message keys, its settings event and its roles.
 * getEvents lazily lists the events together with their actions. Content add, modify and delete
 * requests enter through handleAssignmentNotification, which checks the content tool and then
 * schedules, updates or removes the available, due and overdue items keyed by the outcome
 * definition id. Attempt submissions add available items keyed by the attempt under that outcome
 * definition, and getRecipients, getSourceUrl, handleActorAction and handleNotificationAction
 * later read those source ids back to choose recipients and build grading or assignment links.
 */
package blackboard.platform.coursecontent.impl;

import static blackboard.platform.nautilus.DiscoverableItem.defaultInstructors;
import static blackboard.platform.nautilus.DiscoverableItem.defaultLearners;
import static blackboard.platform.nautilus.service.NotificationActors.createGroupUser;
import static blackboard.platform.nautilus.service.NotificationActors.createGroupUsers;
import static blackboard.platform.nautilus.service.NotificationActors.createUser;

import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.coursecontent.AssignmentManagerFactory;
import blackboard.platform.coursecontent.CourseContentManager;
import blackboard.platform.coursecontent.CourseContentManagerFactory;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.coursecontent.GroupAssignmentManager;
import blackboard.platform.coursecontent.GroupAssignmentManagerFactory;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.NautilusGradeColumnModule;
import blackboard.platform.nautilus.AvailableItem;
import blackboard.platform.nautilus.BaseDiscoverableModule;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.DiscoverableItem.RecipientDeletionPolicy;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.NotificationEventInfo;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.NotificationRegistrationInfo;
import blackboard.platform.nautilus.SchedulableItem;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.SimpleNotificationItem;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NautilusAction;
import blackboard.platform.nautilus.internal.NautilusEvent;
import blackboard.platform.nautilus.internal.NautilusSource;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.DiscoveryManager;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.NautilusUtils;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nautilus notification module for assignments and group assignments.
 * 
 */
public class NautilusAssignmentModule extends BaseDiscoverableModule implements NautilusMessages, DiscoverableModule, AssignmentEventHandler
{
  /**
   * Source type stamped on every SourceId this module creates. getRecipients ignores any
   * notification whose source type differs.
   */
  public static final String NAUTILUS_SOURCE_TYPE = "AS";
  public static final String ASSIGNMENT_RETURN_URL = "/webapps/blackboard/execute/UploadAssignment?content_id=&course_id=";
  public static final String BUNDLE_NAME = "assignment";
  public static final String GROUPASSIGNMENT = "_GA";

  public static final CourseNavigationApplicationType PARENT_TOOL = CourseNavigationApplicationType.CONTENT_AREA;
  /**
   * Describes the module to the notification system: its source type, the resource key for its
   * name, and the content-area tool. The availability of that tool is checked before notifications
   * are added, changed or listed at startup.
   */
  private static final NautilusSource sourceInfo = new NautilusSource(NAUTILUS_SOURCE_TYPE, "module.name", PARENT_TOOL);

  public static final String ASSIGNMENT_AVAILABLE_EVENT = "AS_AVAIL";          // instructor creates or edits assignment
  public static final String ASSIGNMENT_AVAILABLE_RESEND_EVENT = "AS_AVAIL_RESEND";
  public static final String ASSIGNMENT_DUE_EVENT = "DUE";
  public static final String ASSIGNMENT_OVERDUE_EVENT = "OVERDUE";
  public static final String ASSIGNMENT_SUBMIT_ATTEMPT_EVENT = "AS_ATTEMPT";   // student submits attempt
  public static final String ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT = "AS_LATE_ATTEMPT";   // student submits attempt after due date

  public static final String GROUPASSIGNMENT_AVAILABLE_EVENT = "AS_GA_AVAIL";          // instructor creates or edits assignment
  public static final String GROUPASSIGNMENT_AVAILABLE_RESEND_EVENT = "AS_GA_AVAIL_RESEND";
  /**
   * The two due constants hold the same value, and so do the two overdue constants. A group
   * assignment's due and overdue items therefore share event types with individual ones, so code
   * that must tell them apart, such as getRecipients, reads the content's group flag instead.
   */
  public static final String GROUPASSIGNMENT_DUE_EVENT = "DUE";
  public static final String GROUPASSIGNMENT_OVERDUE_EVENT = "OVERDUE";
  public static final String GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT = "AS_GA_ATTEMPT";   // student submits attempt
  public static final String GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT = "AS_GA_LATE_ATTEMPT";   // student submits attempt after due date

  /**
   * Action keys are matched by string in handleNotificationAction and handleActorAction. VAA
   * shares the view label with VA but resolves through getAssignmentReturnUrl instead of the
   * content display page. GSA, GGSA and GOSA are the actions resolved per actor.
   */
  private static final NautilusAction VIEW_ASSIGNMENT_ACTION = new NautilusAction("VA", "action.viewAssignment", NautilusAction.ActionKind.NAVIGATE);
  private static final NautilusAction VIEW_ATTEMPT_ACTION = new NautilusAction("VAA", "action.viewAssignment", NautilusAction.ActionKind.NAVIGATE);
  private static final NautilusAction TAKE_ASSIGNMENT_ACTION = new NautilusAction("TA", "action.takeAssignment", NautilusAction.ActionKind.NAVIGATE);
  private static final NautilusAction GRADE_ATTEMPT_ACTION = new NautilusAction("GA", "action.gradeAssignment", NautilusAction.ActionKind.NAVIGATE);
  private static final NautilusAction GRADE_SPECIFIC_ATTEMPT_ACTION = new NautilusAction("GSA", "action.gradeAssignment", NautilusAction.ActionKind.NAVIGATE);
  private static final NautilusAction GRADE_OVERDUE_SPECIFIC_ATTEMPT_ACTION = new NautilusAction("GOSA", "action.gradeAssignment", NautilusAction.ActionKind.NAVIGATE);
  private static final NautilusAction GROUP_GRADE_ATTEMPT_ACTION = new NautilusAction("GGA", "action.gradeAssignment", NautilusAction.ActionKind.NAVIGATE);
  private static final NautilusAction GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION = new NautilusAction("GGSA", "action.gradeAssignment", NautilusAction.ActionKind.NAVIGATE);

  /**
   * Filled by initEvents on the first getEvents call. It is volatile so that a reader that sees a
   * non-null reference also sees the fully built list.
   */
  private static volatile ArrayList<NautilusEvent> _events;

  /**
   * Gradebook category that marks an outcome definition as an assignment. It filters the gradable
   * content loaded at startup and gates updateNotification.
   */
  private static final String OUTCOME_DEFINITION_CATEGORY = "Assignment.name";

  /**
   * Message keys per distributor and then per event type; only the email distributor is filled in.
   * The two due keys are equal strings, as are the two overdue keys, so the later group puts
   * replace the individual entries, which carry the same resource keys.
   */
  public static final Map<String, Map<String, SimpleMessage>> _messageMap = new HashMap<String, Map<String, SimpleMessage>>();
  /**
   * Digest message keys per event type. Unlike the email map, it has no entries for the resend
   * events.
   */
  public static final Map<String, SimpleMessage> _digestMessageMap;
  /**
   * Only the four individual event types get UI labels. Each resource key is the event type
   * prefixed with "event.", so AS_ATTEMPT gives event.AS_ATTEMPT.
   */
  private static final Map<String, String> _notificationTypeResourceMap;
  /**
   * Maps each event type to the settings event whose user setting governs it, so related events
   * share one setting. For example, AS_GA_LATE_ATTEMPT resolves to AS_ATTEMPT, and both resend
   * events resolve to DUE.
   */
  private static final Map<String, String> _eventTypeToSettingsEventTypeMap;
  /**
   * Roles that may configure settings, per event type. Every entry holds the same
   * instructor-and-student role set.
   */
  private static final Map<String, Set<CourseMembership.Role>> _notificationSettingsRoles;

  static
  {
    Map<String, SimpleMessage> emailMessageMap = new HashMap<String, SimpleMessage>();
    // Non-grouped assignment
    SimpleMessage availMessage = new SimpleMessage("email.assignment.added.default.subject", "email.assignment.added.default.body");
    SimpleMessage availResendMessage = new SimpleMessage("email.assignment.resend.default.subject", "email.assignment.resend.default.body");
    SimpleMessage dueMessage = new SimpleMessage("email.assignment.due.default.subject", "email.assignment.due.default.body");
    SimpleMessage overdueMessage = new SimpleMessage("email.assignment.overdue.default.subject", "email.assignment.overdue.default.body");
    SimpleMessage submittedMessage = new SimpleMessage("email.assignment.submitted.default.subject", "email.assignment.submitted.default.body");
    SimpleMessage lateSubmitMessage = new SimpleMessage("email.assignment.submitted.late.default.subject", "email.assignment.submitted.late.default.body");

    // Grouped assignment.
    SimpleMessage groupAvailMessage = new SimpleMessage("email.assignment.added.default.subject", "email.assignment.added.default.body");
    SimpleMessage groupAvailResendMessage = new SimpleMessage("email.assignment.resend.default.subject", "email.assignment.resend.default.body");
    SimpleMessage groupDueMessage = new SimpleMessage("email.assignment.due.default.subject", "email.assignment.due.default.body");
    SimpleMessage groupOverdueMessage = new SimpleMessage("email.assignment.overdue.default.subject", "email.assignment.overdue.default.body");
    SimpleMessage groupSubmitMessage = new SimpleMessage("email.group.assignment.submitted.default.subject", "email.group.assignment.submitted.default.body");
    SimpleMessage groupLateSubmitMessage = new SimpleMessage("email.assignment.submitted.late.default.subject", "email.assignment.submitted.late.default.body");

    emailMessageMap.put(ASSIGNMENT_AVAILABLE_EVENT, availMessage);
    emailMessageMap.put(ASSIGNMENT_AVAILABLE_RESEND_EVENT, availResendMessage);
    emailMessageMap.put(ASSIGNMENT_DUE_EVENT, dueMessage);
    emailMessageMap.put(ASSIGNMENT_OVERDUE_EVENT, overdueMessage);
    emailMessageMap.put(ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, submittedMessage);
    emailMessageMap.put(ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, lateSubmitMessage);

    emailMessageMap.put(GROUPASSIGNMENT_AVAILABLE_EVENT, groupAvailMessage);
    emailMessageMap.put(GROUPASSIGNMENT_AVAILABLE_RESEND_EVENT, groupAvailResendMessage);
    emailMessageMap.put(GROUPASSIGNMENT_DUE_EVENT, groupDueMessage);
    emailMessageMap.put(GROUPASSIGNMENT_OVERDUE_EVENT, groupOverdueMessage);
    emailMessageMap.put(GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT, groupSubmitMessage);
    emailMessageMap.put(GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, groupLateSubmitMessage);

    // The email texts are the only distributor entry, stored under the key emailDistributor.
    _messageMap.put("emailDistributor", emailMessageMap);
    
    _digestMessageMap = new HashMap<String, SimpleMessage>();
    // Every digest entry shares one subject key and differs only in its body key. Group events
    // reuse the individual body keys.
    SimpleMessage availDigestMessage = new SimpleMessage("digest.email.subject", "digest.email.assignment.added.default.body");
    SimpleMessage dueDigestMessage = new SimpleMessage("digest.email.subject", "digest.email.assignment.due.default.body");
    SimpleMessage overdueDigestMessage = new SimpleMessage("digest.email.subject", "digest.email.assignment.overdue.default.body");
    SimpleMessage submittedDigestMessage = new SimpleMessage("digest.email.subject", "digest.email.assignment.submitted.default.body");
    SimpleMessage lateSubmitDigestMessage = new SimpleMessage("digest.email.subject", "digest.email.assignment.submitted.late.default.body");
    
    SimpleMessage groupAvailDigestMessage = new SimpleMessage("digest.email.subject", "digest.email.assignment.added.default.body");
    SimpleMessage groupDueDigestMessage = new SimpleMessage("digest.email.subject", "digest.email.assignment.due.default.body");
    SimpleMessage groupOverdueDigestMessage = new SimpleMessage("digest.email.subject", "digest.email.assignment.overdue.default.body");
    SimpleMessage groupSubmitDigestMessage = new SimpleMessage("digest.email.subject", "digest.email.assignment.submitted.default.body");
    SimpleMessage groupLateSubmitDigestMessage = new SimpleMessage("digest.email.subject", "digest.email.assignment.submitted.late.default.body");
    
    _digestMessageMap.put(ASSIGNMENT_AVAILABLE_EVENT, availDigestMessage);
    _digestMessageMap.put(ASSIGNMENT_DUE_EVENT, dueDigestMessage);
    _digestMessageMap.put(ASSIGNMENT_OVERDUE_EVENT, overdueDigestMessage);
    _digestMessageMap.put(ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, submittedDigestMessage);
    _digestMessageMap.put(ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, lateSubmitDigestMessage);
    
    _digestMessageMap.put(GROUPASSIGNMENT_AVAILABLE_EVENT, groupAvailDigestMessage);
    _digestMessageMap.put(GROUPASSIGNMENT_DUE_EVENT, groupDueDigestMessage);
    _digestMessageMap.put(GROUPASSIGNMENT_OVERDUE_EVENT, groupOverdueDigestMessage);
    _digestMessageMap.put(GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT, groupSubmitDigestMessage);
    _digestMessageMap.put(GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, groupLateSubmitDigestMessage);

    _notificationTypeResourceMap = new HashMap<String, String>();
    _notificationTypeResourceMap.put(ASSIGNMENT_AVAILABLE_EVENT, "event." + ASSIGNMENT_AVAILABLE_EVENT);
    _notificationTypeResourceMap.put(ASSIGNMENT_DUE_EVENT, "event." + ASSIGNMENT_DUE_EVENT);
    _notificationTypeResourceMap.put(ASSIGNMENT_OVERDUE_EVENT, "event." + ASSIGNMENT_OVERDUE_EVENT);
    _notificationTypeResourceMap.put(ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, "event." + ASSIGNMENT_SUBMIT_ATTEMPT_EVENT);

    _eventTypeToSettingsEventTypeMap = new HashMap<String, String>();
    _eventTypeToSettingsEventTypeMap.put(ASSIGNMENT_AVAILABLE_EVENT, ASSIGNMENT_AVAILABLE_EVENT);
    _eventTypeToSettingsEventTypeMap.put(ASSIGNMENT_DUE_EVENT, ASSIGNMENT_DUE_EVENT);
    _eventTypeToSettingsEventTypeMap.put(ASSIGNMENT_OVERDUE_EVENT, ASSIGNMENT_OVERDUE_EVENT);
    _eventTypeToSettingsEventTypeMap.put(ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, ASSIGNMENT_SUBMIT_ATTEMPT_EVENT);

    // Resending an available notice is governed by the due setting, and a late submission by the
    // ordinary submission setting.
    _eventTypeToSettingsEventTypeMap.put(ASSIGNMENT_AVAILABLE_RESEND_EVENT, ASSIGNMENT_DUE_EVENT);
    _eventTypeToSettingsEventTypeMap.put(ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, ASSIGNMENT_SUBMIT_ATTEMPT_EVENT);     

    // Each group event resolves to its individual counterpart, so one user setting controls both
    // kinds of assignment.
    _eventTypeToSettingsEventTypeMap.put(GROUPASSIGNMENT_AVAILABLE_EVENT, ASSIGNMENT_AVAILABLE_EVENT);
    _eventTypeToSettingsEventTypeMap.put(GROUPASSIGNMENT_AVAILABLE_RESEND_EVENT, ASSIGNMENT_DUE_EVENT);      
    _eventTypeToSettingsEventTypeMap.put(GROUPASSIGNMENT_DUE_EVENT, ASSIGNMENT_DUE_EVENT);
    _eventTypeToSettingsEventTypeMap.put(GROUPASSIGNMENT_OVERDUE_EVENT, ASSIGNMENT_OVERDUE_EVENT);
    _eventTypeToSettingsEventTypeMap.put(GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT, ASSIGNMENT_SUBMIT_ATTEMPT_EVENT);
    _eventTypeToSettingsEventTypeMap.put(GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, ASSIGNMENT_SUBMIT_ATTEMPT_EVENT);

    _notificationSettingsRoles = new HashMap<String, Set<CourseMembership.Role>>();
    _notificationSettingsRoles.put(ASSIGNMENT_AVAILABLE_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    _notificationSettingsRoles.put(ASSIGNMENT_DUE_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    _notificationSettingsRoles.put(ASSIGNMENT_OVERDUE_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    _notificationSettingsRoles.put(ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);

    _notificationSettingsRoles.put(ASSIGNMENT_AVAILABLE_RESEND_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    _notificationSettingsRoles.put(ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);     

    _notificationSettingsRoles.put(GROUPASSIGNMENT_AVAILABLE_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    _notificationSettingsRoles.put(GROUPASSIGNMENT_AVAILABLE_RESEND_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    _notificationSettingsRoles.put(GROUPASSIGNMENT_DUE_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    _notificationSettingsRoles.put(GROUPASSIGNMENT_OVERDUE_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    _notificationSettingsRoles.put(GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    _notificationSettingsRoles.put(GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
  }

  /**
   * Returns the live static map itself, not a copy.
   */
  @Override
  public Map<String, String> getEventTypeToSettingsEventTypeMap()
  {
    return _eventTypeToSettingsEventTypeMap;
  }

  @Override
  public Map<String, Set<CourseMembership.Role>> getNotificationSettingsRoles()
  {
    return _notificationSettingsRoles;
  }

  /**
   * Returns the map between notification type of Nautilus source and resource for UI display.
   * 
   * @return The map between Notification type and resource.
   */
  @Override
  public Map<String, String> getNotificationTypeResourceMap()
  {
    return _notificationTypeResourceMap;
  }
  
  /**
   * Handles all Assignment operations.
   * 
   * @param content The newly added/edited assignment
   * @param outcomeDefinition The outcomeDefinition
   * @param notificationOperation The notification operation
   * @param oldNotification The SimpleNotificationItem for old assignment. Can be null.
   * @param isGroupAssignment Whether the newly added/edited assignment is a group assignment
   * @param groupIdsChanged Only applies to group assignments. Whether or not groupIds has changed for the group assignment.
   */
  public static void handleAssignmentNotification(Content content, OutcomeDefinition outcomeDefinition,
      AssignmentEventHandler.Operation notificationOperation, SimpleNotificationItem oldNotification, 
      boolean isGroupAssignment, boolean groupIdsChanged)
  {
    // Both of these arguments are required. outcomeDefinition may be null: DELETE then removes
    // nothing, and ADD or MODIFY return without any work.
    NautilusToolbox.assertNotNull(content, "content");
    NautilusToolbox.assertNotNull(notificationOperation, "notificationOperation");
    
    try
    {
      // Nothing is scheduled, changed or removed while the content-area tool is unavailable in the
      // course. A delete made then leaves the existing items in place.
      if (checkToolAvailablity(NautilusAssignmentModule.PARENT_TOOL, content.getCourseId()))
      {
        switch(notificationOperation)
        {
          case ADD:
            addAssignmentNotification(content, outcomeDefinition, isGroupAssignment);
            break;

          // Removes every event type of the assignment together with all of its submission
          // notifications.
          case DELETE:
            // Notifications are found by the outcome definition id.
            deleteAssignmentNotification(outcomeDefinition, isGroupAssignment, true, true);
            break;

          // MODIFY needs oldNotification; when it is null the update returns without changes.
          case MODIFY:
            updateAssignmentNotification(content, outcomeDefinition, oldNotification, isGroupAssignment, groupIdsChanged);
            break;
            
          default:
            break;
        }
      }
    }
    catch(Exception e)
    {
      // Any failure, including one from the add, delete or update paths, is logged with the inputs
      // and is not rethrown.
      StringBuffer message = new StringBuffer();;
      message.append("Error handling assignment notification: [");
      message.append("Notification Operation: " + notificationOperation);
      message.append("; Content: " + content.getId());
      message.append("; oldNotification: " + oldNotification);
      message.append("; Content: " + content.getId());
      message.append("; outcomeDefinition: " + (outcomeDefinition == null ? "null" : outcomeDefinition.getId()));
      message.append("; groupIdsChanged: " + groupIdsChanged);
      message.append("]");
      NautilusToolbox.logError(message.toString(), e);
    }
  }

  @Override
  public String getSourceUrl(SourceId sourceId, Id courseId, Id userId) throws NotificationException
  {
		// Submission events point at the instructor grading page for the attempt. Every other
		// event points at the assignment's upload page. Both links are wrapped in the portal
		// frameset.
		String event = sourceId.getEventType();
		if (NautilusToolbox.equalsAny(event, ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT,
		        ASSIGNMENT_SUBMIT_ATTEMPT_EVENT,
		        GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT,
		        GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT))
    {
      try
      {
  			// For submission items the parent id is the outcome definition and the source id is
  			// the attempt, as set by the submitted-notification handlers below.
  			Id outcomeDefId = Id.generateId(OutcomeDefinition.DATA_TYPE, sourceId.getParentIdString());
        Id attemptId = Id.generateId(Attempt.DATA_TYPE, sourceId.getSourceIdString());
  			// The viewing user's own membership in the course is passed to the grading page as
  			// courseMembershipId.
  			CourseMembership membership = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(courseId, userId);
  			
  			if(NautilusToolbox.equalsAny(event, ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT,
                                              ASSIGNMENT_SUBMIT_ATTEMPT_EVENT))
  			{
  				// An individual submission links straight to its attempt id.
  				return getAssignmentSubmittedReturnUrl(outcomeDefId, courseId, attemptId, membership.getId(), true);
  			}
        else
        {
          // The source id holds the member's attempt; the link opens its group attempt.
          Id groupAttemptId = AttemptDAO.get().loadById(Id.generateId(AttemptDetail.DATA_TYPE, sourceId.getSourceIdString())).getGroupAttemptId();
          // The group page is addressed by group_attempt_id rather than attempt_id, so every
          // member's item opens the same group attempt.
          return getGroupAssignmentSubmittedReturnUrl(outcomeDefId, courseId, groupAttemptId, membership.getId(), true);
        }
  		}
      catch (Exception e)
  		{
  			// A lookup failure is logged and rethrown as NotificationException.
  			NautilusToolbox.logError("Error getting source url for assignment notification: " + sourceId, e);
  			throw new NotificationException("Error getting source url for assignment notification: " + sourceId, e);
  		}
    }
		else
		{
		    // Non-submission items are keyed by outcome definition, so the link uses the content
		    // id carried on the source id.
		    return getAssignmentReturnUrl(sourceId.getContentId(), courseId, true);
		}
  }

  @Override
  public NotificationItemComposite getRecipients(NotificationItem notification)
  {
    // Stays null for other source types, for unmatched events such as OVERDUE or the resend
    // events, and after any failure, which is logged in the catch below.
    NotificationItemComposite result = null;
    try
    {
      String event = notification.getEventType();
      if(notification != null && notification.getSourceType().equals(NAUTILUS_SOURCE_TYPE))
      {
        // Group and individual due events share one type, so a group assignment's due event goes
        // to the group branch below.
        if (NautilusToolbox.equalsAny(event, ASSIGNMENT_AVAILABLE_EVENT, ASSIGNMENT_DUE_EVENT)
            && !(event.equals(GROUPASSIGNMENT_DUE_EVENT) && ContentDbLoader.Default.getInstance().loadById(notification.getCourseContentId()).getIsGroupContent()))
        {
          // Individual available and due items go from instructors to all learners. The content is
          // loaded only for DUE events, because the equals test runs first; for example, a DUE
          // item whose content is group content skips this branch and falls to the group branch.
          result = new NotificationItemComposite(notification, defaultInstructors, defaultLearners, RecipientDeletionPolicy.NONE);
        }
        else if (NautilusToolbox.equalsAny(event, ASSIGNMENT_SUBMIT_ATTEMPT_EVENT,
                                                  ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT))
        {
          Set<Id> senders = new HashSet<Id>();
          senders.add(notification.getOwnerUserId());
          // The student who owns the notification is the sender and instructors receive it. Unlike
          // the available and due branches, this branch uses the REPLACE_RELATED deletion policy.
          result = new NotificationItemComposite(notification, createUser(notification.getOwnerUserId()), defaultInstructors, RecipientDeletionPolicy.REPLACE_RELATED);
        }
        else if(NautilusToolbox.equalsAny(event, GROUPASSIGNMENT_AVAILABLE_EVENT, GROUPASSIGNMENT_DUE_EVENT))
        {
          // Group available items, and due items for group content, go to the groups linked to the
          // content. getGroupIdsByContentId passes null here when there are none.
          result = new NotificationItemComposite(notification, 
                                                 defaultInstructors,
                                                 NotificationActors.createGroups(getGroupIdsByContentId(notification.getCourseContentId())),
                                                 RecipientDeletionPolicy.NONE);
        }
        else if(NautilusToolbox.equalsAny(event, GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT, GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT))
        {
          // The source pk1 of a group submission is one member's attempt. The chain attempt, then
          // grade, then course membership yields that member's user id; the group comes from the
          // group attempt's assignment.
          AttemptDetail attempt = AttemptDAO.get().loadById(Id.generateId(AttemptDetail.DATA_TYPE, notification.getSourcePk1ExternalString()));
          
          GroupAttempt groupAttempt = attempt.getGroupAttempt();
          GroupAssignment groupAssignment = groupAttempt.getGroupAssignment();
          Id groupId = groupAssignment.getGroupId();
          GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
          CourseMembership courseUser = CourseMembershipDbLoader.Default.getInstance().loadById(gradeDetail.getCourseUserId());
          Id userId = courseUser.getUserId();
          
          // The member is the sender, scoped to the group, and instructors receive the item.
          result = new NotificationItemComposite(notification, createGroupUser(userId, groupId), defaultInstructors, RecipientDeletionPolicy.NONE);
        } 
      }
    } 
    catch (Exception e)
    {     
      NautilusToolbox.logError("Error get recipients for notification id:  " + notification.getId().toExternalString(), e);
    }

    return result;
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.coursecontent.impl.AssignmentEventHandler#isOutcomeDefinitionCategory(java.lang.String)
   */
  public boolean isOutcomeDefinitionCategory(String categoryName)
  {
    boolean isOutcomeDefinitionCategory = false;
    
    // Check for category
    isOutcomeDefinitionCategory = StringUtil.isEqual(categoryName, OUTCOME_DEFINITION_CATEGORY);

    return isOutcomeDefinitionCategory;
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.coursecontent.impl.AssignmentEventHandler#updateNotification
   * (blackboard.platform.nautilus.SimpleNotificationItem, blackboard.platform.nautilus.SimpleNotificationItem)
   */
  public void updateNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem)
  {
    // Only items whose outcome definition is in the assignment category are handled. Other items,
    // and a null newItem, are ignored.
    if (newItem != null && isOutcomeDefinitionCategory(newItem.getOutcomeDefinitionCategory()))
    {
      // Group handling follows the new item's group flag, and the group ids are treated as
      // unchanged.
      updateAssignmentNotification(oldItem, newItem, newItem.getIsGroupContent());
    }
  }

  @Override
  public Map<String, Map<String, SimpleMessage>> getMessageKeysMap()
  {
    return _messageMap;
  }
  
  @Override
  public Map<String, SimpleMessage> getDigestMessageKeysMap()
  {
    return _digestMessageMap;
  }

  @Override
  public String getResourceBundleForNautilusMessages()
  {
    return BUNDLE_NAME;
  }

  @Override
  public NautilusSource getSourceInfo()
  {
    return sourceInfo;
  }

  @Override
  public void resendNewNotification(SimpleNotificationItem notification, NotificationActors senders, NotificationActors receivers)
  {
    try
    {
      // A set content id and at least one actor set are required. The exception thrown here is
      // caught by the catch below, logged and passed to handleError.
      if (notification == null || (senders == null && receivers == null) ||
          notification.getContentId() == null || !notification.getContentId().getIsSet())
      {
        throw new IllegalArgumentException("Invalid parameters passed in to resendNewNotification() in NautilusAssignmentModule.");
      }

    // Content that is unavailable gets no resend.
    if (isNotificationAvailable(notification.getContentId()))
      {
        DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
              
        // If attempt id is null and there should be a due date notification then try to resend due date notification.
        if ((notification.getAttemptId() == null) && (receivers != null) && notification.getDueDate() != null)
        {
          // Without an attempt, only a due item can be resent. A notification with neither an
          // attempt nor a due date falls through both branches and sends nothing.
          String eventType = notification.getIsGroupContent() ? GROUPASSIGNMENT_DUE_EVENT : ASSIGNMENT_DUE_EVENT;
          SchedulableItem schedulable = populateSchedulableItemForAssignment(notification, eventType);
          if(schedulable != null)
          {
            // Instructors replace whatever senders were passed, so only the receivers argument
            // matters in this branch.
            senders = defaultInstructors;
  
            discoveryManager.addOrAppendActors(schedulable, senders, receivers, RecipientDeletionPolicy.REPLACE_RELATED);
          }
        }
        else if(notification.getAttemptId() != null && senders != null)
        {
          // The event follows the attempt's own date, not the current time. For example, with a
          // due time of 17:00 and an attempt at 17:05, the late event is chosen; a missing attempt
          // date also gives the late event.
          AttemptDetail attemptDetail = AttemptDAO.get().loadById(notification.getAttemptId());
          String eventType = getSubmitAttemptEvent(notification.getDueDate(), attemptDetail.getAttemptDate(), notification.getIsGroupContent());
          
          SchedulableItem schedulable = populateSchedulableItemForAssignment(notification, eventType);
          if(schedulable != null)
          {
            // Receivers are replaced by instructors, while the senders that were passed in are
            // kept.
            receivers = defaultInstructors;
  
            discoveryManager.addOrAppendActors(schedulable, senders, receivers, RecipientDeletionPolicy.REPLACE_RELATED);
          } 
        }        
      }
    } 
    catch (Exception e)
    {
      NautilusToolbox.logError("Error in resending Assignment Available notification for course id:  " 
                                + notification.getCourseId().toExternalString() + ", and Assignment: " + notification.getTitle(), e);
      handleError(e, "nautilus.add.notification.generic.error");
    }
  }

  /**
   * Check whether notification is available.
   * 
   * @param contentId The assignment content Id.
   * @return If it's available.
   * @throws PersistenceException If could not to retrieve asscoiated content.
   */
  private static boolean isNotificationAvailable(Id contentId) throws PersistenceException
  {
    // Returns false for content that is missing or marked unavailable. It throws
    // IllegalArgumentException for a null or unset id, and rethrows load failures after logging
    // them.
    boolean isNotificationAvailable = false;

    if(contentId != null && contentId.getIsSet())
    {
      Content content;

      try
      {
        content = ContentDbLoader.Default.getInstance().loadById(contentId);
        if(content != null)
        {
          isNotificationAvailable = content.getIsAvailable();
        }
      }
      catch (PersistenceException pe)
      {
        NautilusToolbox.logError("Error to find Content associated with id :  " 
            + contentId.toExternalString() + ", Exception: " 
            + pe.getMessage(), pe);
        
        throw pe;
      }
    }
    else
    {
      throw new IllegalArgumentException("Invalid contentId passed in to isNotificationAvailable() in NautilusAssignmentModule");
    }

    return isNotificationAvailable;
  }  

  /**
   * Gets Submit Attempt event based on due date and attempt date.
   * 
   * @param dueDate The assignment due date.
   * @param attemptDate The attempt submission date.
   * @param isGroupAssignment If it's group assignment.
   * @return The submit attempt event.
   */
  private static String getSubmitAttemptEvent(Calendar dueDate, Calendar attemptDate, boolean isGroupAssignment)
  {
    // An attempt is late when a due date exists and the attempt is after it or has no date. An
    // attempt exactly at the due instant counts as on time, because after is strict. With no due
    // date the attempt is never late.
    String event = ASSIGNMENT_SUBMIT_ATTEMPT_EVENT;

    if(!isGroupAssignment)
    {
      if(dueDate != null && (attemptDate == null || attemptDate.after(dueDate)))
      {
        event = ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT;
      }
    }
    else
    {
      if(dueDate != null && (attemptDate == null || attemptDate.after(dueDate)))
      {
        event = GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT;
      }
      else
      {
        // For groups, the on-time event is set explicitly, since the default holds the individual
        // event.
        event = GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT;
      }
    }

    return event;
  }

  @Override
  public List<NautilusEvent> getEvents()
  {
    // Built on first use; initEvents publishes the list only once it is filled.
    if(_events == null)
    {
      initEvents();
    }
    return _events;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.nautilus.DiscoverableModule#handleActorAction(blackboard.platform.nautilus.SourceId, blackboard.persist.Id, java.lang.String)
   */
  @Override
  public String handleActorAction(SourceId sourceId, Id userId, String action) 
  {
    // Resolves the per-actor actions. GSA and GGSA open the grading page outside the frameset,
    // GOSA opens the grade center, and any other key returns null.
    DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();

    try
    {
      CourseMembershipDbLoader courseMembershipLoader = CourseMembershipDbLoader.Default.getInstance();

      if (action.equals(GRADE_SPECIFIC_ATTEMPT_ACTION.getActionKey()))
      {
        // The course is read from the stored available item, so the source id must still match an
        // existing item.
        AvailableItem item = discoveryManager.getAvailableNotification(sourceId);
        Id outcomeDefId = Id.generateId(OutcomeDefinition.DATA_TYPE, sourceId.getParentPk1ExternalString());
        // The source pk1 of a submission item is the attempt, and the outcome definition is its
        // parent.
        Id attemptId = Id.generateId(AttemptDetail.DATA_TYPE, sourceId.getSourcePk1ExternalString());
        Id courseId = item.getCourseId();
        Id membershipId = courseMembershipLoader.loadByCourseAndUserId(courseId, userId).getId();
        return getAssignmentSubmittedReturnUrl(outcomeDefId, courseId, attemptId, membershipId, false);
      }
      else if (action.equals(GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION.getActionKey()))
      {
        AvailableItem item = discoveryManager.getAvailableNotification(sourceId);
        Id outcomeDefId = Id.generateId(OutcomeDefinition.DATA_TYPE, sourceId.getParentPk1ExternalString());
        Id attemptId = Id.generateId(AttemptDetail.DATA_TYPE, sourceId.getSourcePk1ExternalString());
        Id courseId = item.getCourseId();
        Id membershipId = courseMembershipLoader.loadByCourseAndUserId(courseId, userId).getId();
        // Group grading opens the whole group attempt that this member's attempt belongs to.
        AttemptDetail attempt = AttemptDAO.get().loadById(attemptId);
        Id groupAttemptId = attempt.getGroupAttemptId();
        return getGroupAssignmentSubmittedReturnUrl(outcomeDefId, courseId, groupAttemptId, membershipId, false);
      }
      else if (action.equals(GRADE_OVERDUE_SPECIFIC_ATTEMPT_ACTION.getActionKey()))
      {
        // Overdue items are scheduled ones, so the course is read from the scheduled notification
        // rather than from an available item.
        SchedulableItem item = discoveryManager.getScheduledNotification(sourceId);
        Id courseId = item.getCourseId();
        return NautilusUtils.getGradeCenterUrl(courseId, false);
      }
    } 
    catch (Exception e)
    {
      String message = "Assignment Module: Error handling action + [" + action + "]";
      NautilusToolbox.logError(message, e);
      // A failure is logged and rethrown as NotificationException, so the caller gets no URL.
      throw new NotificationException(message, e);
    }

    return null;
  }
  
  /**
   * Handle assignment operation.
   * 
   * @param notificationOperation The assginment operation, such as Add, Delete, or Modify.
   * @param content New updated content.
   * @param outcomeDefinition New updated outcome definition.
   * @param contentOld The content before the operation.
   * @param outcomeDefinitionOld The outcome definition before the operation.
   * @param isGroupContent If it's a group assignment.
   * @param groupIdsChanged Whether the group Id has been changed, only applicable on group content. 
   * 
   */
  public void handleAssignmentOperation(AssignmentEventHandler.Operation notificationOperation, Content content, OutcomeDefinition outcomeDefinition, Content contentOld,
      OutcomeDefinition outcomeDefinitionOld, boolean isGroupContent, boolean groupIdsChanged)
  {
    // The old state is rebuilt from the content and outcome definition as they were before the
    // change. If either is null, the result is null and a MODIFY then changes nothing.
    SimpleNotificationItem oldNotification = populateSimpleNotificationItem(contentOld, outcomeDefinitionOld);
    
    handleAssignmentNotification(content, outcomeDefinition, notificationOperation, oldNotification, isGroupContent, groupIdsChanged);
  }

  /**
   * Handles group assignment attempt submission.
   * 
   * @param courseMembership The course membership who is submitting the attempt.
   * @param content The assignment content.
   * @param groupAttempt The group Attempt submitted.
   */
  public void handleGroupAssignmentAttemptSubmission(Content content, GroupAttempt groupAttempt, CourseMembership courseMembership)
  {
    handleGroupAssignmentSubmittedNotification(groupAttempt, courseMembership, content);
  }

  /**
   * Handles assignment attempt submission.
   * 
   * @param content The assignment content.
   * @param outcomeDefinition The outcomeDefinition
   * @param attempt The attempt submitted.
   */
  public void handleAssignmentAttemptSubmission(Content content, OutcomeDefinition outcomeDefinition, Attempt attempt)
  {
    handleAssignmentSubmittedNotification(content, outcomeDefinition, attempt);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.nautilus.DiscoverableModule#handleNotificationAction(blackboard.platform.nautilus.NotificationEventInfo, 
   * blackboard.platform.nautilus.internal.NotificationItemRecipient.Type, java.lang.String)
   */
  @Override
  public String handleNotificationAction(NotificationEventInfo eventInfo, NotificationItemRecipient.Type actorType, String action)
  {
    // Maps the shared-action keys to pages, and unknown keys give null. VA and TA build the same
    // content display link, and GA and GGA build the same grade center link.
    String targetUrl = null;

    if (action.equals(GRADE_ATTEMPT_ACTION.getActionKey()))
    {
      targetUrl = "/webapps/gradebook/do/instructor/enterGradeCenter?course_id=" + eventInfo.getCourseId().getExternalString();
    }
    else if (action.equals(VIEW_ASSIGNMENT_ACTION.getActionKey()))
    {
      targetUrl = "/webapps/blackboard/execute/displayIndividualContent?mode=reset&content_id=" 
                  + eventInfo.getCourseContentId().getExternalString() + "&course_id=" + eventInfo.getCourseId().getExternalString();
    }
    else if (action.equals(GROUP_GRADE_ATTEMPT_ACTION.getActionKey()))
    {
      targetUrl = "/webapps/gradebook/do/instructor/enterGradeCenter?course_id=" + eventInfo.getCourseId().getExternalString();
    }
    else if (action.equals(TAKE_ASSIGNMENT_ACTION.getActionKey()))
    {
      targetUrl = "/webapps/blackboard/execute/displayIndividualContent?mode=reset&content_id=" 
                  + eventInfo.getCourseContentId().getExternalString() + "&course_id=" + eventInfo.getCourseId().getExternalString();
    }
    else if (action.equals(VIEW_ATTEMPT_ACTION.getActionKey()))
    {
      // VAA links to the upload page outside the frameset.
      targetUrl = getAssignmentReturnUrl(eventInfo.getCourseContentId(), eventInfo.getCourseId(), false);
    }
    
    return targetUrl;
  }
  
  @SuppressWarnings("deprecation")
  private static void initEvents()
  {
    // The list is filled completely before it is published to _events below. Concurrent first
    // calls may each build a list, and every list holds the same eight events.
    ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();

    // After the event type come its label key, its default action, and three action lists. The
    // last list holds the per-actor actions resolved by handleActorAction; the actions in the
    // other two lists are resolved by handleNotificationAction.
    events.add(new NautilusEvent(ASSIGNMENT_AVAILABLE_EVENT, "event." + ASSIGNMENT_AVAILABLE_EVENT, VIEW_ASSIGNMENT_ACTION,
        new NautilusAction[] {VIEW_ASSIGNMENT_ACTION}, new NautilusAction[] {TAKE_ASSIGNMENT_ACTION}, null));

    // The group available event reuses the individual label key, so both kinds show the same name.
    events.add(new NautilusEvent(GROUPASSIGNMENT_AVAILABLE_EVENT, "event." + ASSIGNMENT_AVAILABLE_EVENT, VIEW_ASSIGNMENT_ACTION,
        new NautilusAction[] {VIEW_ASSIGNMENT_ACTION}, new NautilusAction[] {TAKE_ASSIGNMENT_ACTION}, null));

    // A single DUE event covers both group and individual due items, because both constants are
    // DUE.
    events.add(new NautilusEvent(ASSIGNMENT_DUE_EVENT, "event." + ASSIGNMENT_DUE_EVENT, VIEW_ASSIGNMENT_ACTION,
        new NautilusAction[] {VIEW_ASSIGNMENT_ACTION}, new NautilusAction[] {TAKE_ASSIGNMENT_ACTION}, null));

    // Assignments and group assignments share the same overdue event type.
    events.add(new NautilusEvent(ASSIGNMENT_OVERDUE_EVENT, "event." + ASSIGNMENT_OVERDUE_EVENT, VIEW_ASSIGNMENT_ACTION,
        new NautilusAction[] {VIEW_ASSIGNMENT_ACTION, GRADE_ATTEMPT_ACTION},
        new NautilusAction[] {TAKE_ASSIGNMENT_ACTION}, new NautilusAction[] {GRADE_OVERDUE_SPECIFIC_ATTEMPT_ACTION}));

    // Submission events leave the first list null. Each attempt item offers GSA, which resolves to
    // the grading page for that attempt.
    events.add(new NautilusEvent(ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, "event." + ASSIGNMENT_SUBMIT_ATTEMPT_EVENT, VIEW_ASSIGNMENT_ACTION, null,
        new NautilusAction[] {VIEW_ASSIGNMENT_ACTION, GRADE_ATTEMPT_ACTION},
        new NautilusAction[] {GRADE_SPECIFIC_ATTEMPT_ACTION}));

    events.add(new NautilusEvent(ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, "event." + ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, VIEW_ASSIGNMENT_ACTION, null,
        new NautilusAction[] {VIEW_ASSIGNMENT_ACTION, GRADE_ATTEMPT_ACTION},
        new NautilusAction[] {GRADE_SPECIFIC_ATTEMPT_ACTION}));

    // Group submissions offer VAA in the first list, and GGSA per actor, which opens the member's
    // group attempt.
    events.add(new NautilusEvent(GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT, "event." + GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT, VIEW_ASSIGNMENT_ACTION,
        new NautilusAction[] {VIEW_ATTEMPT_ACTION}, new NautilusAction[] {VIEW_ASSIGNMENT_ACTION, GROUP_GRADE_ATTEMPT_ACTION},
        new NautilusAction[] {GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION}));

    events.add(new NautilusEvent(GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, "event." + GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT, VIEW_ASSIGNMENT_ACTION,
        new NautilusAction[] {VIEW_ATTEMPT_ACTION}, new NautilusAction[] {VIEW_ASSIGNMENT_ACTION, GROUP_GRADE_ATTEMPT_ACTION},
        new NautilusAction[] {GROUP_GRADE_SPECIFIC_ATTEMPT_ACTION}));
    // Assigned last, so getEvents never hands out a list that is only partly filled.
    _events = events;
  }

  @Override
  public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId, StartupType startupType, Set<String> excludeIds)
  {
    try
    {
      // Returns null when the content tool is unavailable in the course. If the check itself
      // fails, the failure is logged and passed to handleError, and the method carries on.
      if(!checkToolAvailablity(NautilusAssignmentModule.PARENT_TOOL, courseId))
      {
        return null;
      }
    }
    catch(Exception e)
    {
      NautilusToolbox.logError("Error in checking content tool availablity", e);
      handleError(e, "nautilus.add.notification.generic.error");
    }

    List<NotificationRegistrationInfo> notifications = null;

    // An invalid course id is rejected with IllegalArgumentException. A course with no gradable
    // assignments returns null, not an empty list.
    if(Id.isValid(courseId))
    {
      try
      {
        CourseContentManager courseContentManager = CourseContentManagerFactory.getInstance();
        List<GradableCourseContent> gradableContentList = courseContentManager.getGradableContent(courseId, OUTCOME_DEFINITION_CATEGORY, ScoreProviderStrings.ASSIGNMENT, true);

        if(gradableContentList != null && gradableContentList.size() > 0)
        {
          notifications = new ArrayList<NotificationRegistrationInfo>();
          // On a VIRGIN startup the available items are registered without adding actors; every
          // other startup type adds them.
          boolean addRecipientsForAvailable = startupType != StartupType.VIRGIN;

          for(GradableCourseContent gradableContent: gradableContentList)
          {
            OutcomeDefinition outcomeDefinition = gradableContent.getOutcomeDefinition();
            // Assignments whose outcome definition id, in id-and-data-type form, appears in
            // excludeIds are skipped, along with their due items.
            if (!excludeIds.contains(BaseSourceId.getIdAndDataType(outcomeDefinition.getId())))
            {
              Content content = gradableContent.getContent();
              boolean isGroupAssignment = content.getIsGroupContent();
              NotificationActors senders = defaultInstructors;
              // Group assignments go to the groups linked to the content, and other assignments go
              // to all learners. The available and due items share these senders and receivers.
              NotificationActors receivers = (isGroupAssignment == true) ? 
                  NotificationActors.createGroups(getGroupIdsByContentId(content.getId())) : defaultLearners;
              String eventType = (isGroupAssignment == true) ? GROUPASSIGNMENT_AVAILABLE_EVENT : ASSIGNMENT_AVAILABLE_EVENT;
    
              SchedulableItem availableSchedulable = populateSchedulableItem(content, outcomeDefinition, eventType, isGroupAssignment);
              availableSchedulable.setAddActors(addRecipientsForAvailable);
              NotificationRegistrationInfo availableNotification = new NotificationRegistrationInfo(availableSchedulable, senders, receivers);
              notifications.add(availableNotification);
    
              // A due item is registered only when the outcome definition has a due date, so each
              // assignment yields one or two entries.
              if(outcomeDefinition.getDueDate() != null)
            {
              String dueEventType = isGroupAssignment == true ? GROUPASSIGNMENT_DUE_EVENT : ASSIGNMENT_DUE_EVENT;
              SchedulableItem dueSchedulable = populateSchedulableItem(content, outcomeDefinition, dueEventType, isGroupAssignment);
              NotificationRegistrationInfo dueNotification = new NotificationRegistrationInfo(dueSchedulable, senders, receivers);
              notifications.add(dueNotification);  
            }
            }
          }
        }
      }
      catch(PersistenceException pe)
      {
        // A load failure is logged, and the list built so far is returned; that list is null if no
        // entries had been started.
        NautilusToolbox.logError("Error in generateStartupNotifications for Assignment.", pe);
      }
    } 
    else
    {
      throw new IllegalArgumentException("Invalid course id passed in to generateStartupNotifications in NautilusAssignmentModule");
    }

    return notifications;
  }

  @Override
  public CourseNavigationApplicationType getParentTool()
  {
    return PARENT_TOOL;
  }

  /**
   * Handles content operation. Checks for assignment type of content. And handles the notification.
   * 
   * @param content The content changed.
   * @param outcomeDefinition The outcomeDefinition
   * @param oldNotification The old notification
   * @param isGroupAssignment If it's a group assignment
   * @param groupIdsChanged Whether or not the group Ids have changed for group assignments
   */
  private static void updateAssignmentNotification(Content content, OutcomeDefinition outcomeDefinition, SimpleNotificationItem oldNotification, 
      boolean isGroupAssignment, boolean groupIdsChanged)
  {
    try
    {
      // Content that is unavailable, or a missing old state, ends the update without touching
      // existing items.
      if (content == null || outcomeDefinition == null || oldNotification == null || !content.getIsAvailable())
      {
        return;
      }
      if(checkToolAvailablity(NautilusAssignmentModule.PARENT_TOOL, content.getCourseId()))
      {
        // The rebuilt state is compared with the old one. When SimpleNotificationItem.equals finds
        // them equal, nothing is sent.
        SimpleNotificationItem newNotification = populateSimpleNotificationItem(content, outcomeDefinition);
        String eventType = isGroupAssignment ? GROUPASSIGNMENT_AVAILABLE_EVENT : ASSIGNMENT_AVAILABLE_EVENT;
        SchedulableItem schedulable = populateSchedulableItem(content, outcomeDefinition, eventType, isGroupAssignment);
        
        if (!newNotification.equals(oldNotification))
        {
          updateAssignmentNotification(oldNotification,
                                       schedulable, 
                                       defaultInstructors,
                                       getStudentReceivers(content.getId(), isGroupAssignment), 
                                       isGroupAssignment,
                                       groupIdsChanged);
        }
      }
    } 
    catch (Exception e)
    {
      // Errors are logged with the outcome definition and passed to handleError.
      NautilusToolbox.logError("Error in updating Assignment notification for assignment:  " 
          + outcomeDefinition.getTitle() + ", in Course:  " + outcomeDefinition.getCourseId().toExternalString(), e);
      handleError(e, "nautilus.update.notification.generic.error");
    }
  }
  
  /**
   * Updates the available notification and adds, updates or removes the due date notifications.
   * 
   * @param oldNotification The notification before the change.
   * @param schedulable The available notification after the change.
   * @param senders The senders.
   * @param receivers The receivers.
   * @param isGroupAssignment If it's a group assignment.
   * @param groupIdsChanged Whether or not the group Ids have changed for group assignments.
   */
  private static void updateAssignmentNotification(SimpleNotificationItem oldNotification, SchedulableItem schedulable, NotificationActors senders,
      NotificationActors receivers, boolean isGroupAssignment, boolean groupIdsChanged) throws PersistenceException
  {
    
    // The schedulable's content is reloaded. If it is now unavailable, nothing is updated.
    if(isNotificationAvailable(schedulable.getContentId()))
    {
      // Tells the update calls to add the item when none is found. It is set only when both due
      // dates exist and differ, and the end date is missing or still ahead. For example, a due
      // date moved one day later with no end date gives true, while the same move with an end date
      // already past gives false.
      boolean addNotificationIfNotFound = false;
      Calendar oldDueDate = oldNotification.getDueDate();
      Calendar newDueDate = schedulable.getDueDate();
      Calendar endDate = schedulable.getEndDate();
      
      // If due date has been changed to a different value, update the notification for due date
      // If end date is in past then no need to update a non existing due notification.
      if(newDueDate != null && oldDueDate != null && 
         !oldDueDate.equals(newDueDate) && 
         ((endDate != null && endDate.after(Calendar.getInstance())) || endDate == null))
      {
        addNotificationIfNotFound = true;
      }
      // If the groups changed, rebuild the receivers from the current groups.
      if(groupIdsChanged)
      {
        // The group set is reread from the content and replaces the receivers that were passed in.
        // When the content has no group assignments, the id set passed on is null.
        Set<Id> receiverGroups = getGroupIdsByContentId(schedulable.getContentId());
        receivers = NotificationActors.createGroups(receiverGroups);
      }

      // The available item is updated first, while the source id still carries the available event
      // type. The same schedulable is then retyped for the due item.
      DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
      // Update the available notification.
      discoveryManager.updateScheduledNotification(schedulable, senders, receivers, RecipientDeletionPolicy.NONE, addNotificationIfNotFound, groupIdsChanged);

      // Update the notification that alerts the learners to due date
      SourceId sourceId = schedulable.getSourceId();
      // Retypes the schedulable's own source id in place, so that the calls below address the due
      // item. canReplace is switched on to match what populateSchedulableItem sets for
      // non-available events.
      String dueEvent = isGroupAssignment ? GROUPASSIGNMENT_DUE_EVENT : ASSIGNMENT_DUE_EVENT;
      sourceId.setEventType(dueEvent);
      schedulable.setCanReplace(true);

      // With both due dates present the due item is updated; with only the new date it is added;
      // with only the old date the due and overdue items are removed. With neither, nothing more
      // happens.
      if (oldDueDate != null && newDueDate != null) // update
      {
        //updating due date
        discoveryManager.updateScheduledNotification(schedulable, senders, receivers, RecipientDeletionPolicy.NONE, addNotificationIfNotFound, groupIdsChanged);
      }
      else if (oldDueDate == null && newDueDate != null) // add
      {
        //add due date notification
        discoveryManager.addScheduledNotification(schedulable, senders, receivers, RecipientDeletionPolicy.NONE);
      }
      else if (oldDueDate != null && newDueDate == null) // delete
      {
        // removing scheduled notifications
        deleteNotification(sourceId, false, false, isGroupAssignment);
        // The overdue constant is shared with group assignments, so this removal covers both
        // kinds. Submission items are left in place, because removeSubmittedAttempts is false.
        sourceId.setEventType(ASSIGNMENT_OVERDUE_EVENT);
        deleteNotification(sourceId, false, false, isGroupAssignment);
      }
    }
  }

  /**
   * Handles assignment deletion where we want to delete the notification for assignment Also if needed cancel corresponding due date or overdue due date Also remove
   * submit assignment notification if needed.
   * 
   * @param outcomeDefinition The assignment outcome definition.
   * @param isGroupAssignment If it's a group assignment.
   * @param removeAllEventTypes Whether or not to remove all event types of the assignment.
   * @param removeSubmittedAttempts If the submitted attempts needs to be removed in case of deletion.
   */
  private static void deleteAssignmentNotification(OutcomeDefinition outcomeDefinition, boolean isGroupAssignment, boolean removeAllEventTypes, boolean removeSubmittedAttempts)
  {
    // A null outcome definition deletes nothing.
    if (outcomeDefinition != null)
    {
      SourceId sourceId = getAssignmentSourceId(outcomeDefinition, isGroupAssignment);

      // The source ids of the available, due date and overdue notifications differ only in the event type.
      deleteNotification(sourceId, removeAllEventTypes, removeSubmittedAttempts, isGroupAssignment);
    }
  }

  /**
   * Gets assignment source Id.
   * 
   * @param outcomeDefinition OutcomeDefinition.
   * @param isGroupAssignment If it's a group assignment.
   * @return The assignemnt sourceId.
   */
  private static SourceId getAssignmentSourceId(OutcomeDefinition outcomeDefinition, boolean isGroupAssignment)
  {
    // Use event id to delete specific notifications for this assignment.
    String eventType = isGroupAssignment ? GROUPASSIGNMENT_AVAILABLE_EVENT : ASSIGNMENT_AVAILABLE_EVENT;
    // Available, due and overdue items all use the outcome definition id as source pk1 with no
    // parent, the same key that populateSchedulableItem builds.
    Id sourcePk1 = outcomeDefinition.getId();
    SourceId sourceId = new SourceId(null, sourcePk1, NAUTILUS_SOURCE_TYPE, eventType);
    return sourceId;
  }

  /**
   * Deletes a notification or all the notifications associated with a particular scenario.
   * 
   * @param sourceId The event sourceId.
   * @param allEventTypes Whether or not to delete all events of the assignment or not.
   * @param removeSubmittedAttempts Whether or not to remove all the assignment attempts submitted or not.
   * @param isGroupAssignment If it's a group assignment.
   */
  private static void deleteNotification(SourceId sourceId, boolean allEventTypes, boolean removeSubmittedAttempts, boolean isGroupAssignment)
  {
    if (sourceId != null)
    {
      DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();

      try
      {
        discoveryManager.removeItem(sourceId, allEventTypes);

        if(removeSubmittedAttempts)
        {
          // Submission items have the outcome definition as their parent. Removing by this source
          // id string as parent therefore clears both the on-time and the late attempt items of
          // the matching kind for the assignment.
          String parentId = sourceId.getSourceIdString();
          String sourceType = sourceId.getSourceType();
          
          if(!isGroupAssignment)
          {
            discoveryManager.removeByParentAndSourceTypeAndEventType(parentId, sourceType, ASSIGNMENT_SUBMIT_ATTEMPT_EVENT);
            discoveryManager.removeByParentAndSourceTypeAndEventType(parentId, sourceType, ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT);
          }
          else
          {
            discoveryManager.removeByParentAndSourceTypeAndEventType(parentId, sourceType, GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT);
            discoveryManager.removeByParentAndSourceTypeAndEventType(parentId, sourceType, GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT);
          }
        }
      } 
      catch (Exception e)
      {
        NautilusToolbox.logError("Error in deleting Assignment notification for assignment with id:  " 
                                  + sourceId.getSourceIdString() + ", and event type: " 
                                  + sourceId.getEventType(), e);
        // A failure is logged with the source id and event type and handed to handleError.
        handleError(e, "nautilus.update.notification.generic.error");
      } 
    }
  }
  
  private static NotificationActors getStudentReceivers(Id contentId, boolean isGroupAssignment)
  {
    // Group assignments go to the groups linked to the content, and other assignments go to all
    // learners.
    return (isGroupAssignment == true) ? NotificationActors.createGroups(getGroupIdsByContentId(contentId)) : defaultLearners;
  }

  /**
   * Add assignment notification.
   * 
   * @param content The assignment content.
   * @param outcomeDefinition OutcomeDefinition.
   * @param isGroupAssignment If it's a group assignment
   */
  @SuppressWarnings("deprecation")
  private static void addAssignmentNotification(Content content, OutcomeDefinition outcomeDefinition, boolean isGroupAssignment)
  {
    try
    {
      // Only available content that has an outcome definition is scheduled; anything else adds
      // nothing.
      if (content != null && outcomeDefinition != null && content.getIsAvailable())
        {
        String eventType = isGroupAssignment ? GROUPASSIGNMENT_AVAILABLE_EVENT : ASSIGNMENT_AVAILABLE_EVENT;
        SchedulableItem schedulable = populateSchedulableItem(content, outcomeDefinition, eventType, isGroupAssignment);
        NotificationActors senders = defaultInstructors;
        NotificationActors receivers = (isGroupAssignment == true) ? 
                                       NotificationActors.createGroups(getGroupIdsByContentId(content.getId())) : 
                                       defaultLearners;

        // populateSchedulableItem returns null for unavailable content, so nothing is added in
        // that case.
        if (schedulable != null)
          {
            DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();

            // Add the available notification
            discoveryManager.addScheduledNotification(schedulable, senders, receivers, RecipientDeletionPolicy.NONE);

            // The due item is a separate schedulable built with the due event type, so it is
            // marked important and replaceable, unlike the available item.
            if (schedulable.getDueDate() != null)
            {
              String dueEventType = isGroupAssignment ? GROUPASSIGNMENT_DUE_EVENT : ASSIGNMENT_DUE_EVENT;
              SchedulableItem dueNotification = populateSchedulableItem(content, outcomeDefinition, dueEventType, isGroupAssignment);
              discoveryManager.addScheduledNotification(dueNotification, senders, receivers, RecipientDeletionPolicy.NONE);
          }
        }
      }
    } 
    catch (Exception e)
    {
      // Errors are logged with the course and title and passed to handleError.
      NautilusToolbox.logError("Error adding Assignment notification for course id:  " 
                                + content.getCourseId().toExternalString() + ", and Assignment: " + content.getTitle(), e);
      handleError(e, "nautilus.add.notification.generic.error");
    }
  }

  /**
   * Gets Group Ids by content id.
   * 
   * @param contentId The content id.
   * @return List of group id associated with the content.
   */
  private static Set<Id> getGroupIdsByContentId(Id contentId)
  {
    // Returns null, not an empty set, when the content has no group assignments. Several group
    // assignments for the same group collapse to one id.
    Set<Id> groupIds = null;

    GroupAssignmentManager gaMgr = GroupAssignmentManagerFactory.getInstance();
    List<GroupAssignment> ga = gaMgr.getGroupAssignmentsByContent(contentId);

    if(ga != null && ga.size() > 0)
    {
      groupIds = new HashSet<Id>();

      for(GroupAssignment groupAssignment : ga)
      {
        groupIds.add(groupAssignment.getGroupId());
      }
    }

    return groupIds;
  }

  /**
   * Populates SchedulableItem.
   * 
   * @param content The assignment content.
   * @param outcomeDefinition OutcomeDefinition
   * @param eventType The event type of the scheduled notification. If it's null or empty then it'll calculate based on isGroupAssignment
   * @param isGroupAssignment If it's a group assignment
   * @return The populated SchedulableItem.
   */
  private static SchedulableItem populateSchedulableItem(Content content, OutcomeDefinition outcomeDefinition, String eventType, boolean isGroupAssignment)
  {
    SchedulableItem item = null;    

    // Returns null for unavailable content.
    if (content.getIsAvailable())
    {
      Id courseId = content.getCourseId();
      Id contentId = content.getId();
      Id sourcePk1 = outcomeDefinition.getId();

      // Invalid ids are logged and rejected with IllegalArgumentException, which the callers'
      // catch blocks report.
      if(!Id.isValid(courseId) || !Id.isValid(contentId) || !Id.isValid(sourcePk1))
      {
        String message = "Invalid content item / grade details encountered "
            + "when populated assignment scheduled item for content: " + content;
        NautilusToolbox.logError(message, null);
        throw new IllegalArgumentException(message);
      }

      Calendar startDate = content.getStartDate();
      Calendar endDate = content.getEndDate();

      Calendar dueDate = outcomeDefinition.getDueDate();

      String title = content.getTitle();
      // The originator comes from getOwnerId(), not from the content.
      Id ownerId = getOwnerId();

      // A null or empty event type falls back to the available event for the assignment's kind.
      if (StringUtil.isEmpty(eventType))
      {
        eventType = isGroupAssignment ? GROUPASSIGNMENT_AVAILABLE_EVENT : ASSIGNMENT_AVAILABLE_EVENT;            
      }

      SourceId sourceId = new SourceId(null, sourcePk1, NAUTILUS_SOURCE_TYPE, eventType);
      item = new SchedulableItem(sourceId);
      item.setCourseId(courseId);
      item.setTitle(title);
      item.setContentId(contentId);
      item.setStartDate(startDate);
      item.setEndDate(endDate);
      item.setDueDate(dueDate);
      item.setOriginatorUserId(ownerId);
      // Only DUE items are important, and that includes group due items because the constants
      // match. Available items cannot be replaced; every other event type can.
      item.setImportant((eventType.equals(ASSIGNMENT_DUE_EVENT)) ? true : false);
      item.setCanReplace((eventType.equals(ASSIGNMENT_AVAILABLE_EVENT) || eventType.equals(GROUPASSIGNMENT_AVAILABLE_EVENT)) ? false : true);
    }

    return item;
  }

  /**
   * Gets the url for an assignment.
   * 
   * @param contentId The assignment content Id.
   * @param courseId The course Id.
   * @param inFrameset If it's in frameset.
   * @return The url for an assignment.
   */
  private static String getAssignmentReturnUrl(Id contentId, Id courseId, boolean inFrameset)
  {
    // Builds the upload page link from the content and course ids. With inFrameset, the link is
    // URL-encoded and passed as the url parameter of the portal frameset.
    String assignmentLink = "/webapps/blackboard/execute/uploadAssignment?content_id=" + contentId.toExternalString()
        + "&course_id=" + courseId.getExternalString();

    // Show inside Portal
    if (inFrameset)
    {
      assignmentLink = "/webapps/portal/frameset.jsp?url=" + UrlUtil.encodeUrl(assignmentLink);
    }

    return assignmentLink;
  }

  /**
   * Populates SimpleNotificationItem.
   * 
   * @param content The assignment content.
   * @param outcomeDefinition OutcomeDefinition
   * @return The populated SimpleNotificationItem.
   */
  private static SimpleNotificationItem populateSimpleNotificationItem(Content content, OutcomeDefinition outcomeDefinition)
  {
    SimpleNotificationItem item = null;

    // Returns null when either input is null. Only the title, dates and content id are copied, so
    // both states compared in updateAssignmentNotification carry only these fields.
    if(content != null && outcomeDefinition != null)
    {
      item = new SimpleNotificationItem();

      item.setTitle(content.getTitle());
      item.setStartDate(content.getStartDate());
      item.setEndDate(content.getEndDate());
      item.setDueDate(outcomeDefinition.getDueDate());
      item.setContentId(content.getId());
    }

    return item;
  }

  /**
   * Updates assignment notification based on the given notifications. Choose the operation based on whether old or new due date is present, and if it's a group assignment.
   * 
   * @param oldItem Old notification information.
   * @param newItem New notification information.
   * @param isGroupAssignment If it's group assignment.
   */
  private static void updateAssignmentNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem, boolean isGroupAssignment)
  {
    try
    {
      // A set content id is required; without one nothing happens.
      if (newItem != null && newItem.getContentId() != null && newItem.getContentId().getIsSet())
      {
        String eventType = isGroupAssignment ? GROUPASSIGNMENT_AVAILABLE_EVENT : ASSIGNMENT_AVAILABLE_EVENT;
        SchedulableItem schedulable = populateSchedulableItemForAssignment(newItem, eventType);
        if(schedulable != null)
        {
          // The new group flag decides the receivers, and the group ids are treated as unchanged.
          updateAssignmentNotification(oldItem,
                                       schedulable, 
                                       defaultInstructors,
                                       getStudentReceivers(newItem.getContentId(), isGroupAssignment), 
                                       isGroupAssignment,
                                       false);
        }
      }
    }
    catch(Exception e)
    {
      NautilusToolbox.logError("Error adding Assignment notification for course id:  " 
          + oldItem.getCourseId().toExternalString() + ", and Assignment: " + oldItem.getTitle(), e);
      handleError(e, "nautilus.update.notification.generic.error");
    }
  }

  /**
   * Populates SchedulableItem.
   * 
   * @param notification The simple notification item.
   * @param eventType The event type of the scheduled notification.
   * @return The populated SchedulableItem.
   */
  private static SchedulableItem populateSchedulableItemForAssignment(SimpleNotificationItem notification, String eventType)
  {
    SchedulableItem item = null;

    // Every check must pass: valid course, content and outcome definition ids, and a non-empty
    // event type.
    NautilusToolbox.assertNotNull(notification, "notification");
    NautilusToolbox.assertParam(Id.isValid(notification.getCourseId()), "notification.courseId", "Course Id not valid");
    NautilusToolbox.assertParam(Id.isValid(notification.getContentId()), "notification.contentId", "Content Id not valid");
    NautilusToolbox.assertParam(Id.isValid(notification.getOutcomeDefinitionId()), "notification.outcomeDefinitinId", "Outcome Definition Id not valid");
    NautilusToolbox.assertParam(StringUtil.notEmpty(eventType), "eventType", "Event type must be specified");

    Id courseId = notification.getCourseId();
    Id contentId = notification.getContentId();
    // The originator is the owner carried by the notification.
    Id ownerId = notification.getOwnId();
    Id parentPk1 = null;
    Id sourcePk1 = null;

    // Attempt notifications are keyed by the attempt under the outcome definition; others by the outcome definition.
    if (notification.getAttemptId() != null && notification.getAttemptId().getIsSet())
    {
      parentPk1 = notification.getOutcomeDefinitionId();
      sourcePk1 = notification.getAttemptId();
    }
    else
    {
      sourcePk1 = notification.getOutcomeDefinitionId();
    }

    SourceId sourceId = new SourceId(parentPk1, sourcePk1, NAUTILUS_SOURCE_TYPE, eventType);
    item = new SchedulableItem(sourceId);
    item.setCourseId(courseId);
    item.setTitle(notification.getTitle());
    item.setOriginatorUserId(ownerId);
    item.setContentId(contentId);
    item.setStartDate(notification.getStartDate());
    item.setDueDate(notification.getDueDate());
    item.setEndDate(notification.getEndDate());
    item.setImportant((eventType.equals(ASSIGNMENT_DUE_EVENT)) ? true : false);
    item.setCanReplace((eventType.equals(ASSIGNMENT_AVAILABLE_EVENT) || eventType.equals(GROUPASSIGNMENT_AVAILABLE_EVENT)) ? false : true);

    return item;
  }

  /**
   * Handles group assignment submitted notification.
   * 
   * @param groupAttempt The attempt submitted.
   * @param courseMembership The membership of the user submitting the attempt.
   * @param content The assignment content.
   */
  private static void handleGroupAssignmentSubmittedNotification(GroupAttempt groupAttempt, CourseMembership courseMembership, Content content)
  {
    try
    {
      // No attempt, content or course membership exists.
      if (groupAttempt == null || content == null || courseMembership == null || !isNotificationAvailable(groupAttempt.getGroupAssignment().getContentId()))
      {
        return;
      }

      Id courseId = content.getCourseId();

      // No submission notice is sent while the content-area tool is unavailable in the course.
      if (checkToolAvailablity(NautilusAssignmentModule.PARENT_TOOL, courseId))
      {
        Id ownerId = courseMembership.getUserId();
        OutcomeDefinition outcomeDefinition = AssignmentManagerFactory.getInstance().getOutcomeDefinition(groupAttempt.getGroupAssignment().getContentId());
        Id parentId = outcomeDefinition.getId();
        Calendar dueDate = outcomeDefinition.getDueDate();
        String event = null;
        // Lateness is judged by the current time against the due date, not by the attempt date.
        // For example, a submission after the due instant gives the late event.
        if (dueDate != null && GregorianCalendar.getInstance().after(dueDate))
        {
          event = NautilusAssignmentModule.GROUPASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT;
        }
        else
        {
          event = NautilusAssignmentModule.GROUPASSIGNMENT_SUBMIT_ATTEMPT_EVENT;
        }


        GroupAssignment groupAssignment = groupAttempt.getGroupAssignment();
        Id groupId = groupAssignment.getGroupId();

        DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();

        // One notification is created for each member attempt in the group attempt, each keyed by
        // that attempt under the outcome definition. getRecipients and getSourceUrl read the same
        // key back.
        Collection<AttemptDetail> attempts = AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttempt.getId());

        for (AttemptDetail attempt : attempts)
        {
          // The member behind each attempt is found through the course membership of the attempt's
          // grade, and that member becomes the sender.
          GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
          CourseMembership courseMember = CourseMembershipDbLoader.Default.getInstance().loadById(gradeDetail.getCourseUserId());
          Id userId = courseMember.getUserId();

          SourceId sourceId = new SourceId(parentId, attempt.getId(), NAUTILUS_SOURCE_TYPE, event);
          AvailableItem availableItem = new AvailableItem(sourceId);
          availableItem.setTitle(content.getTitle());
          availableItem.setOriginatorUserId(ownerId);
          availableItem.setCourseId(courseId);
          availableItem.setContentId(outcomeDefinition.getContentId());

          // Instructors are reloaded on each pass and addressed as users scoped to this group.
          List<CourseMembership> members = CourseMembershipDbLoader.Default.getInstance().loadByCourseIdAndRole(courseId,
            CourseMembership.Role.INSTRUCTOR);
          ArrayList<Id> userIds = new ArrayList<Id>();
          for (CourseMembership member : members)
          {
            userIds.add(member.getUserId());
          }

          // The sender is the member, while the originator set above is the submitting
          // membership's user.
          discoveryManager.addAvailableNotification(availableItem, createGroupUser(userId, groupId), createGroupUsers(userIds, groupId), RecipientDeletionPolicy.REPLACE_RELATED);
          // Clears that member's grade-cleared notification for this outcome definition.
          NautilusGradeColumnModule.removeGradeClearedNotification(outcomeDefinition.getId(), userId);
        }
      }
    }
    catch (Exception e)
    {
      NautilusToolbox.logError("Error Group Assignemnt Attempt notification for course id:  " 
          + content.getCourseId().toExternalString() + ", and group Assignment: " + content.getTitle(), e);
      handleError(e, "nautilus.add.notification.generic.error");
    }
  }

  /**
   * Handles assignment submitted notification.
   * 
   * @param content The assignment content.
   * @param outcomeDefinition OutcomeDefinition.
   * @param attempt The attempt submitted.
   */
  private static void handleAssignmentSubmittedNotification(Content content, OutcomeDefinition outcomeDefinition, Attempt attempt)
  {
    try
    {
      // No attempt or content exists.
      if (attempt == null || content == null || !isNotificationAvailable(outcomeDefinition.getContentId()))
      {
        return;
      }

      if (checkToolAvailablity(NautilusAssignmentModule.PARENT_TOOL, content.getCourseId()))
      {
        Id courseId = content.getCourseId();
        String title = content.getTitle();
        // Converts the gradebook attempt id to the AttemptDetail data type through its external
        // string; handleActorAction regenerates the same type from the source id.
        Id attemptId = Id.generateId(AttemptDetail.DATA_TYPE, attempt.getId().toExternalString());
        
        // Both the sender and the originator come from getOwnerId(), not from the attempt.
        Id ownerId = getOwnerId();
        
        Id parentId = outcomeDefinition.getId();
        Calendar dueDate = outcomeDefinition.getDueDate();
        
        String event = null;
        // Lateness uses the current time against the due date; a missing due date always gives the
        // on-time event.
        if (dueDate != null && GregorianCalendar.getInstance().after(dueDate))
        {
          event = NautilusAssignmentModule.ASSIGNMENT_SUBMIT_LATE_ATTEMPT_EVENT;
        }
        else
        {
          event = NautilusAssignmentModule.ASSIGNMENT_SUBMIT_ATTEMPT_EVENT;
        }

        SourceId sourceId = new SourceId(parentId, attemptId,
            NAUTILUS_SOURCE_TYPE, event);
        AvailableItem availableItem = new AvailableItem(sourceId);
        availableItem.setTitle(title);
        availableItem.setOriginatorUserId(ownerId);
        availableItem.setCourseId(courseId);
        availableItem.setContentId(outcomeDefinition.getContentId());

        DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
        discoveryManager.addAvailableNotification(availableItem, createUser(ownerId), defaultInstructors,
            RecipientDeletionPolicy.REPLACE_RELATED);
        // Clears the owner's grade-cleared notification for this outcome definition.
        NautilusGradeColumnModule.removeGradeClearedNotification(outcomeDefinition.getId(), ownerId);
      }
    }
    catch(Exception e)
    {
      NautilusToolbox.logError("Error Assignemnt Attempt notification for course id:  " 
          + content.getCourseId().toExternalString() + ", and Assignment: " + content.getTitle(), e);
      handleError(e, "nautilus.add.notification.generic.error");
    }
  }

  /**
   * Gets the url for an assignment.
   * 
   * @param outcomeDefinitionId OutcomeDefinition id.
   * @param courseId The course Id.
   * @param attemptId Attempt id.
   * @param courseMembershipId CourseMembership id.
   * @param inFrameset Whether it's in frameset or not.
   * @return The url for an assignment.
   */
  private static String getAssignmentSubmittedReturnUrl(Id outcomeDefinitionId, Id courseId, Id attemptId, Id courseMembershipId, boolean inFrameset)
  {
    // Builds three nested links. The relative gotoURL is encoded into the grade center cancelURL,
    // and that cancelURL is encoded into the grading page link as cancelGradeUrl. With inFrameset,
    // the whole link is encoded once more into the frameset url, and
    // disable_promiscuous_decodes=true is added outside it.
    String gotoURL = "viewGradeDetails?course_id=" + courseId.toExternalString() + "&outcomeDefinitionId=" + outcomeDefinitionId.toExternalString()
        + "&courseMembershipId=" + courseMembershipId.toExternalString();
    String cancelURL = "/webapps/gradebook/do/instructor/enterGradeCenter?course_id=" + courseId.toExternalString() + "&goto=" + UrlUtil.encodeUrl(gotoURL);
    String attemptLink = "/webapps/blackboard/assignments/instructor/grade_assignment.jsp?course_id=" + courseId.toExternalString() + "&attempt_id="
        + attemptId.toExternalString() + "&outcomeDefinitionId=" + outcomeDefinitionId.toExternalString() + "&courseMembershipId="
        + courseMembershipId.toExternalString() + "&cancelGradeUrl=" + UrlUtil.encodeUrl(cancelURL);

    // Show inside Portal
    if (inFrameset)
    {
      attemptLink = "/webapps/portal/frameset.jsp?url=" + UrlUtil.encodeUrl(attemptLink) + "&" + "disable_promiscuous_decodes" + "=true";
    }

    return attemptLink;
  }
  
  /**
   * Gets the url for an assignment.
   * 
   * @param outcomeDefinitionId OutcomeDefinition id.
   * @param courseId The course Id.
   * @param groupAttemptId GroupAttempt id.
   * @param courseMembershipId CourseMembership id.
   * @param inFrameset Whether it's in frameset or not.
   * @return The url for an assignment.
   */
  private static String getGroupAssignmentSubmittedReturnUrl(Id outcomeDefinitionId, Id courseId, Id groupAttemptId, Id courseMembershipId, boolean inFrameset)
  {
    // Uses the same nesting as the individual link, but the grading page is addressed by
    // group_attempt_id.
    String gotoURL = "viewGradeDetails?course_id=" + courseId.toExternalString() + "&outcomeDefinitionId=" + outcomeDefinitionId.toExternalString() 
                     + "&courseMembershipId=" + courseMembershipId.toExternalString();
    String cancelURL = "/webapps/gradebook/do/instructor/enterGradeCenter?course_id=" + courseId.toExternalString() + "&goto=" + UrlUtil.encodeUrl(gotoURL);
    String groupAttemptLink = "/webapps/blackboard/assignments/instructor/grade_assignment.jsp?course_id=" + courseId.toExternalString() + "&group_attempt_id=" 
                              + groupAttemptId.toExternalString() + "&outcomeDefinitionId=" + outcomeDefinitionId.toExternalString() + "&courseMembershipId="
                              + courseMembershipId.toExternalString() + "&cancelGradeUrl=" + UrlUtil.encodeUrl(cancelURL);

    // Show inside Portal
    if (inFrameset)
    {
      groupAttemptLink = "/webapps/portal/frameset.jsp?url=" + UrlUtil.encodeUrl(groupAttemptLink) + "&" + "disable_promiscuous_decodes" + "=true";
    }

    return groupAttemptLink;
  }
}
