package blackboard.platform.gradebook2.impl;

import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.ScoreProviderStrings;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.navigation.CourseNavigationApplicationType;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.course.CourseEnrollmentManagerFactory;
import blackboard.platform.coursecontent.AssignmentManagerFactory;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.nautilus.AvailableItem;
import blackboard.platform.nautilus.BaseDiscoverableModule;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoverableItem.RecipientDeletionPolicy;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.NotificationEventInfo;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * NautilusGradeColumnModule is responsible for populating Nautilus.
 */
public class NautilusGradeColumnModule extends BaseDiscoverableModule implements DiscoverableModule, GradeEventHandler
{

  // Source Type for displaying notifications in Tasklist
  public static final String NAUTILUS_SOURCE_TYPE = "GB";

  public static final String BUNDLE_NAME = "gradebook2";

  public static final String COLUMN_DUE_EVENT = "DUE";

  public static final String COLUMN_OVERDUE_EVENT = "OVERDUE";

  public static final CourseNavigationApplicationType PARENT_TOOL = CourseNavigationApplicationType.STUDENT_GRADEBOOK;

  private static final NautilusSource sourceInfo = new NautilusSource(NAUTILUS_SOURCE_TYPE, "module.name", PARENT_TOOL);

  // Event Types
  public static final String ATTEMPT_GRADE_UPDATED_EVENT = "GB_ATT_UPDATED";

  public static final String MANUAL_GRADE_UPDATED_EVENT = "GB_GRA_UPDATED";

  public static final String GRADE_CLEARED_EVENT = "GB_GRA_CLEARED";

  public static final String DIGEST_SUBJECT = "digest.email.subject";

  public static final String EMAIL_NEW_DUE_COLUMN_SUBJECT = "email.new.grade.column.subject";

  public static final String EMAIL_NEW_DUE_COLUMN__BODY = "email.new.grade.column.body";

  public static final String DIGEST_EMAIL_NEW_DUE_COLUMN__BODY = "digest.email.new.grade.column.body";

  public static final String EMAIL_ATTEMPT_GRADED_SUBJECT = "email.attempt.graded.subject";

  public static final String EMAIL_ATTEMPT_GRADED_BODY = "email.attempt.graded.body";

  public static final String DIGEST_EMAIL_ATTEMPT_GRADED_BODY = "digest.email.attempt.graded.body";

  public static final String EMAIL_GRADED_SUBJECT = "email.graded.subject";

  public static final String EMAIL_GRADED_BODY = "email.graded.body";

  public static final String EMAIL_GRADE_CLEARED_SUBJECT = "email.grade.cleared.subject";

  public static final String EMAIL_GRADE_CLEARED_BODY = "email.grade.cleared.body";

  /** Nautilus actions */
  private static final NautilusAction VIEW_MYGRADE_ACTION = new NautilusAction("VMA", "action.viewMyGrade",
                                                                               NautilusAction.ActionKind.NAVIGATE);

  private static final Map<String, Map<String, SimpleMessage>> _messageMap = new HashMap<String, Map<String, SimpleMessage>>();

  private static final Map<String, SimpleMessage> _digestMessageMap;

  /**
   * Built lazily by getEvents and never cleared after that.
   */
  private static volatile ArrayList<NautilusEvent> _events;

  static
  {
    Map<String, SimpleMessage> emailMessageMap = new HashMap<String, SimpleMessage>();
    SimpleMessage newGradeColumnMessage = new SimpleMessage(EMAIL_NEW_DUE_COLUMN_SUBJECT, EMAIL_NEW_DUE_COLUMN__BODY);
    SimpleMessage attemptGradedMessage = new SimpleMessage(EMAIL_ATTEMPT_GRADED_SUBJECT, EMAIL_ATTEMPT_GRADED_BODY);
    SimpleMessage gradedMessage = new SimpleMessage(EMAIL_GRADED_SUBJECT, EMAIL_GRADED_BODY);
    SimpleMessage gradeClearedMessage = new SimpleMessage(EMAIL_GRADE_CLEARED_SUBJECT, EMAIL_GRADE_CLEARED_BODY);
    emailMessageMap.put(COLUMN_DUE_EVENT, newGradeColumnMessage);
    emailMessageMap.put(ATTEMPT_GRADE_UPDATED_EVENT, attemptGradedMessage);
    emailMessageMap.put(MANUAL_GRADE_UPDATED_EVENT, gradedMessage);
    emailMessageMap.put(GRADE_CLEARED_EVENT, gradeClearedMessage);

    _messageMap.put("emailDistributor", emailMessageMap);

    _digestMessageMap = new HashMap<String, SimpleMessage>();
    SimpleMessage attemptGradedMessage1 = new SimpleMessage(NautilusGradeColumnModule.DIGEST_SUBJECT,
                                                            NautilusGradeColumnModule.DIGEST_EMAIL_ATTEMPT_GRADED_BODY);
    SimpleMessage newGradeColumnMessage1 = new SimpleMessage(NautilusGradeColumnModule.DIGEST_SUBJECT,
                                                             NautilusGradeColumnModule.DIGEST_EMAIL_NEW_DUE_COLUMN__BODY);
    // The digest only covers new due columns and attempt grading; manual grade and clear events
    // have no digest message.
    _digestMessageMap.put(COLUMN_DUE_EVENT, newGradeColumnMessage1);
    _digestMessageMap.put(ATTEMPT_GRADE_UPDATED_EVENT, attemptGradedMessage1);

  }

  private static final Map<String, String> _notificationTypeResourceMap;

  private static final Map<String, String> _eventTypeToSettingsEventTypeMap;

  private static final Map<String, Set<CourseMembership.Role>> _notificationSettingsRoles;

  static
  {
    _notificationTypeResourceMap = new HashMap<String, String>();
    _notificationTypeResourceMap.put(COLUMN_DUE_EVENT, "setting.DUE");
    _notificationTypeResourceMap.put(MANUAL_GRADE_UPDATED_EVENT, "setting.GB_GRA_UPDATED");

    _eventTypeToSettingsEventTypeMap = new HashMap<String, String>();
    // Overdue shares the due setting and every grade event shares the manual grade setting, so one
    // user choice controls several events.
    _eventTypeToSettingsEventTypeMap.put(COLUMN_DUE_EVENT, COLUMN_DUE_EVENT);
    _eventTypeToSettingsEventTypeMap.put(COLUMN_OVERDUE_EVENT, COLUMN_DUE_EVENT);
    _eventTypeToSettingsEventTypeMap.put(MANUAL_GRADE_UPDATED_EVENT, MANUAL_GRADE_UPDATED_EVENT);
    _eventTypeToSettingsEventTypeMap.put(ATTEMPT_GRADE_UPDATED_EVENT, MANUAL_GRADE_UPDATED_EVENT);
    _eventTypeToSettingsEventTypeMap.put(GRADE_CLEARED_EVENT, MANUAL_GRADE_UPDATED_EVENT);

    _notificationSettingsRoles = new HashMap<String, Set<CourseMembership.Role>>();
    // Due events go to instructors and students, while grade events are offered only to students.
    _notificationSettingsRoles.put(COLUMN_DUE_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    _notificationSettingsRoles.put(COLUMN_OVERDUE_EVENT, NautilusUtils.INSTRUCTOR_AND_STUDENT_ROLES);
    _notificationSettingsRoles.put(MANUAL_GRADE_UPDATED_EVENT, NautilusUtils.STUDENT_ROLES);
    _notificationSettingsRoles.put(ATTEMPT_GRADE_UPDATED_EVENT, NautilusUtils.STUDENT_ROLES);
    _notificationSettingsRoles.put(GRADE_CLEARED_EVENT, NautilusUtils.STUDENT_ROLES);
  }

  public NautilusGradeColumnModule()
  {
    super();
  }

  /**
   * This is a required implementation of the abstract class
   * BaseDiscoverableModule.
   *
   * @return a Map of notification types to the resource keys of their settings
   */
  @Override
  public Map<String, String> getNotificationTypeResourceMap()
  {
    return _notificationTypeResourceMap;
  }

  /**
   * This is a required implementation of the abstract class
   * BaseDiscoverableModule.
   *
   * @return A Map of Event Type to Settings Event Type
   */
  @Override
  public Map<String, String> getEventTypeToSettingsEventTypeMap()
  {
    return _eventTypeToSettingsEventTypeMap;
  }

  /**
   * This is a required implementation of the abstract class
   * BaseDiscoverableModule.
   *
   * @return A Map of Notification Types and Sets of Roles that should see these
   * Item in their personal settings
   */
  @Override
  public Map<String, Set<CourseMembership.Role>> getNotificationSettingsRoles()
  {
    return _notificationSettingsRoles;
  }

  /**
   * This is a required implementation of the abstract class
   * BaseDiscoverableModule.
   *
   * @return a Map with the subject and body of the message required for emails
   * with the Digest Distributor
   */
  @Override
  public Map<String, SimpleMessage> getDigestMessageKeysMap()
  {
    return _digestMessageMap;
  }

  /**
   * This is one of the required implementations of the abstract class
   * BaseDiscoverableModule. getMessageKeysMap is required by Email Distributor.
   *
   * @return a Map with the subject and body of the message required for emails
   * with the Email Distributor
   */
  @Override
  public Map<String, Map<String, SimpleMessage>> getMessageKeysMap()
  {
    return _messageMap;
  }

  /**
   * not impl.
   */
  @Override
  public BaseSourceId getBaseSourceId(SimpleNotificationItem notification)
  {
    return null;
  }

  /**
   * Returns the My Grades URL of the course.
   */
  @Override
  public String getSourceUrl(SourceId sourceId, Id courseId, Id userId)
  {
    return getMyGradesUrl(courseId);
  }

  /**
   * Called when a notification is being sent out in order to determine which
   * users should receive this notification. Gets the recipients for the due
   * date event of grade column
   *
   * @param notification to be sent
   */
  @Override
  public NotificationItemComposite getRecipients(NotificationItem notification)
  {
    NotificationItemComposite result = null;
    // Only due events of this module get recipients here; every other notification returns null.
    if (notification != null && notification.getSourceType().equals(NAUTILUS_SOURCE_TYPE)
        && notification.getEventType().equals(COLUMN_DUE_EVENT))
    {
      result = new NotificationItemComposite(notification, DiscoverableItem.defaultInstructors,
                                             DiscoverableItem.defaultLearners, RecipientDeletionPolicy.NONE);
    }
    return result;
  }

  @Override
  public String getResourceBundleForNautilusMessages()
  {
    return BUNDLE_NAME;
  }

  /**
   * Returns the {@link NautilusSource} containing data needed to display the
   * module name.
   *
   * @return a {@link NautilusSource} object
   */
  @Override
  public NautilusSource getSourceInfo()
  {
    return sourceInfo;
  }

  @Override
  public void resendNewNotification(SimpleNotificationItem notification, NotificationActors senders,
                                    NotificationActors receivers)
  {
    // not used
  }

  @Override
  public void updateNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem)
  {
    // not used
  }

  @Override
  public String handleActorAction(SourceId sourceId, Id userId, String action)
  {
    throw new RuntimeException("NautilusGradeColumn.handleActorAction not implemented");
  }

  /**
   * Resolves the URL to launch for an action invoked on a notification.
   *
   * @param eventInfo the {@link NotificationEventInfo} object
   * containing event + notification information.
   * @param actorType the recipient type
   * @param action the key representing the action being invoked
   * @return a string representation of the URL to be launched, or null for an
   * unknown action.
   */
  @Override
  public String handleNotificationAction(NotificationEventInfo eventInfo,
                                         NotificationItemRecipient.Type actorType, String action)
  {
    String targetUrl = null;

    // Any action other than view-my-grade yields null; a null action throws.
    if (action.equals(VIEW_MYGRADE_ACTION.getActionKey()))
    {
      targetUrl = getMyGradesUrl(eventInfo.getCourseId());
    }

    return targetUrl;
  }

  /**
   * Returns the events of this module, creating them on first use.
   *
   * @return a list of {@link NautilusEvent} objects
   */
  @Override
  public List<NautilusEvent> getEvents()
  {
    if (_events == null)
    {
      initEvents();
    }
    return _events;
  }

  /**
   * Generate notifications for all grade columns in a course. This is
   * implemented from DiscoverableModule interface. It assigns notifications for
   * each Grade Column in the given course.
   *
   * @param courseId the course id
   * @param startupType the startup type
   * @param existingNotifications a set of existing notification strings in the
   * form of "sourceId1DataType" in a course
   */
  @Override
  public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId, StartupType startupType,
                                                                         Set<String> existingNotifications)
  {
    List<NotificationRegistrationInfo> notifications = null;
    // An invalid course id is a caller error and throws, whereas a persistence failure is only
    // logged and yields null.
    if(Id.isValid(courseId))
    {
      try
      {
        //load the grade columns in course.
        List<GradableItem> gradableItemList = GradableItemDAO.get().getGradableItemByCourse(courseId, true, true, true);
        if (gradableItemList != null && gradableItemList.size() > 0)
        {
          notifications = new ArrayList<NotificationRegistrationInfo>();
          
          UserDbLoader userLoader = UserDbLoader.Default.getInstance();
          // Startup notifications are owned by the user named "administrator"; a null from the
          // loader would make the next line throw outside the PersistenceException handler.
          User ownerUser = userLoader.loadByUserName("administrator");
          Id ownerId = ownerUser.getId();
          
          for (GradableItem gradableItem : gradableItemList)
          {
            // Columns that already have a notification in the course are skipped, so calling this
            // repeatedly at startup does not register duplicates.
            if (!existingNotifications.contains(BaseSourceId.getIdAndDataType(gradableItem.getId())))
            {
              SchedulableItem schedulable = populateSchedulableItemForColumn(gradableItem, ownerId);
              NotificationActors senders = DiscoverableItem.defaultInstructors;
              NotificationActors receivers = DiscoverableItem.defaultLearners;
              NotificationRegistrationInfo dueNotification = new NotificationRegistrationInfo(schedulable, senders,
                                                                                              receivers);
              notifications.add(dueNotification);
            }
          }
        }        
      }
      catch(PersistenceException pe)
      {
        NautilusToolbox.logError("Error in generateStartupNotifications for Grade Column.", pe);
      }
      // Returns null rather than an empty list when the course has no grade columns or loading
      // failed.
      return notifications;
    }
    else
    {
      throw new IllegalArgumentException("Invalid course id passed in to generateStartupNotifications in " +
                                                 "NautilusGradeColumnodule");
    }
  }

  @Override
  public CourseNavigationApplicationType getParentTool()
  {
    return PARENT_TOOL;
  }

  /**
   * This method will handle the gradableItemSaved event to add/update the grade
   * column in nautilus or to remove student id from source type if the column
   * is not visible, or due date is not there anymore.
   *
   * @param gradeItem object representing the current state of the grade column
   * @param isNewItem true if the grade column is new
   * @param oldGradeItem object representing the previous state of the grade column
   */
  @Override
  public void gradeableItemSaved(GradableItem gradeItem, boolean isNewItem, GradableItem oldGradeItem)
  {
    try
    {
      if (gradeItem != null && gradeItem.getId() != null && gradeItem.getId().getIsSet())
      {
        // A missing previous state is treated like a new column, so the add path's own visibility
        // and due-date checks decide whether anything is created.
        if (isNewItem || oldGradeItem == null)
        {
          addGradeColumnNotification(gradeItem);
        }
        else if (!isNewItem && oldGradeItem != null)
        {
          boolean newVisible = gradeItem.isVisibleToStudents();
          Calendar newDueDate = gradeItem.getDueDate();
          boolean oldVisible = oldGradeItem.isVisibleToStudents();
          Calendar oldDueDate = oldGradeItem.getDueDate();

          // A column linked to course content is handled through its tool, and these branches are
          // exclusive: such a column never reaches the manual due-date paths below, even when it
          // becomes visible with a new due date.
          if (oldGradeItem.getCourseContentId() != null && oldGradeItem.getCourseContentId().getIsSet())
          {
            updateGradeColumnByTool(oldGradeItem, gradeItem);
            if (oldVisible && !newVisible)
            {
              updateVisibleToStudentFlag(oldGradeItem, gradeItem);
            }
          }
          else if (oldDueDate != null && oldVisible && newDueDate != null && newVisible) //updating notification for already visible/exposed column
                                                                                         //with change in title and/or date (based on nullness).
          {
            updateGradeColumnNotification(oldGradeItem, gradeItem);
          }
          else if (newDueDate != null && newVisible)
          {
            addGradeColumnNotification(gradeItem);
          }
          else
          {
            //old due date exist and newDueDate is not there anymore, this should be considered 
            //as soft deletion and hence we should delete the notification. 
            if(oldDueDate != null && newDueDate == null)
            {
              deleteGradeColumnNotification(gradeItem);
            }
            if (oldVisible && !newVisible)
            {
              updateVisibleToStudentFlag(oldGradeItem, gradeItem);
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      StringBuffer message = new StringBuffer();
      message.append("Error adding/updating notification for a gradeable item saved event : [");
      message.append("gradeItem: " + gradeItem);
      message.append("; oldGradeItem: " + oldGradeItem);
      // If gradeItem is null this line throws inside the catch block, so the failure leaves this
      // method uncaught.
      message.append("; courseId: " + gradeItem.getCourseId().toExternalString());
      message.append("; isNewItem: " + isNewItem);
      message.append("]");
      NautilusToolbox.logError(message.toString(), e);
    }
  }

  /**
   * Creates a notification in nautilus when the grade of an attempt is entered
   * or changed for an individual student. To be implemented from
   * GradeEventHandler interface.
   *
   * @param gradableItem object representing the grade column to which this
   * grade is entered
   * @param attempt object representing the attempt whose grade changed
   * @param courseUser the student the attempt belongs to
   * @param grade object representing the grade that has been changed
   * @param autoGrade a boolean flag indicating whether it was part of auto
   * grading
   */
  @Override
  public void gradeAttemptChanged(GradableItem gradableItem, AttemptDetail attempt, CourseMembership courseUser,
                                  GradeDetail grade, boolean autoGrade)
  {
    try
    {
      if (gradableItem != null && attempt != null && canCreateGradeChangeNotifications(gradableItem))
      {
        // on auto grading, remove the notifications of this column owned by the user
        if (autoGrade)
        {
          removeBySourceIdAndOwner(gradableItem.getId(), courseUser.getUserId());
        }

        // A hidden column sends no new notification; instead the student is removed as an
        // overridden recipient of any existing one for this attempt.
        if (gradableItem.isVisibleToStudents())
        {
          NotificationActors receivers = getActors(attempt, courseUser);

          handleGradeChanged(gradableItem, attempt.getId(), grade.getId(), ATTEMPT_GRADE_UPDATED_EVENT, receivers,
                             RecipientDeletionPolicy.REPLACE_RELATED, null);
        }
        else
        {
          handleReplaceRecipients(gradableItem, attempt.getId(), grade.getId(), ATTEMPT_GRADE_UPDATED_EVENT, courseUser,
                                  RecipientDeletionPolicy.REPLACE_RELATED);
        }
        // After any grade the student no longer needs the due reminder of a manual column, so they
        // are removed from its recipients.
        removeParentForManualColumns(gradableItem, courseUser.getUserId());
      }
    }
    catch (Exception e)
    {
      StringBuffer message = new StringBuffer();
      message.append("Error creating Attempt Grade Updated notification : [");
      message.append("gradeItem: " + gradableItem);
      message.append("; attempt: " + attempt);
      message.append("; courseId: " + gradableItem.getCourseId().toExternalString());
      message.append("; courseUser: " + courseUser.getUserId().toExternalString());
      message.append("; grade: " + grade);
      message.append("; autoGrade: " + autoGrade);
      message.append("]");
      NautilusToolbox.logError(message.toString(), e);
    }
  }

  /**
   * Creates a notification in nautilus for each individual student of a group
   * when the group grade is created or changed. To be implemented from
   * GradeEventHandler interface.
   * @param groupAttempt the group attempt for which the grade has changed
   */
  @Override
  public void groupGradeAttemptChanged(GroupAttempt groupAttempt)
  {
    if (groupAttempt != null)
    {
      try
      {
        OutcomeDefinition outcomeDefinition = AssignmentManagerFactory.getInstance().getOutcomeDefinition(groupAttempt.getGroupAssignment().getContentId());
        if (outcomeDefinition != null)
        {
          // The grade column id is built from the external string of the outcome definition id,
          // the reverse of the mapping used in updateGradeColumnByTool.
          Id gradableItemId = Id.generateId(GradableItem.DATA_TYPE, outcomeDefinition.getId().toExternalString());
          GradableItem gradeItem = GradableItemDAO.get().loadById(gradableItemId);
          if (canCreateGradeChangeNotifications(gradeItem))
          {
            boolean visible = gradeItem.isVisibleToStudents();
            GroupAssignment groupAssignment = groupAttempt.getGroupAssignment();
            Id groupId = groupAssignment.getGroupId();
            Collection<AttemptDetail> attempts = AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttempt.getId());
  
            for (AttemptDetail attempt : attempts)
            {
              // Override attempts are skipped so the group grade does not notify a student whose
              // grade was set individually.
              if (attempt.isOverride())
              {
                continue;
              }
              GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
              CourseMembership courseMember = CourseMembershipDbLoader.Default.getInstance().loadById(gradeDetail.getCourseUserId());
  
              if (visible)
              {
                handleGradeChanged(gradeItem, attempt.getId(), attempt.getGradeId(), ATTEMPT_GRADE_UPDATED_EVENT,
                                   NotificationActors.createGroupUser(courseMember.getUserId(), groupId),
                                   RecipientDeletionPolicy.REPLACE_RELATED, null);
              }
              else
              {
                handleReplaceRecipients(gradeItem, attempt.getId(), attempt.getGradeId(), ATTEMPT_GRADE_UPDATED_EVENT,
                                        courseMember, DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED);
              }
            }
          }
        }
      }
      catch (Exception e)
      {
        StringBuffer message = new StringBuffer();
        message.append("Error creating grade attempt changed notification : [");
        message.append("groupAttemptId: " + groupAttempt.getId().toExternalString());
        message.append("]");
        NautilusToolbox.logError(message.toString(), e);
      }
    }
  }

  /**
   * Creates a notification in nautilus when a grade is entered or changed for
   * a visible grade column. To be implemented from GradeEventHandler interface.
   *
   * @param gradableItem the column for which the grade was changed
   * @param grade the new grade
   * @param courseUser the student for whom the grade was changed
   */
  @Override
  public void gradeDetailChanged(GradableItem gradableItem, GradeDetail grade, CourseMembership courseUser)
  {
    if (gradableItem != null && grade != null)
    {
      // Manual grade changes on hidden columns are dropped entirely, before any notification check
      // or recipient cleanup.
      if (!gradableItem.isVisibleToStudents())
      {
        return;
      }

      try
      {
        if (canCreateGradeChangeNotifications(gradableItem))
        {
          Id parentId = gradableItem.getId();
          // For content-linked columns each grade gets its own parent, the grade id, while manual
          // columns group all grade notifications under the column id.
          if (gradableItem.getCourseContentId() != null && gradableItem.getCourseContentId().getIsSet())
          {
            parentId = grade.getId();
          }
          handleGradeChanged(gradableItem, parentId, grade.getId(), MANUAL_GRADE_UPDATED_EVENT,
                             NotificationActors.createUser(courseUser.getUserId()), RecipientDeletionPolicy.NONE,
                             null);
          removeParentForManualColumns(gradableItem, courseUser.getUserId());
        }
      }
      catch (Exception e)
      {
        StringBuffer message = new StringBuffer();
        message.append("Error creating grade detail changed notification : [");
        message.append("gradableItem: " + gradableItem);
        message.append("; courseId: " + gradableItem.getCourseId().toExternalString());
        message.append("; grade: " + grade.getId().toExternalString());
        message.append("; courseUser: " + courseUser.getUserId().toExternalString());
        message.append("]");
        NautilusToolbox.logError(message.toString(), e);
      }
    }
  }

  /**
   * Handles the notifications when a user's attempt is cleared. To be
   * implemented from GradeEventHandler interface.
   *
   * @param gradableItem item which has the grade removed.
   * @param attemptId for which grade as been removed.
   * @param courseUser for whom grade is removed.
   * @param hasAttemptsRemaining boolean indicating if there are prior remaining
   * attempts.
   */
  @Override
  public void attemptCleared(GradableItem gradableItem, Id attemptId, CourseMembership courseUser,
                             boolean hasAttemptsRemaining)
  {
    NotificationActors receivers = null;
    try
    {
      if (canCreateGradeChangeNotifications(gradableItem))
      {
        receivers = NotificationActors.createUser(courseUser.getUserId());
        processClearAttempt(gradableItem, attemptId, receivers, courseUser, hasAttemptsRemaining);
      }
    }
    catch (Exception e)
    {
      StringBuffer message = new StringBuffer();
      message.append("Error processing Notification for clearing Individual Grades : [");
      message.append("gradableItem: " + gradableItem);
      message.append("; courseId: " + gradableItem.getCourseId().toExternalString());
      message.append("; attemptId: " + attemptId);
      message.append("; courseUser: " + courseUser.getUserId().toExternalString());
      message.append("; hasAttemptsRemaining: " + hasAttemptsRemaining);
      message.append("]");
      NautilusToolbox.logError(message.toString(), e);
    }
  }

  /**
   * Handles the notifications when a group attempt is cleared together with
   * the attempts of all individual students of that group attempt. To be
   * implemented from GradeEventHandler interface.
   *
   * @param gradeItem the grade column of the group attempt
   * @param groupAttempt cleared
   * @param individualAttempts the individual attempts of the group attempt
   */
  @Override
  public void groupAttemptCleared(GradableItem gradeItem, GroupAttempt groupAttempt,
                                  Collection<AttemptDetail> individualAttempts)
  {
    if (gradeItem != null && groupAttempt != null && individualAttempts != null && individualAttempts.size() > 0)
    {
      try
      {
        if (canCreateGradeChangeNotifications(gradeItem))
        {
          GroupAssignment groupAssignment = groupAttempt.getGroupAssignment();
          Id groupId = groupAssignment.getGroupId();
          for (AttemptDetail attempt : individualAttempts)
          {
            GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
            CourseMembership courseMember = CourseMembershipDbLoader.Default.getInstance().loadById(gradeDetail.getCourseUserId());
  
            // If loading the remaining attempts fails, the student is treated as having none left,
            // which resends the tool's new-item notification for content-linked columns.
            boolean hasAttemptsRemaining = false;
            try
            {
              List<AttemptDetail> attemptsRemaining = AttemptDAO.get().getAttemptsOrderedByDate(gradeDetail.getId());
              hasAttemptsRemaining = (attemptsRemaining != null && attemptsRemaining.size() > 0);
            }
            catch (PersistenceRuntimeException pre)
            {
              hasAttemptsRemaining = false;
            }
  
            NotificationActors receivers = NotificationActors.createGroupUser(courseMember.getUserId(), groupId);
            processClearAttempt(gradeItem, attempt.getId(), receivers, courseMember, hasAttemptsRemaining);
          }
        }
      }
      catch (Exception e)
      {
        StringBuffer message = new StringBuffer();
        message.append("Error processing Notification for clearing Group Grades and Attempts : [");
        message.append("gradableItem: " + gradeItem);
        message.append("; courseId: " + gradeItem.getCourseId().toExternalString());
        message.append("; groupAttempt: " + groupAttempt);
        message.append("; individualAttempts: (");
        for (AttemptDetail detail : individualAttempts)
        {
          message.append((detail.getId().toExternalString()) + " : ");
        }
        message.append(")");
        message.append("]");
        NautilusToolbox.logError(message.toString(), e);
      }
    }
  }

  /**
   * Handles the notifications when an attempt grade is cleared for a student.
   * To be implemented from GradeEventHandler interface.
   *
   * @param gradableItem the grade column of the attempt
   * @param attemptDetailId the attempt whose grade is cleared
   * @param gradeDetailId the grade that is cleared
   * @param courseUser for whom grade is cleared from.
   */
  @Override
  public void gradeAttemptCleared(GradableItem gradableItem, Id attemptDetailId, Id gradeDetailId,
                                  CourseMembership courseUser)
  {
    if (gradableItem != null && attemptDetailId != null && courseUser != null)
    {
      NotificationActors senders = null;
      try
      {
        if (canCreateGradeChangeNotifications(gradableItem))
        {
          AttemptDetail attempt = AttemptDAO.get().loadById(attemptDetailId);
    
          senders = getActors(attempt, courseUser);
          processClearAttemptGrade(gradableItem, attemptDetailId, gradeDetailId, attempt.getGroupAttemptId(), senders, courseUser);
        }
      }
      catch (Exception e)
      {
        StringBuffer message = new StringBuffer();
        message.append("Error processing Notification for clearing Individual Grades: [");
        message.append("gradableItem: " + gradableItem);
        message.append("; courseId: " + gradableItem.getCourseId().toExternalString());
        message.append("; gradeDetailId: " + gradeDetailId);
        message.append("; courseUser: " + courseUser.getUserId().toExternalString());
        message.append("]");
        NautilusToolbox.logError(message.toString(), e);

        NautilusToolbox.logError("Error processing Notification for clearing Individual Grades for Grade Center Column: "
                + gradableItem.getTitle() + ", course id:  " + gradableItem.getCourseId().toExternalString() + ", user id:  "
                + courseUser.getUserId().toExternalString(), e);
        // Logged twice with different detail, then handed to handleError, which may rethrow or
        // report further.
        handleError(e, "nautilus.update.notification.generic.error");
      }
    }
    else
    {
      // Invalid arguments are only logged here, not thrown, so event delivery continues for other
      // handlers.
      NautilusToolbox.logError("Invalid parameter for clearing Individual Grades for Grade Center Column: "
              + (gradableItem == null ? null : gradableItem.getTitle()) + ", course id:  "
              + (gradableItem == null ? null : gradableItem.getCourseId().toExternalString()) + ", user id:  "
              + (courseUser == null ? null : courseUser.getUserId().toExternalString()), null);
    }
  }

  /**
   * This deletes the Grade notification in case of a column deletion
   *
   * @param gradeItem the column which was removed
   */
  @Override
  public void gradeColumnRemoved(GradableItem gradeItem)
  {
    deleteGradeColumnNotification(gradeItem);
  }

  /**
   * This deletes the notification of a removed grade.
   *
   * @param sourceId - grade item source Id
   */
  @Override
  public void gradeRemoved(SourceId sourceId)
  {
    deleteNotification(sourceId);
  }

  /**
   * not impl
   */
  public boolean isScoreProvider(String scoreProviderName)
  {
    return false;
  }

  /**
   * Removes the notifications of a grade column owned by the given user.
   *
   * @param outcomeDefinitionId the column Id we want to remove
   * @param ownerId the owner of the notifications
   */
  public static void removeGradeClearedNotification(Id outcomeDefinitionId, Id ownerId) throws PersistenceException
  {
    if (outcomeDefinitionId != null && outcomeDefinitionId.getIsSet() && ownerId != null && ownerId.getIsSet())
    {
      // The owner's notifications are stored under the grade column data type, so the outcome
      // definition pk1 is rewrapped before removal; the cast assumes the id is a PkId.
      Id sourcePk1 = Id.generateId(GradableItem.DATA_TYPE, ((PkId) outcomeDefinitionId).getPk1());
      removeBySourceIdAndOwner(sourcePk1, ownerId);
    }
  }

  /**
   * This checks if this type of grade column should create notifications.
   * Columns of a score provider other than assignments that are of survey type
   * do not create notifications.
   * @param gradableItem The grade column to check
   * @return <code>true</code> if the column is not a score provider survey column.
   * @throws PersistenceException
   */
  private static boolean canCreateGradeChangeNotifications(GradableItem gradableItem) throws PersistenceException
  {
    boolean canCreate = true;
    // Only non-assignment score providers are checked; manual columns and assignments always
    // create notifications.
    if (StringUtil.notEmpty(gradableItem.getScoreProviderHandle()) &&
            gradableItem.getScoreProviderHandle().equals(ScoreProviderStrings.ASSIGNMENT) == false)
    {
      String gradeType = getGradeBookType(gradableItem);

      // "Survey.name" is compared with the gradebook type title, so survey columns from other
      // providers never notify; getGradeBookType loads the category and can throw.
      if (gradeType.equals("Survey.name"))
      {
        canCreate = false;
      }
    }
    return canCreate;
  }

  /**
   * This will be called by gradeableItemSaved
   *
   * @param oldGradeItem The previous value of the Grade Column
   * @param newGradeItem New value of grade column
   */
  private static void updateGradeColumnNotification(GradableItem oldGradeItem, GradableItem newGradeItem)
  {
    try
    {
      if (oldGradeItem != null && newGradeItem != null)
      {
        if (oldGradeItem.isVisibleToStudents() && oldGradeItem.getDueDate() != null && newGradeItem.isVisibleToStudents()
            && newGradeItem.getDueDate() != null)
        {
          SchedulableItem schedulable = populateSchedulableItemForColumn(newGradeItem, null);
          if (schedulable != null)
          {
            boolean addNotificationIfNotFound = false;
            Calendar oldDueDate = oldGradeItem.getDueDate();
            Calendar newDueDate = newGradeItem.getDueDate();
            Calendar endDate = schedulable.getEndDate();
            // A notification is only re-added when the due date actually moved and the grading
            // period has not ended; with no grading period the end date is null and re-adding is
            // always allowed.
            if (newDueDate != null && oldDueDate != null && !oldDueDate.equals(newDueDate))
            {
              // Calendar.getInstance() is the current moment, so a grading period that already
              // ended leaves addNotificationIfNotFound false and a missing notification stays
              // missing.
              if (endDate == null || (endDate != null && endDate.after(Calendar.getInstance())))
              {
                addNotificationIfNotFound = true;
              }
            }

            DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
            discoveryManager.updateScheduledNotification(schedulable, DiscoverableItem.defaultInstructors,
                                                         DiscoverableItem.defaultLearners, RecipientDeletionPolicy.NONE,
                                                         addNotificationIfNotFound, false);
          }
        }
      }
    }
    catch (Exception e)
    {
      NautilusToolbox.logError("Error updating Grade Column notification for course id:  " + newGradeItem.getCourseId().toExternalString()
              + ", and column: " + newGradeItem.getTitle() + ", Exception: " + e.getMessage(), e);
      handleError(e, "nautilus.update.notification.generic.error");
    }
  }

  /**
   * This will be called by gradeableItemSaved. Removes the grade notifications
   * of a column that is no longer visible to students.
   *
   * @param oldGradeItem previous value of the grade column
   * @param newGradeItem new value of the grade column
   */
  private static void updateVisibleToStudentFlag(GradableItem oldGradeItem, GradableItem newGradeItem)
  {
    if (oldGradeItem.isVisibleToStudents() && !newGradeItem.isVisibleToStudents())
    {
      try
      {
        List<GradeDetail> gradesList = GradeDetailDAO.get().getGradeDetails(oldGradeItem.getId());
        if (gradesList != null && gradesList.size() > 0)
        {
          // A set keeps each grade id once, and ids that are null or unset are left out so the
          // removal call never receives them.
          Set<Id> sourcePk1Set = new HashSet<Id>();
          for (GradeDetail gradeDetail : gradesList)
          {
            if (gradeDetail != null && gradeDetail.getId() != null && gradeDetail.getId().getIsSet())
            {
              sourcePk1Set.add(gradeDetail.getId());
            }
          }
          if (sourcePk1Set.size() > 0)
          {
            DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
            discoveryManager.removeBySourceAndSourceType(sourcePk1Set, NAUTILUS_SOURCE_TYPE);
          }
        }
      }
      catch (Exception e)
      {
        // a missing key is not reported
        if ((e instanceof PersistenceRuntimeException && !((PersistenceRuntimeException) e).getIsKeyNotFoundException())
            || !(e instanceof PersistenceRuntimeException))
        {
          NautilusToolbox.logError("Error updating Grade Column Visible to Student flag for course id:  "
                  + newGradeItem.getCourseId().toExternalString() + ", and column: " + newGradeItem.getTitle() + ", Exception: "
                  + e.getMessage(), e);
          handleError(e, "nautilus.update.notification.generic.error");
        }
      }
    }
  }

  /**
   * This gives the Nautilus Source Id for the grade column
   *
   * @param gradeItem the grade column
   * @return the due event source id of the column
   */
  private static SourceId getGradeColumnSourceId(GradableItem gradeItem)
  {
    Id sourcePk1 = gradeItem.getId();
    // The due notification is keyed by the column id alone with no parent, so all due events of
    // one column share one source id.
    SourceId sourceId = new SourceId(null, sourcePk1, NAUTILUS_SOURCE_TYPE, COLUMN_DUE_EVENT);
    return sourceId;
  }

  /**
   * This method will return a SchedulableItem for the grade column provided.
   *
   * @param gradeItem the grade column
   * @param ownerId the owner, the default owner is used if not valid
   * @return SchedulableItem Object
   */
  private static SchedulableItem populateSchedulableItemForColumn(GradableItem gradeItem, Id ownerId)
  {
    SchedulableItem schedulable = null;

    Id courseId = gradeItem.getCourseId();
    Calendar dueDate = gradeItem.getDueDate();
    String title = gradeItem.getTitle();
    Calendar startDate = null;
    Calendar endDate = null;

    // Start and end dates come only from a valid grading period; otherwise both stay null and only
    // the due date bounds the notification.
    if (Id.isValid(gradeItem.getGradingPeriodId()))
    {
      GradingPeriod gradingPeriod = getGradingPeriod(gradeItem.getGradingPeriodId());
      if (gradingPeriod != null)
      {
        startDate = gradingPeriod.getStartDate();
        endDate = gradingPeriod.getEndDate();
      }
    }
    // A null or invalid owner falls back to the module's default owner, so callers may pass null.
    if (!Id.isValid(ownerId))
    {
      ownerId = getOwnerId();
    }
    SourceId sourceId = getGradeColumnSourceId(gradeItem);
    // The last flag compares the event type of a source id built just above as the due event, so
    // it is always true here.
    schedulable = new SchedulableItem(courseId, title, sourceId, ownerId, gradeItem.getCourseContentId(), startDate, dueDate, endDate,
                                      (sourceId.getEventType().equals(COLUMN_DUE_EVENT)));

    return schedulable;
  }

  /**
   * Adds the due notification of a grade column that is visible to students
   * and has a due date.
   *
   * @param gradeItem the grade column
   */
  private static void addGradeColumnNotification(GradableItem gradeItem)
  {
    if (gradeItem != null && gradeItem.getId() != null && gradeItem.getId().getIsSet())
    {
      // Only visible columns with a due date get a due notification; others return quietly, which
      // lets callers try to add without checking first.
      if (!gradeItem.isVisibleToStudents() || gradeItem.getDueDate() == null)
      {
        return;
      }
      try
      {
        SchedulableItem schedulable = populateSchedulableItemForColumn(gradeItem, null);

        DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
        discoveryManager.addScheduledNotification(schedulable, DiscoverableItem.defaultInstructors,
                                                  DiscoverableItem.defaultLearners, RecipientDeletionPolicy.NONE);
      }
      catch (Exception e)
      {
        NautilusToolbox.logError("Error creating Grade Column notification for course id:  "
                + gradeItem.getCourseId().toExternalString() + ", and Grade Center Column: " + gradeItem.getTitle() + ", Exception: "
                + e.getMessage(), e);
        handleError(e, "nautilus.add.notification.generic.error");
      }
    }
  }

  /**
   * Gets the grading period based on the gradingPeriodId.
   *
   * @param gradingPeriodId identifies the grading period to load
   * @return the grading period
   */
  private static GradingPeriod getGradingPeriod(Id gradingPeriodId)
  {
    GradingPeriodDAO gradingPeriodDAO = new GradingPeriodDAO();

    GradingPeriod gradingPeriod = null;

    try
    {
      gradingPeriod = gradingPeriodDAO.loadById(gradingPeriodId);
    }
    catch (PersistenceException pe)
    {
      // A grading period that cannot be loaded is treated as absent, leaving the schedule without
      // start and end dates.
      gradingPeriod = null;
    }

    return gradingPeriod;
  }

  /**
   * Update Notifications linked to attempts for a Gradebook item.
   *
   * @param oldGradeItem older grade column object
   * @param newGradeItem new grade column object
   */
  private static void updateGradeColumnByTool(GradableItem oldGradeItem, GradableItem newGradeItem)
  {
    if (oldGradeItem != null && newGradeItem != null)
    {

      Calendar oldDueDate = oldGradeItem.getDueDate();
      Calendar newDueDate = newGradeItem.getDueDate();

      // A tool-backed column is only pushed to the discovery manager when its title or due date
      // changed; ObjectUtils.equals treats two null due dates as equal, so toggling visibility
      // alone sends nothing here.
      if (!StringUtil.isEqual(oldGradeItem.getTitle(), newGradeItem.getTitle()) || !ObjectUtils.equals(oldDueDate, newDueDate))
      {
        SimpleNotificationItem newItem = new SimpleNotificationItem();

        SimpleNotificationItem oldItem = new SimpleNotificationItem();

        try
        {
          // The outcome definition id reuses the external string of the grade column id, so both
          // ids share the same key and differ only in data type.
          Id outcomeDefId = Id.generateId(OutcomeDefinition.DATA_TYPE, newGradeItem.getId().toExternalString());

          oldItem.setDueDate(oldDueDate);
          oldItem.setTitle(oldGradeItem.getTitle());
          oldItem.setOutcomeDefinitionId(outcomeDefId);

          newItem.setDueDate(newDueDate);
          newItem.setTitle(newGradeItem.getTitle());
          newItem.setContentId(oldGradeItem.getCourseContentId());
          newItem.setOutcomeDefinitionId(outcomeDefId);
          newItem.setCourseId(newGradeItem.getCourseId());
          String gradebookType = getGradeBookType(oldGradeItem);
          newItem.setOutcomeDefinitionCategory(gradebookType);
          newItem.setOwnId(getOwnerId());

          // Start, end and group flags come from the linked course content rather than the column,
          // so a column whose content id does not load ends in the catch block below.
          Content content = ContentDbLoader.Default.getInstance().loadById(oldGradeItem.getCourseContentId());
          newItem.setStartDate(content.getStartDate());
          newItem.setEndDate(content.getEndDate());
          newItem.setIsGroupContent(content.getIsGroupContent());

          DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
          discoveryManager.updateNotificationBySourceTool(oldItem, newItem);

        }
        catch (Exception e)
        {
          NautilusToolbox.logError("Error Updating Grade Column attribute for course id:  "
                                       + oldGradeItem.getCourseId().toExternalString() + ", and Grade Center Column: "
                                       + oldGradeItem.getTitle() + ". Exception: " + e.getMessage(), e);
          handleError(e, "nautilus.update.notification.generic.error");
        }
      }
    }
  }

  /**
   * This will be called when grade column is removed.
   *
   * @param gradeItem the removed grade column
   */
  private static void deleteGradeColumnNotification(GradableItem gradeItem)
  {
    try
    {
      // columns that cannot create notifications have none to delete
      if (gradeItem != null && canCreateGradeChangeNotifications(gradeItem))
      {
        SourceId sourceId = getGradeColumnSourceId(gradeItem);
        deleteNotification(sourceId);
      }
    }
    catch (Exception e)
    {
      StringBuffer message = new StringBuffer();
      message.append("Error in deleting Grade Column notification for column : [");
      message.append("gradableItem: " + gradeItem);
      message.append("; courseId: " + gradeItem.getCourseId().toExternalString());
      message.append("]");
      NautilusToolbox.logError(message.toString(), e);
    }
  }

  /**
   * This will be called by deleteGradeColumnNotification and gradeRemoved.
   *
   * @param sourceId that is removed.
   */
  private static void deleteNotification(SourceId sourceId)
  {
    if (sourceId != null)
    {
      DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
      try
      {
        discoveryManager.removeItem(sourceId);
      }
      catch(Exception e)
      {
        StringBuffer message = new StringBuffer();
        message.append("Error in deleting Grade Column notification for column : [");
        message.append("sourceId: " + sourceId);
        message.append("]");
        NautilusToolbox.logError(message.toString(), e);
      }
    }
  }

  /**
   * Removes the user as recipient of the due notification of a manual column
   * that is visible to students and has a due date.
   *
   * @param gradableItem the grade column
   * @param userId the user to remove
   */
  private static void removeParentForManualColumns(GradableItem gradableItem, Id userId)
  {

    // Only manual columns, meaning those without course content, carry a due notification to prune
    // here.
    if ((gradableItem.getCourseContentId() == null || !gradableItem.getCourseContentId().getIsSet()))
    {
      if (gradableItem.isVisibleToStudents() && gradableItem.getDueDate() != null)
      {
        SourceId sourceId = getGradeColumnSourceId(gradableItem);
        DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
        discoveryManager.removeRecipientsBySourceIdAndUserId(sourceId, userId);
      }
    }
  }

  /**
   * This will get NotificationActors object based on whether the attempt is a
   * group attempt or not
   *
   * @param attempt the attempt
   * @param courseUser the student
   * @return the actors
   */
  private static NotificationActors getActors(AttemptDetail attempt, CourseMembership courseUser)
  {
    NotificationActors actors = null;
    // A set group attempt id makes the student a group recipient, so group notifications stay tied
    // to the group.
    if (attempt.getGroupAttemptId() != null && attempt.getGroupAttemptId().getIsSet())
    {
      GroupAttempt groupAttempt = attempt.getGroupAttempt();
      GroupAssignment groupAssignment = groupAttempt.getGroupAssignment();
      Id groupId = groupAssignment.getGroupId();
      actors = NotificationActors.createGroupUser(courseUser.getUserId(), groupId);
    }
    else
    {
      actors = NotificationActors.createUser(courseUser.getUserId());
    }
    return actors;
  }

  /**
   * This will be called when the grades are hidden from student view. It
   * deletes the overridden recipients of the notification for the user.
   *
   * @param gradableItem
   * @param parentPk1
   * @param sourcePk1
   * @param eventType
   * @param courseUser
   * @param replacementPolicy
   * @throws PersistenceException
   */
  private static void handleReplaceRecipients(GradableItem gradableItem, Id parentPk1, Id sourcePk1, String eventType,
                                              CourseMembership courseUser, RecipientDeletionPolicy replacementPolicy)
      throws PersistenceException
  {
    SourceId sourceId = new SourceId(parentPk1, sourcePk1, NAUTILUS_SOURCE_TYPE, eventType);

    Set<Id> receiverUserIds = new HashSet<Id>();
    receiverUserIds.add(courseUser.getUserId());

    // All users holding instructor roles in the course count as senders, so overrides set by any
    // of them are removed for this student.
    Set<Id> senderUserIds = CourseEnrollmentManagerFactory.getInstance().loadUserIdsByCourseIdAndRolesList(gradableItem.getCourseId(), DiscoverableItem.defaultInstructors.getCourseRoles());

    DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
    discoveryManager.deleteOverridenRecipients(sourceId, senderUserIds, receiverUserIds, replacementPolicy);
  }

  /**
   * This is a common method to update the notification for both manual and
   * attempt type column. This handles the creation and adding of notification
   * to Nautilus after getting the required parameters.
   *
   * @param gradableItem
   * @param parentPk1
   * @param sourcePk1
   * @param eventType
   * @param receivers
   * @param replacementPolicy
   * @param ownerId
   */
  private static void handleGradeChanged(GradableItem gradableItem, Id parentPk1, Id sourcePk1, String eventType,
                                         NotificationActors receivers, RecipientDeletionPolicy replacementPolicy, Id ownerId)
  {
    // Any missing or unset id, an empty event type or a hidden column throws, which the calling
    // event handlers catch and log.
    if (gradableItem != null && gradableItem.isVisibleToStudents() && parentPk1 != null && parentPk1.getIsSet()
        && sourcePk1 != null && sourcePk1.getIsSet() && StringUtil.notEmpty(eventType) && replacementPolicy != null)
    {

      Id courseId = gradableItem.getCourseId();
      String title = gradableItem.getTitle();

      // Only null triggers the default owner here, unlike populateSchedulableItemForColumn, which
      // also replaces invalid ids.
      if (ownerId == null)
      {
        ownerId = getOwnerId();
      }
      SourceId sourceId = new SourceId(parentPk1, sourcePk1, NAUTILUS_SOURCE_TYPE, eventType);
      AvailableItem item = new AvailableItem(sourceId);
      item.setCourseId(courseId);
      item.setTitle(title);
      item.setOriginatorUserId(ownerId);
      item.setContentId(gradableItem.getCourseContentId());
      // A null receiver set means all default learners receive the notification.
      if (receivers == null)
      {
        receivers = DiscoverableItem.defaultLearners;
      }
      DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
      discoveryManager.addOrResetRecipientStatus(item, DiscoverableItem.defaultInstructors, receivers, replacementPolicy);
    }
    else
    {
      throw new IllegalArgumentException("Invalid paremeters passed in to handleGradeChanged in NautilusGradeColumnModule.");
    }
  }

  /**
   * Returns the source type of the module providing the scores of a grade
   * column.
   *
   * @param item Grade Column item for which Source Type has to be found.
   * @return Source Type of item.
   */
  private static String getSourceTypeOfExternalParent(GradableItem item)
  {
    String sourceTypeOfParent = null;
    // Columns without a score provider have no external parent, and any lookup failure is logged
    // as a warning and yields null.
    if (item != null && StringUtil.notEmpty(item.getScoreProviderHandle()))
    {
      try
      {
        DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
        String gradebookType = getGradeBookType(item);
        sourceTypeOfParent = discoveryManager.getSourceTypeByOutcomeDefinitionCategory(gradebookType);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().log("Error getting Source Type for course id:  " + item.getCourseId().toExternalString()
                + ", and Grade Center Column: " + item.getTitle() + ". Exception: " + e.getMessage(), LogService.Verbosity.WARNING);
      }
    }
    return sourceTypeOfParent;
  }

  /**
   * This method will find the type of the gradeable item.
   *
   * @param item the grade column
   * @return gradeBookTypeName is the name of the GradeBookType
   * @throws PersistenceException
   */
  private static String getGradeBookType(GradableItem item) throws PersistenceException
  {
    GradebookType gradeBookType = GradebookTypeDAO.get().loadById(item.getCategoryId());
    String gradebookTypeName = gradeBookType.getTitle();
    return gradebookTypeName;
  }

  /**
   * Builds the relative URL of the student's My Grades page for a course.
   *
   * @param courseId to build the url
   * @return a valid URL
   */
  private static String getMyGradesUrl(Id courseId)
  {
    // Relative link to the student's grades page; courseId must not be null or this throws.
    final String myGradesLink = "/webapps/gradebook/do/student/viewGrades?course_id=" + courseId.toExternalString() + "&callback=course";
    return myGradesLink;
  }

  /**
   * This handles the notifications for individual grades that are cleared.
   * This method is called from attemptCleared and groupAttemptCleared.
   *
   * @param gradableItem the grade column
   * @param attemptId the cleared attempt
   * @param receivers the recipients of the notifications
   * @param courseMember the student
   * @param hasAttemptsRemaining whether other attempts remain
   */
  private static void processClearAttempt(GradableItem gradableItem, Id attemptId, NotificationActors receivers,
                                          CourseMembership courseMember, boolean hasAttemptsRemaining) throws PersistenceException
  {
    if(gradableItem != null && attemptId != null && attemptId.getIsSet())
    {
      DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
      String sourceTypeOfParent = getSourceTypeOfExternalParent(gradableItem);
      boolean hasContent = gradableItem.getCourseContentId() != null && gradableItem.getCourseContentId().getIsSet();
      // For content-linked columns, notifications under the attempt in this module and in the
      // providing tool are removed before the cleared notice is added.
      if(hasContent)
      {
        discoveryManager.removeByParentAndSourceType(attemptId, NAUTILUS_SOURCE_TYPE);
        discoveryManager.removeBySourcePk1AndSourceType(attemptId, sourceTypeOfParent);
      }
      if(gradableItem.isVisibleToStudents())
      {
        // The student is passed as originator here, while other grade notifications use the
        // default owner.
        handleGradeChanged(gradableItem, attemptId, gradableItem.getId(), GRADE_CLEARED_EVENT, receivers, RecipientDeletionPolicy.NONE,
                           courseMember == null ? null : courseMember.getUserId());
      }
      // Only when no attempts remain is the tool's new-item notification resent, so the student is
      // told the work is open again.
      if(!hasAttemptsRemaining)
      {
        if(hasContent)
        {
          SimpleNotificationItem notificationItem = populateSimpleNotificationItem(gradableItem);
          notificationItem.setOwnId(getOwnerId());
          discoveryManager.resendNewNotification(notificationItem, null, receivers, sourceTypeOfParent);
        }
      }
    }
  }

  /**
   * This populates the SimpleNotificationItem for non persisted item.
   *
   * @param gradableItem from which the properties should be set
   * @return SimpleNotificationItem with properties from gradable item.
   */
  private static SimpleNotificationItem populateSimpleNotificationItem(GradableItem gradableItem) throws PersistenceException
  {
    SimpleNotificationItem notificationItem = null;
    // Only content-linked columns can be described this way, since the dates come from the content
    // record.
    if (gradableItem == null || gradableItem.getCourseContentId() == null || !gradableItem.getCourseContentId().getIsSet())
    {
      throw new IllegalArgumentException("Invalid GradableItem passed in to populateSimpleNotificationItem");
    }
    Id contentId = gradableItem.getCourseContentId();
    Id outcomeDefId = Id.generateId(OutcomeDefinition.DATA_TYPE, gradableItem.getId().toExternalString());
    notificationItem = new SimpleNotificationItem();
    notificationItem.setTitle(gradableItem.getTitle());
    notificationItem.setOutcomeDefinitionId(outcomeDefId);
    notificationItem.setContentId(contentId);
    notificationItem.setCourseId(gradableItem.getCourseId());
    notificationItem.setDueDate(gradableItem.getDueDate());

    Content content = ContentDbLoader.Default.getInstance().loadById(gradableItem.getCourseContentId());
    notificationItem.setStartDate(content.getStartDate());
    notificationItem.setEndDate(content.getEndDate());
    notificationItem.setIsGroupContent(content.getIsGroupContent());

    return notificationItem;
  }

  /**
   * This handles the notifications for attempt grades that are cleared.
   *
   * @param gradableItem
   * @param attemptDetailId
   * @param gradeDetailId
   * @param groupAttemptId
   * @param senders to send the notification
   * @param courseMembership to send the notification
   */
  private static void processClearAttemptGrade(GradableItem gradableItem, Id attemptDetailId, Id gradeDetailId, Id groupAttemptId,
                                               NotificationActors senders, CourseMembership courseMembership) throws PersistenceException
  {
    // Unlike processClearAttempt, bad arguments throw instead of being ignored.
    if (gradableItem == null || attemptDetailId == null || !attemptDetailId.getIsSet())
    {
      throw new IllegalArgumentException("Invalid parameters passed into handleClearAttempt in Gradebook module");
    }

    DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
    boolean hasContent = gradableItem.getCourseContentId() != null && gradableItem.getCourseContentId().getIsSet();
    if(hasContent)
    {
      discoveryManager.removeByParentAndSourceType(attemptDetailId, NAUTILUS_SOURCE_TYPE);
    }

    if (gradableItem.isVisibleToStudents())
    {

      AttemptDetail attempt = AttemptDAO.get().loadById(attemptDetailId);
      NotificationActors receivers = getActors(attempt, courseMembership);

      handleGradeChanged(gradableItem, attemptDetailId, gradeDetailId, GRADE_CLEARED_EVENT, receivers,
                         RecipientDeletionPolicy.REPLACE_RELATED, null);
    }

    if(hasContent)
    {
      SimpleNotificationItem notificationItem = populateSimpleNotificationItem(gradableItem);

      notificationItem.setAttemptId(attemptDetailId);
      notificationItem.setGroupAttemptId(groupAttemptId);
      notificationItem.setCourseMembershipId(courseMembership.getId());
      // The resent notification is owned by the student whose grade was cleared, with the original
      // senders and no explicit receivers.
      notificationItem.setOwnId(courseMembership.getUserId());

      String sourceTypeOfParent = getSourceTypeOfExternalParent(gradableItem);

      discoveryManager.resendNewNotification(notificationItem, senders, null, sourceTypeOfParent);
    }
  }

  /**
   * This will remove the notification based on the sourceId and ownerId.
   *
   * @param sourcePk1 (columnId partofSourceId)
   * @param ownerId
   */
  private static void removeBySourceIdAndOwner(Id sourcePk1, Id ownerId)
  {
    if (sourcePk1 != null && sourcePk1.getIsSet() && ownerId != null && ownerId.getIsSet())
    {
      DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
      discoveryManager.removeBySourcePk1AndSourceTypeAndOwnerId(sourcePk1, NAUTILUS_SOURCE_TYPE, ownerId);
    }
  }

  /**
   * Not synchronized; the list is filled before it is published, so a concurrent first call to
   * getEvents never sees it empty.
   */
  private static void initEvents()
  {
    ArrayList<NautilusEvent> events = new ArrayList<NautilusEvent>();
    // Message keys follow "event." plus the event type, for example "event.DUE".
    events.add(new NautilusEvent(COLUMN_DUE_EVENT, "event." + COLUMN_DUE_EVENT, null, null, null, null));
    events.add(new NautilusEvent(COLUMN_OVERDUE_EVENT, "event." + COLUMN_OVERDUE_EVENT, null, null, null, null));
    // Only grade events carry the view-my-grade action; due and overdue events have no action.
    events.add(new NautilusEvent(GRADE_CLEARED_EVENT, "event." + GRADE_CLEARED_EVENT, VIEW_MYGRADE_ACTION, null,
                                 new NautilusAction[] {VIEW_MYGRADE_ACTION}, null));
    events.add(new NautilusEvent(MANUAL_GRADE_UPDATED_EVENT, "event." + MANUAL_GRADE_UPDATED_EVENT, VIEW_MYGRADE_ACTION,
                                 null, new NautilusAction[] {VIEW_MYGRADE_ACTION}, null));
    events.add(new NautilusEvent(ATTEMPT_GRADE_UPDATED_EVENT, "event." + ATTEMPT_GRADE_UPDATED_EVENT, VIEW_MYGRADE_ACTION,
                                 null, new NautilusAction[] {VIEW_MYGRADE_ACTION}, null));
    _events = events;
  }

}
