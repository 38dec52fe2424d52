package blackboard.platform.nautilus;

import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.gradebook2.AttemptDetail;
import blackboard.platform.gradebook2.AttemptNavHelper;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeDetailDAO;
import blackboard.platform.gradebook2.impl.LimitedGraderUtil;
import blackboard.platform.gradebook2.impl.NautilusGradeColumnModule;
import blackboard.platform.nautilus.internal.NautilusEvent;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.DiscoveryManager;
import blackboard.platform.nautilus.service.DiscoveryManagerFactory;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * This is a base module for Interactive Tool module. The module generates the notifications based on LTI outcome reporting definitions and outcomes.
 *
 */
public abstract class BaseInteractiveToolDiscoverableModule extends BaseDiscoverableModule {

	/**
	 * Get the sub type that defines whether an Interactive Tool grade needs approval an attempt or not.
	 * 
	 * @return The sub type.
	 */
	public abstract String getAttemptEvent();

	/**
	 * Get the sub type that defines whether an Interactive Tool grade needs approval an group attempt or not.
	 * 
	 * @return The sub type.
	 */
	public abstract String getGroupAttemptEvent();

	/**
	 * Gets the tool category for the category of the Notification Item for the tool.
	 * 
	 * @return The category name (for matching with isOutcomeDefinitionCategory).
	 */
	public abstract String getOutcomeDefinitionCategory();

	/**
	 * Gets the sourceType for the notification item.
	 * 
	 * @return The sourceType name.
	 */
	public abstract String getSourceType();

	/**
	 * Get the Interactive Tool returned URL.
	 * 
	 * @param sourcePk1ExternalString
	 *            The soruce id of the notification.
	 * @param courseId
	 *            The course id.
	 * @param summaryPage
	 *            Whether the summary page URL is wanted.
	 * @return The Interactive Tool URL.
	 * 
	 * @throws PersistenceException
	 *             If there have any peristence related errors.
	 */
	public abstract String getToolReturnUrl(String sourcePk1ExternalString, Id courseId, boolean summaryPage)
			throws PersistenceException;

	/**
	 * Indicates whether the given categoryName is supported by the tool or not.
	 * 
	 * @param categoryName
	 *            The string category name.
	 */
	@Override
	public boolean isOutcomeDefinitionCategory(String categoryName) {
		return StringUtil.isEqual(categoryName, getOutcomeDefinitionCategory());
	}

	/**
	 * Gives the return URL for the source of the notification This is the page that the user will be taken to when the notification is clicked.
	 * 
	 * @param sourceId
	 *            The sourceId of the notification sourceType if SourceId.TYPE_....
	 * @param courseId
	 *            The course Id of the notification.
	 * @param userId
	 *            The owner user Id of the notification.
	 * @return The return URL.
	 * @throws NotificationException
	 *             Thrown if there have any errors.
	 */
	@Override
	public String getSourceUrl(SourceId sourceId, Id courseId, Id userId) throws NotificationException {
		String event = sourceId.getEventType();
		String attemptEvent = getAttemptEvent();
		String groupAttemptEvent = getGroupAttemptEvent();

		try {
			// Attempt and group attempt events open the grading page; any other event opens the
			// tool's summary page.
			if (NautilusToolbox.equalsAny(event, attemptEvent, groupAttemptEvent)) {
				// The attempt id is rebuilt from the stored source id string, typed as an Attempt.
				Id attemptId = Id.generateId(Attempt.DATA_TYPE, sourceId.getSourceIdString());

				// If it's submitted a file to the attempt.
				if (StringUtil.isEqual(event, attemptEvent)) {
					return getAttemptReturnUrl(courseId, attemptId);
				} // If it's submitted a file to the group attempt.
				else {
					// The group grading URL needs the loaded attempt as well as its group attempt
					// id.
					AttemptDetail attempt = AttemptDAO.get().loadById(attemptId);
					return getGroupAttemptReturnUrl(courseId, attempt, attempt.getGroupAttemptId());
				}
			} else {
				return getToolReturnUrl(sourceId.getSourcePk1ExternalString(), courseId, true);
			}
		} catch (Exception e) {
			NautilusToolbox.logError("Error getting source url for assignment notification: " + sourceId, e);
			throw new NotificationException("Error getting source url for assignment notification: " + sourceId, e);
		}
	}

	/**
	 * Builds the recipients of an attempt or group attempt notification of this tool.
	 * 
	 * @param notification
	 *            The notification item.
	 * @return The notification with its recipients, or null if none apply.
	 */
	@Override
	public NotificationItemComposite getRecipients(NotificationItem notification) {
		// Stays null for a null notification, another source type, an unknown event, a missing
		// attempt or a caught exception.
		NotificationItemComposite result = null;

		try {
			if (notification != null) {
				String event = notification.getEventType();

				if (notification.getSourceType().equals(getSourceType())) {
					// Single attempt: the owner and the default instructors.
					if (StringUtil.isEqual(event, getAttemptEvent())) {
						// Single attempts use REPLACE_RELATED; group attempts below use NONE.
						result = new NotificationItemComposite(notification,
								NotificationActors.createUser(notification.getOwnerUserId(), null),
								DiscoverableItem.defaultInstructors,
								DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED);
					} // Group attempt: the group member and the default instructors.
					else if (StringUtil.isEqual(event, getGroupAttemptEvent())) {
						AttemptDetail attempt = AttemptDAO.get().loadById(
								Id.generateId(AttemptDetail.DATA_TYPE, notification.getSourcePk1ExternalString()));

						if (attempt != null) {
							GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
							GradableItem gradableItem = GradableItemDAO.get()
									.loadById(gradeDetail.getGradableItemId());
							// The group comes from the gradable item's link id within its course.
							Id groupId = getGroupId(gradableItem.getLinkId(), gradableItem.getCourseId());
							CourseMembership courseUser = CourseMembershipDbLoader.Default.getInstance()
									.loadById(gradeDetail.getCourseUserId());
							Id userId = courseUser.getUserId();

							result = new NotificationItemComposite(notification,
									NotificationActors.createGroupUser(userId, groupId, null),
									DiscoverableItem.defaultInstructors,
									DiscoverableItem.RecipientDeletionPolicy.NONE);
						} else {
							NautilusToolbox.logDebug(
									"Failed to get recipients for interactive tool grade attempt notification id:  "
											+ notification.getId().toExternalString()
											+ " due to invalid attempt id.");
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are only logged here; the caller gets null, never an exception.
			NautilusToolbox.logError(
					"Error get recipients for notification id:  " + notification.getId().toExternalString(), e);
		}

		return result;
	}

	protected abstract ArrayList<NautilusEvent> loadEvents();

	public abstract Id getGroupId(String linkId, Id courseId);

	/**
	 * This method initializes the notification item for an attempt.
	 * 
	 * @param outcomeDefinition
	 * @param attempt
	 * @param courseMembership
	 */
	public void handleItemNeedsGrading(OutcomeDefinition outcomeDefinition, AttemptDetail attempt,
			CourseMembership courseMembership) {
		try {
			// Only these two are checked; a null courseMembership fails further on and is handled
			// by the catch block.
			if (outcomeDefinition == null || attempt == null)
				return;

			// No notification is created while the parent tool is unavailable in the course.
			if (checkToolAvailablity(getParentTool(), outcomeDefinition.getCourseId())) {
				Id courseId = outcomeDefinition.getCourseId();
				String title = outcomeDefinition.getTitle();
				Id ownerId = courseMembership.getUserId();
				Id parentId = outcomeDefinition.getId();

				// Keyed by outcome definition and attempt; deleteAttemptNotification removes by
				// the same pair, using getParentId, so the parent here must stay the outcome
				// definition id.
				SourceId sourceId = new SourceId(parentId, attempt.getId(), getSourceType(), getAttemptEvent());
				AvailableItem availableItem = new AvailableItem(sourceId);
				availableItem.setTitle(title);
				availableItem.setOriginatorUserId(ownerId);
				availableItem.setCourseId(courseId);

				// Adds Notification for grader
				DiscoveryManagerFactory.getInstance()
						.addAvailableNotification(availableItem,
								NotificationActors.createUser(ownerId, NotificationItemRecipient.Status.NEUTER),
								NotificationActors.createUsers(LimitedGraderUtil.getGraders(
										courseMembership.getCourseId(), courseMembership.getId())),
								DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED);

				// Removes the Grade cleared notification.
				NautilusGradeColumnModule.removeGradeClearedNotification(outcomeDefinition.getId(), ownerId);
			}
		} catch (Exception e) {
			NautilusToolbox.logError(
					"Error in generating attempt submitted notification for Interactive Tool with course id:  "
							+ outcomeDefinition.getCourseId().toExternalString() + ", and Interactive Tool: "
							+ outcomeDefinition.getTitle(),
					e);
			handleError(e, "nautilus.add.notification.generic.error");
		}
	}

	/**
	 * This method initializes the notification item for a group attempt.
	 * 
	 * @param outcomeDef
	 * @param attempt
	 * @param courseMembership
	 */
	public void handleGroupItemNeedsGrading(OutcomeDefinition outcomeDef, AttemptDetail attempt,
			CourseMembership courseMembership) {
		try {
			// Unlike the single attempt case, attempt is not null-checked here.
			if (outcomeDef == null || courseMembership == null)
				return;

			Id courseId = outcomeDef.getCourseId();

			if (checkToolAvailablity(getParentTool(), courseId)) {
				// Lists needs grading - GROUP files
				Id ownerId = courseMembership.getUserId();
				Id parentId = outcomeDef.getId();
				Id groupAttemptId = attempt.getGroupAttemptId();

				// With no valid group attempt, nothing is created and no error is raised.
				if (!Id.isValid(groupAttemptId)) {
					NautilusToolbox.logInfo(
							"Error occurred in handling needs grading notification for group activity with attempt id: ["
									+ attempt.getId().toExternalString()
									+ "], because the associated group attempt does not exist.");
					return;
				}

				Id groupId = getGroupId(outcomeDef.getLinkId(), courseId);
				DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();

				// Get all attempts created by users of this group in the case that the group Interactive Tool.
				Collection<AttemptDetail> attempts = AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttemptId);

				// For Notifications.
				boolean firstAttempt = true;

				for (AttemptDetail attemptDetail : attempts) {
					GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attemptDetail.getGradeId());
					CourseMembership courseMember = CourseMembershipDbLoader.Default.getInstance()
							.loadById(gradeDetail.getCourseUserId());
					Id userId = courseMember.getUserId();

					SourceId sourceId = new SourceId(parentId, attemptDetail.getId(), getSourceType(),
							getGroupAttemptEvent());
					AvailableItem availableItem = new AvailableItem(sourceId);
					availableItem.setTitle(outcomeDef.getTitle());
					// The originator is always the submitting member, while each notification goes
					// to that attempt's own user.
					availableItem.setOriginatorUserId(ownerId);
					availableItem.setCourseId(courseId);

					// Gets all graders of this group
					Set<Id> graders = LimitedGraderUtil.getGroupGraders(courseId, groupId);

					// Adds Notification for grader
					discoveryManager.addAvailableNotification(availableItem,
							NotificationActors.createGroupUser(userId, groupId, null),
							NotificationActors.createGroupUsers(new ArrayList<Id>(graders), groupId,
									(firstAttempt) ? null : NotificationItemRecipient.Status.NEUTER),
							DiscoverableItem.RecipientDeletionPolicy.REPLACE_RELATED);

					// Removes the Grade cleared notification.
					NautilusGradeColumnModule.removeGradeClearedNotification(outcomeDef.getId(), userId);

					// Set after the add so only the first notification differs.
					firstAttempt = false;
				}
			}
		} catch (Exception e) {
			NautilusToolbox.logError(
					"Error in generating group attempt submitted notification for Interactive Tool with course id:  "
							+ outcomeDef.getCourseId().toExternalString() + ", and group Interactive Tool: "
							+ outcomeDef.getTitle(),
					e);
			handleError(e, "nautilus.add.notification.generic.error");
		}
	}

	public static String getAttemptReturnUrl(Id courseId, Id attemptId) {
		return AttemptNavHelper.getAttemptGradingUrl(courseId, attemptId);
	}

	public static String getGroupAttemptReturnUrl(Id courseId, AttemptDetail attempt, Id groupAttemptId) {
		return AttemptNavHelper.getGroupAttemptGradingUrl(courseId, attempt, groupAttemptId);
	}

	/**
	 * This method deletes the notification based on the types. if deleteAllInGroup is false, the method will only delete the selected attempt notification. if deleteAllInGroup is true, the
	 * method will delete all attempts notifications' in the same group.
	 * 
	 * @param attempt
	 * @param deleteAllInGroup
	 */
	public static void deleteAttemptNotification(AttemptDetail attempt, boolean deleteAllInGroup) {
		try {
			Id outcomeDefinitionId = getParentId(attempt);
			Id groupAttemptId = attempt.getGroupAttemptId();

			// For the group attempt, deletes all attempt notifications under the same group attempt.
			if (deleteAllInGroup && Id.isValid(groupAttemptId)) {
				Collection<AttemptDetail> attempts = AttemptDAO.get().loadAttemptsByGroupAttempt(groupAttemptId);

				for (AttemptDetail attemptDetail : attempts) {
					deleteNotification(outcomeDefinitionId, attemptDetail.getId());
				}
			} // Single attempt or group attempt in single user mode.
			else {
				deleteNotification(outcomeDefinitionId, attempt.getId());
			}
		} catch (Exception e) {
			NautilusToolbox
					.logError(
							"Error in deleting attempt submitted notification for Interactive Tool with id: ["
									+ attempt.getId().toExternalString() + "], and deleteAllInGroup: ["
									+ deleteAllInGroup + "].",
							e);
			// Errors are logged and passed to handleError, never thrown to the caller.
			handleError(e, "nautilus.update.notification.generic.error");
		}
	}

	/**
	 * Builds the same key as the handle methods, but derives the parent from the attempt's
	 * gradable item.
	 */
	protected SourceId getSourceId(AttemptDetail attempt, boolean isGroupAttempt) throws PersistenceException {
		String eventType = isGroupAttempt ? getGroupAttemptEvent() : getAttemptEvent();
		Id sourcePk1 = attempt.getId();
		Id parentPk1 = getParentId(attempt);
		return new SourceId(parentPk1, sourcePk1, getSourceType(), eventType);
	}

	private static void deleteNotification(Id outcomeDefinitionId, Id attemptId) {
		DiscoveryManager discoveryManager = DiscoveryManagerFactory.getInstance();
		discoveryManager.removeByParentPk1AndSourcePk1(outcomeDefinitionId, attemptId);
	}

	private static Id getParentId(AttemptDetail attempt) throws PersistenceException {
		Id parentId = null;
		GradeDetail gradeDetail = GradeDetailDAO.get().loadById(attempt.getGradeId());
		GradableItem gradableItem = GradableItemDAO.get().loadById(gradeDetail.getGradableItemId());
		// The gradable item's id is retyped as an OutcomeDefinition id, so it matches the parent
		// stored when the notification was added.
		parentId = Id.generateId(OutcomeDefinition.DATA_TYPE, gradableItem.getId().toExternalString());
		return parentId;
	}

	/****************************************************************
	 * Implemented methods that we did not expect to be used.
	 *****************************************************************/

	@Override
	public void updateNotification(SimpleNotificationItem oldItem, SimpleNotificationItem newItem) {
		// Does nothing.
	}

	/**
	 * Deliberately empty; resends from this module have no effect.
	 */
	@Override
	public void resendNewNotification(SimpleNotificationItem notification, NotificationActors senders,
			NotificationActors receivers) {
		// Does nothing.
	}

	@Override
	public List<NotificationRegistrationInfo> generateStartupNotifications(Id courseId, StartupType startupType,
			Set<String> excludeIds) {
		// Returns null, not an empty list; callers must handle null.
		return null;
	}
}
