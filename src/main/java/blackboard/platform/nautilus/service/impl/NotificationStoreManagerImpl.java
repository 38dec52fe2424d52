package blackboard.platform.nautilus.service.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.CourseMembership.Role;
import blackboard.db.Transaction;
import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.ls.ews.service.NotificationManager;
import blackboard.ls.ews.service.NotificationManagerFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.PkId;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.platform.email.EMailDistributorImpl;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoveryException;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.ExtendedNotificationItem;
import blackboard.platform.nautilus.internal.NautilusEventType;
import blackboard.platform.nautilus.internal.NautilusMethodSettingComposite;
import blackboard.platform.nautilus.internal.NotificationBatch;
import blackboard.platform.nautilus.internal.NotificationDigestBatch;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.EmailSettingValue;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.GeneralSettingLevel;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemGroup;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.internal.NotificationItemRecipient.Status;
import blackboard.platform.nautilus.internal.NotificationItemRecipient.Type;
import blackboard.platform.nautilus.internal.NotificationItemRole;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;
import blackboard.platform.nautilus.internal.NotificationMethodSetting.ContextType;
import blackboard.platform.nautilus.internal.NotificationMethodSetting.MethodType;
import blackboard.platform.nautilus.internal.NotificationMethodSetting.SettingLevel;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.NotificationGroupUser;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class NotificationStoreManagerImpl extends BaseManager implements InternalNotificationStoreManager
{
	private NotificationItemDAO _itemDAO;
	private NotificationItemRecipientDAO _recipientDAO;
	private NotificationItemRoleDAO _roleDAO;
	private NotificationItemGroupDAO _groupDAO;

	public NotificationStoreManagerImpl()
	{
		// Create a set of DAO's
		_itemDAO = new NotificationItemDAO();
		_recipientDAO = new NotificationItemRecipientDAO();
		_roleDAO = new NotificationItemRoleDAO();
		_groupDAO = new NotificationItemGroupDAO();
	}
	/**
	 * @see blackboard.platform.nautilus.service.NotificationStoreManager#addNotification
	 */
	public void addNotification(NotificationItemComposite composite)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: addNotification.  Adding notification " + composite);
		NotificationItem notification = composite.getNotificationItem();
		try
		{
			/*
			 * Adds a notification item to the database and its corresponding notification
			 * recipients
			 */
			checkForDates(notification);
			// set the isDataPending flag on notification item
			notification.setDataPending(composite.getAddActors());

			List<Content> contentPath;
			if (notification.getCourseContentId() != null)
			{
				contentPath = ContentDbLoader.Default.getInstance().loadContentPath(notification.getCourseContentId());
				// The path runs from the top of the tree to this content, so the second-to-last
				// entry is the direct parent. For a path [folder, subfolder, item] of size 3, the
				// entry at index 1 (the subfolder) becomes the parent. Top-level content with a
				// path of size 1 gets no parent id.
				if (contentPath.size() > 1)
				{
					notification.setParentContentId(contentPath.get(contentPath.size() - 2).getId());
				}
			}
				
			// store the general recipient and sender information in the new notification item
			_itemDAO.persist(notification);
			// add the role and group targets of the notification
			addNotificationTargets(composite, notification.getId());
		}
		catch (PersistenceException pe)
		{
			String message = getLocalizedString("nautilus.add.notification.database.error");
			throw new DiscoveryException(message, pe);
		}
		catch (PersistenceRuntimeException pre)
		{
			String message = getLocalizedString("nautilus.add.notification.database.error");
			throw new DiscoveryException(message, pre);
		}
	}

	public void deleteOverridenRecipients (
			Id notificationId,
			DiscoverableItem.RecipientDeletionPolicy deletionPolicy)
	throws PersistenceRuntimeException, PersistenceException
	{
		_recipientDAO.deleteOverridenRecipients(notificationId, deletionPolicy);
	}
   
	public void addNotificationRecipients(Id notificationId, Set<Id> userIds, NotificationItemRecipient.Status status, NotificationItemRecipient.Type type)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: addNotificationRecipients.  Adding notification recipients for notification: " + notificationId + " for users " + userIds + " with status " + status + " and type " + type);
		// One row is persisted per user, with no group id; an empty set writes nothing.
		for(Id userId : userIds)
		{
			NotificationItemRecipient recipient = new NotificationItemRecipient(notificationId, userId, status, type, null);
			_recipientDAO.persist(recipient);
		}
	}
    
	/**
	 * @see blackboard.platform.nautilus.service.NotificationStoreManager#changeNotificationStatus
	 */
	public void changeNotificationStatus(Id notificationId, Id forUser, NotificationItemRecipient.Status status)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: changeNotificationStatus.  Changing notification status for notification: " + notificationId + " for user " + forUser + " to status " + status);
		_recipientDAO.updateStatusByNotificationIdAndUserId(notificationId, forUser, status);
	}

	/**
	 * 
	 * @param notificationId A non-null notification Id
	 * @return Notification Item with given id, null if not found
	 */
	public NotificationItem getNotification(Id notificationId)
	{
		// Throws if notificationId is null; a missing item gives null, not an exception.
		NautilusToolbox.assertNotNull(notificationId, "notificationId");
		try 
		{
			return _itemDAO.loadById(notificationId);
		}
		catch (KeyNotFoundException e)
		{
			return null;
		}
	}
	
	/**
	 * 
	 * @param recipientId A notification recipient Id
	 * @return Notification Recipient Item with given id, null if not found
	 */
	public NotificationItemRecipient getNotificationRecipient(Id recipientId)
	{
		try 
		{
			return _recipientDAO.loadById(recipientId);
		}
		catch (KeyNotFoundException e)
		{
			return null;
		}
	}

	public List<NotificationItemRecipient> getNotificationRecipients(Id notificationId)
	{
		return _recipientDAO.loadByNotificationItem(notificationId, null);
	}
	
	public List<NotificationItemRecipient> getNotificationRecipients(Id notificationId, Type recipientType)
	{
		return _recipientDAO.loadByNotificationItem(notificationId, recipientType);
	}

	public List<NotificationItemRecipient> getNotificationRecipients(Id[] notificationIds, Type recipientType)
	{
		return _recipientDAO.loadByNotificationItems(notificationIds, recipientType);
	}

	/** Removes expired notifications and updates due date notifications. */
	public void performDueNotificationHousekeeping()
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: performTemporalHousekeeping.  Removing expired notifications, updating due date notifications");
		_itemDAO.performTemporalHousekeeping();
	}
	
	/** Removes the recipient records that were marked as deleted. */
	public void removeStaleNotificationRecipients()
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeStaleNotificationRecipients.  Removing deleted notification recipients");
		_recipientDAO.hardDeleteByStatus(Status.DELETED);
	}

    /**
     * @param notificationId notificationId of the notification to be removed
     */
    public void removeNotification(Id notificationId)
    {
        NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeNotification.  Removing notification " + notificationId);
        _itemDAO.deleteById(notificationId);
    }
    
	public List<NotificationItem> getAllNotifications()
	{
		return _itemDAO.loadAll();
	}

	
	/**
	 * Retrieve a notification batch.  If a {@link NotificationItem} is supplied
	 * all the corresponding recipents and senders are returned.  If such item is not supplied
	 * only notifications that are scheduled to be sent are returned
	 * 
	 * @param item
	 */
	public NotificationBatch getNotificationBatch(NotificationItem item)
	{
		// A given item returns all of its recipients and senders whatever their status; null
		// returns only those ready to send.
		if(item != null)
		{
			return _recipientDAO.loadNotificationsByNotificationItemId(item.getId());
		}
		else
		{
			return _recipientDAO.loadReadyNotifications();
		}
	}

	/** 
	 * @return notifications ready to send as a batch
	 */
	public NotificationDigestBatch getNotificationDigestBatch()
	{
		return _recipientDAO.loadReadyNotificationsForDigestEmail();
	}

	/** 
	 * @return blitz notifications for the given uuid as a batch
	 */
	public NotificationDigestBatch getNotificationDigestBatchForBlitz(String uuid)
	{
		return _recipientDAO.loadBlitzNotifications(uuid);
	}

	/**
	 * update the status of the given users for a given notification id
	 * 
	 * @param notificationId
	 */
	public void updateStatus(Id notificationId, Set<Id> userIdsSet, Status status)
		throws PersistenceRuntimeException, PersistenceException
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: updateStatus.  Updating status for notifications: " + notificationId + " to status " + status);		
		_recipientDAO.updateStatusByNotificationIdAndUserIds(notificationId, userIdsSet, status);
	}

	/**
	 * update the status of the given user for the given notification ids
	 * 
	 * @param notificationIds
	 */
	public void updateStatus(Set<Id> notificationIds, Id userId, Status status)
		throws PersistenceRuntimeException, PersistenceException
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: updateStatus.  Updating status for user: " + userId + " to status " + status);		
		_recipientDAO.updateStatusByNotificationIdsAndUserId(notificationIds, userId, status);
	}

	/**
	 * update this receiver summary for a given notification id
	 * 
	 * @param notificationId
	 */
	public void updateStatus(Id notificationId, Status status)
		throws PersistenceRuntimeException 
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: updateStatus.  Updating status for notifications: " + notificationId + " to status " + status);		
		_recipientDAO.updateStatusByNotificationId(notificationId, status);
	}

	public void updateStatus(Id notificationId, Status status, boolean dataPendingInd)
	{
		updateStatus(notificationId, status);
		updateDataPendingInd(notificationId, dataPendingInd);
	}

	public void resetRecipientStatuses(Id notificationId, Status oldStatus, boolean dataPendingInd)
	{
		updateStatus(notificationId, oldStatus);
		updateDataPendingInd(notificationId, dataPendingInd);
	}

	/**
	 * update this receiver summary for a given notification id
	 * 
	 * @see {@link NotificationItemRecipientDAO#updateStatusRemindedByNotificationId}
	 * 
	 * @param notificationId
	 */
	public void updateStatusReminded(Id notificationId, Status status)
	throws PersistenceRuntimeException 
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: updateStatusReminded.  Updating status for notifications: " + notificationId + " to status " + status);		
		_recipientDAO.updateStatusRemindedByNotificationId(notificationId, status);
	}

	/**
	 * Remove notification corresponding to notification event
	 * 
	 * @see blackboard.platform.nautilus.service.NotificationStoreManager#removeNotification
	 * 
	 * @param source
	 *            The source identifier for notification event action
	 */
	public void removeNotification(SourceId source, boolean allEventTypes)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeNotification.  Removing notification: " + source);
		_itemDAO.removeBySource(source, allEventTypes);
	}

	/**
	 * 
	 * @param uuid A non-null non-empty UUID string
	 * @throws PersistenceException 
	 */
	public void clearUUID(String uuid) throws PersistenceException
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: clearUUID.  Updating uuid to null for uuid: " + uuid);
		_recipientDAO.updateRecipientUUIDAsNull(uuid);
	}

	/**
	 * @return true if both the dashboard and the email methods are disabled at admin level
	 *         and cannot be changed by the user
	 */
	public boolean isAdminMethodDisabled(SourceId sourceId, Id courseId)
	{
		boolean dashboardDisabled;
		boolean emailDisabled;
		try
		{
			// If getCourse returns null for an unknown course, the getServiceLevelType call below
			// throws a NullPointerException, which the PersistenceException handler does not
			// catch.
			Course course = CourseManagerFactory.getInstance().getCourse(courseId);
	        // Community courses use the ORG settings context; all other courses use COURSE.
	        NotificationMethodSetting.ContextType context =
	        	(course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY) ? 
	        			ContextType.ORG : ContextType.COURSE;

	        List<NotificationMethodSetting> settings = NotificationSettingsHelper.
	        	loadMethodsSettings(context, NotificationMethodSetting.SettingLevel.ADMIN, null, null);
			
	        dashboardDisabled = false;
	        emailDisabled = false;
	        for (NotificationMethodSetting setting : settings)
	        {
	        	// A method counts as disabled only when the admin has turned it off and also
	        	// locked it against user changes. The result is true only if both dashboard and
	        	// email are disabled in that way; a method with no matching setting counts as
	        	// enabled.
	        	if (sourceId.getSourceType().equals(setting.getSourceType()) && 
	        		sourceId.getEventType().equals(setting.getEventType()))
	        	{
		        	switch (setting.getMethodType())
		        	{
			        	case DASHBOARD : 
			        		dashboardDisabled = !setting.getIsEnabled() && 
			        							!setting.getCanUserChange();
			        		break;
		
			        	case EMAIL :     
			        		emailDisabled = !setting.getIsEnabled() && 
			        						!setting.getCanUserChange();
			        		break;
		        	}
	        	}
	        }
		}
		catch (PersistenceException e)
		{
			String msg = "Error getting course [" + courseId + "] in determining method setting status";
			NautilusToolbox.logError(msg, e);
			throw new NotificationException(msg, e);
		}
        return dashboardDisabled && emailDisabled;
	}
	
	/**
	 * Remove all notifications belonging to certain parent content
	 * 
	 * @see blackboard.platform.nautilus.service.NotificationStoreManager#removeAllNotifications
	 * 
	 * @param forParentId
	 *            Internal ExternalId string of parent object
	 * 
	 * @param sourceType
	 *            Source type of notification items
	 */
	public void removeAllNotifications(String forParentId, String sourceType)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeAllNotifications.  Removing all notifications with parent id: " + forParentId);
		_itemDAO.removeByParentAndSourceType(forParentId, sourceType);
	}

	/**
	 * Hard Delete all recipients
	 * 
	 * @param sourceId
	 *            source identifier of the notification item
	 * 
	 * @param userIds
	 *            users needed to be hard deleted
	 */
	public void hardDeleteRecipients(SourceId sourceId, Set<Id> userIds)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeRecipients.  Removing recipients: " + userIds + " from notification: " + sourceId);
		// Find notification item
		NotificationItem item = getNotification(sourceId, false);
		
		// If no notification matches the source, the loop deletes nothing.
		for (Id userId : userIds)
		{
			if (item != null)
			{
				_recipientDAO.hardDeleteRecipient(item.getId(), userId );
			}
		}
	}
	
	@Transaction
	public void hardDeleteRecipientsByGroupAndMembership(Id groupId, Collection<Id> membershipIds)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: hardDeleteRecipientsByGroupAndMembership. Params: groupId: " +groupId);

    	// Both checks run inside the transaction, before anything is deleted; an empty membership
    	// collection is rejected.
    	NautilusToolbox.assertNotNull(groupId, "groupId");
    	NautilusToolbox.assertNotEmpty(membershipIds, "membershipIds");
    	
		_recipientDAO.hardDeleteByGroupAndMembership(groupId, membershipIds);
	}
	
	public void hardDeleteCourseRecipient(Id courseId, Id userId)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeCourseRecipient.  Removing recipients: " + userId + " from course: " + courseId);
		_recipientDAO.hardDeleteByCourseAndUser(courseId, userId);
	}

	/**
	 * Get the unique notification item corresponding to the notification event.
	 * 
	 * @see blackboard.platform.nautilus.service.NotificationStoreManager#getNotification
	 * 
	 * @param source
	 *            The source identifier for notification event.
	 * @param exact
	 *            whether the source identifier has to match exactly
	 * 
	 * @return Unique NotificationItem
	 */
	public NotificationItem getNotification(SourceId source, boolean exact)
	{
		// An inexact match may also accept related source ids; a missing item gives null rather
		// than an exception.
		NotificationItem item = null;
		
		try 
		{
			item = _itemDAO.loadBySourceId(source, exact);
		} 
		catch (KeyNotFoundException knfe)
		{
			item = null;
		}

		return item;
	}
	
	/**
	 * update notification
	 * @param item
	 */
	public void updateNotification(NotificationItem item)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: updateNotification.  Updating notification: " + item);
		checkForDates(item);
		_itemDAO.persist(item);
	}
	
	/**
	 * Method obtains all notifications available to a user.  This takes into consideration
	 * what course the user is currently in and group membership.
	 * 
	 * @param userId
	 * @param courseId
	 * @param groupId
	 * @return the available notifications
	 */
	public List<ExtendedNotificationItem> getNotificationsForUser(Id userId, Id courseId, Id groupId)
	{
		NautilusToolbox.assertNotNull(userId, "userId");
		
		// Without a group, notifications are loaded in the course context only; with a group, the
		// group-scoped query is used.
		if(groupId == null)
		{
			return _itemDAO.loadAvailableNotifications(userId,courseId);
		}
		else
		{
			return _itemDAO.loadAvailableNotificationsForGroup(userId, courseId, groupId);
		}
	}

	/**
	 * The available notifications of the user in the course that have one of the given events and,
	 * when a parent is given, that parent.
	 */
	public List<ExtendedNotificationItem> getNotificationsForUserAndEvents(Id userId, Id courseId, Id parentId,
		List<NautilusEventType> events)
	{
		String parentIdString = (parentId == null) ? null : BaseSourceId.getIdAndDataType(parentId);
		List<ExtendedNotificationItem> result = new ArrayList<ExtendedNotificationItem>();
		for (ExtendedNotificationItem item : getNotificationsForUser(userId, courseId, null))
		{
			if (parentIdString != null && !parentIdString.equals(item.getParentId()))
			{
				continue;
			}
			for (NautilusEventType event : events)
			{
				if (event.getSourceType().equals(item.getSourceType()) && event.getEventType().equals(item.getEventType()))
				{
					result.add(item);
					break;
				}
			}
		}
		return result;
	}
	
	
	/**
	 * Adds the receivers and senders of the composite as notification item recipients.
	 * @param composite
	 * @throws PersistenceException 
	 */
	public void addRecipientsAndSenders(NotificationItemComposite composite) throws PersistenceException
	{
		/*
		 * Add recipient related information to the notification item
		 * recipient
		 */
		Status initialStatus = Status.UNPROCESSED;
		String uuid = composite.getUUID();
		// An override event arrives with its status already set, and that status wins over
		// UNPROCESSED unless the start-date rule below forces NOTIFIED.
		if (composite.getStatus() != null)
			initialStatus = composite.getStatus();  // if override event (status will already be set)
		
		// Set the status to Notified (which will avoid sending email and dashboard notification to this recipient)
		// for override events whose start date is not after the current time.
		boolean startDateReached = composite.getNotificationItem().getStartDate().after(Calendar.getInstance());
		if (composite.getNotificationItem().getOverrideSettings() && !startDateReached) 
			initialStatus = Status.NOTIFIED;
		
		// looping in the receivers who will be actor of this entry
		if (composite.getReceivers() != null)
			addActors(composite.getReceivers(), initialStatus, composite.getNotificationItem(),
					  Type.RECEIVER, uuid);
			
		// Looping for senders of this entry
		if (composite.getSenders() != null)
			addActors(composite.getSenders(), initialStatus, composite.getNotificationItem(), 
					  Type.SENDER, uuid);
	}
    
    /**
     * Add Actors information to a NotificationItemRecipient
     * 
     * @param actors the receiver or sender (depending on type param) of the discoverable item
     * @param uuid UUID set on the created recipients
     * @throws PersistenceException 
     */
    private void addActors(NotificationActors actors, Status initialStatus, 
    		                        NotificationItem notification, Type type, String uuid) throws PersistenceException
    {
		if (actors.getStatus() != null)
			initialStatus = actors.getStatus();
		// Only the first non-empty kind of actor is used, in this order: users, then course roles,
		// then group users, then groups. Every kind except plain users needs a valid course id; if
		// none applies, nothing is stored and only a warning is logged.
		if (actors.hasUsers())
		{
			for(Id userId : actors.getUsers())
			{
				NotificationItemRecipient recipient = new NotificationItemRecipient(notification.getId(), userId, initialStatus, type, null);
				recipient.setUUID(uuid);
				_recipientDAO.persist(recipient);
			}
		}
		else if(actors.hasCourseRoles() && Id.isValid(notification.getCourseId()))
		{
			_recipientDAO.insertByCourseIdAndRoles(notification, actors.getCourseRoles(), initialStatus, type, uuid);
		}
		else if(actors.hasGroupUsers() && Id.isValid(notification.getCourseId()))
		{
			for(NotificationGroupUser groupUser : actors.getGroupUsers())
			{
				NotificationItemRecipient recipient = new NotificationItemRecipient(notification.getId(), groupUser.getUserId(), initialStatus, type, groupUser.getGroupId());
				recipient.setUUID(uuid);
				_recipientDAO.persist(recipient);
			}
		}
		else if(actors.hasGroups() && Id.isValid(notification.getCourseId()))
		{
			_recipientDAO.insertByCourseIdAndGroups(notification, actors.getGroups(), initialStatus, type, uuid);
		}
		else
		{
			logWarning("No " + type + " were added because either no user ids, " +
					"or no user roles or no group ids and course id were specified");
		}
    }

	/**
	 * A missing start date defaults to now, so later date checks such as the override rule always
	 * have a value to compare.
	 */
	private void checkForDates(NotificationItem notification)
	{
		if (notification.getStartDate() ==null)
		{
			notification.setStartDate(Calendar.getInstance());
		}
	}
	
	/**
	 * Used as helper method.  
	 * @param composite - used to get receivers and senders
	 * @param notificationItemId - the Id primary key of the notification item in the database
	 */
	private void addNotificationTargets(NotificationItemComposite composite, Id notificationItemId)
	{
		// Stores the targeting rules (roles and groups) rather than recipient rows. Sender groups
		// are never stored, and role rows are what addRecipient later matches against for new
		// enrollments.
		if (composite.getReceivers()!= null)
		{
			addRoles(composite.getReceivers(), notificationItemId, Type.RECEIVER);
			if(composite.getReceivers().hasGroups())
				addGroups(composite.getReceivers(), notificationItemId);
		}
		if (composite.getSenders()!= null)
			addRoles(composite.getSenders(), notificationItemId, Type.SENDER);
	}
    
	
    private void addRoles(NotificationActors actors, Id notificationItemId, Type type)
    {
        if (actors.hasCourseRoles())
            _roleDAO.insertByNotificationItemIdAndRoles(notificationItemId, actors.getCourseRoles(), type);
    }
    
    private void addGroups(NotificationActors actors, Id notificationItemId)
    {
    	for(Id groupId : actors.getGroups())
			_groupDAO.persist(new NotificationItemGroup(groupId, notificationItemId));
	}
    
	/**
	 * update the data_pending_ind column for the given notification item;
	 * failures are only logged
	 *
	 * @param eudItemId
	 * @param isDataPending  true if will wait till data is added to send
	 */
	public void updateDataPendingInd(Id eudItemId, boolean isDataPending)
	{
		try 
		{
			_itemDAO.updateDataPendingIndByNotificationId(eudItemId, isDataPending);
		} 
		catch (Exception e)
		{
			// just log the error
			logWarning("Failed to update data-pending status" +
					  " for notification item with id: " + eudItemId.toExternalString(), e);
		}
	}

	
	public List<NotificationItem> getNotificationByExpiredDataPendingInd()
	{
		List<NotificationItem> results = null;
		try 
		{
			results = _itemDAO.loadItemsWithExpiredPendingData();
		} 
		catch (Exception e)
		{
			// Any failure is swallowed and reported as null, so callers must tell null apart from
			// an empty list.
			results = null;
		}
		
		return results;
	}	

	public void addRecipientsForNewEnrollment(CourseMembership enrollment)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: addRecipientsForNewEnrollment.  New enrollment, user: " + enrollment.getUserId()+" in course: " + enrollment.getCourseId());
		List<NotificationItem> notifications = _itemDAO.loadByCourse(enrollment.getCourseId());
		// Each stored notification is checked twice, once for its receiver roles and once for its
		// sender roles.
		for(NotificationItem item : notifications)
		{
			addRecipient(item, enrollment, Type.RECEIVER);
			addRecipient(item, enrollment, Type.SENDER);
		}
	}
	
	public void addRecipientsForNewGroupEnrollment(Id groupId, Collection<Id> enrollmentIds)
	{
		try {
    		
			CourseMembershipDbLoader loader = CourseMembershipDbLoader.Default.getInstance();
			ArrayList<CourseMembership> enrollments = new ArrayList<CourseMembership>();
			// All memberships are loaded up front; an unknown id throws out of the whole method as
			// a NotificationException, while a failure on a single insert is only logged.
			for(Id enrollmentId : enrollmentIds)
			{
				enrollments.add(loader.loadById(enrollmentId));
			}
			
			List<NotificationItem> notifications = _itemDAO.loadByGroupId(groupId);
			for(NotificationItem item : notifications)
			{
				for(CourseMembership enrollment : enrollments)
				{
					try
					{
						// New group members are always added as UNPROCESSED receivers tagged with
						// the group, never as senders.
						_recipientDAO.persist(new NotificationItemRecipient(item.getId(), enrollment.getUserId(), Status.UNPROCESSED, Type.RECEIVER, groupId));
					} 
					catch(Exception e)
					{
						logError("Error adding group recipient for user: " + enrollment.getUserId() + " and course: " + enrollment.getCourseId());
					}
				}
			}
		} catch (PersistenceException e) 
		{
			NautilusToolbox.logError("Error generating notifications for new group enrollment", e);
			throw new NotificationException("Error generating notifications for new group enrollment", e);
		}
	}
	
	public void updateRecipientsForModifiedEnrollment(CourseMembership enrollment)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: updateRecipientsForModifiedEnrollment.  Updating enrollment, user: " + enrollment.getUserId()+" in course: " + enrollment.getCourseId());
		// A modified enrollment is handled by removing all of the user's course recipient rows and
		// rebuilding them from the stored roles, so a role change takes effect.
		hardDeleteCourseRecipient(enrollment.getCourseId(), enrollment.getUserId());
		addRecipientsForNewEnrollment(enrollment);
	}
	
	public void updateCourseContentId(Id oldContentId, Id newContentId, String newSourceType, String eventUrl, String title)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: updateCourseContentId.  Updating course content from " + oldContentId+" to " + newContentId);
		_itemDAO.updateCourseContentIdAndSourceType(oldContentId, newContentId, newSourceType, eventUrl, title);
	}

	public void removeByParentAndSourceType(String parentId,
			String sourceType)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeByParentAndSourceType.  Removing parent: " + parentId+" and source type: " + sourceType);
		_itemDAO.removeByParentAndSourceType(parentId, sourceType);
	}

	public void removeByParentPk1AndSourcePk1(String parentId, String sourceId)
	{
		_itemDAO.removeByParentPk1AndSourcePk1(parentId, sourceId);
	}

	public void removeByParentAndSourceType(Set<Id> parentIdSet, String sourceType)
		throws PersistenceException
	{
		try 
		{
			_itemDAO.removeByParentIdSetAndSourceType(parentIdSet, sourceType);
		} 
		catch (PersistenceRuntimeException pre)
		{
			// A key-not-found error counts as nothing to remove, and other persistence errors are
			// rethrown.
			if (!pre.getIsKeyNotFoundException())
			{
				throw pre;
			}
		}
	}

	public void removeBySourceAndSourceType(Set<Id> sourcePk1Set, String sourceType)
		throws PersistenceException
	{
		try 
		{
			_itemDAO.removeBySourcePk1SetAndSourceType(sourcePk1Set, sourceType);
		} catch (PersistenceRuntimeException pre)
		{
			if (!pre.getIsKeyNotFoundException())
			{
				throw pre;
			}
		}

	}
	
	public void removeByParentAndSourceTypeAndEventType(String parentId, String sourceType, String eventType)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeByParentAndSourceTypeAndEventType.  Removing parent: " + parentId+" and source type: " + sourceType+" and event type: " + eventType);
		_itemDAO.removeByParentAndSourceTypeAndEventType(parentId, sourceType, eventType);
	}

	public void removeBySourcePk1AndSourceType(String sourceId, String sourceType) 
	{
		_itemDAO.removeBySourcePk1AndSourceType(sourceId, sourceType);
	}

	public void removeRecipient(Id recipientId)
	{
		try 
		{
			NotificationItem item = _itemDAO.loadByRecipientId(recipientId);
			// Important items keep the recipient row, marked DELETED; other items have the row
			// removed. An unknown recipient is ignored.
			if(item.getImportant())
				_recipientDAO.updateStatusByNotificationRecipientId(recipientId, Status.DELETED);
			else
				_recipientDAO.deleteById(recipientId);
		} 
		catch (KeyNotFoundException knfe)
		{
			//ignore
		}
	}
	
	/**
	 * Update Title by Content Id 
	 *
	 * @param title, The new title
	 * @param contentId, ContentId of the discoverableItem
	 */
	public void updateTitleByContentId(String title, Id contentId)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: updateTitleByContentId.  Updating title: " + title+"by content id: " + contentId);
		try 
		{
			// The title is updated only for a non-empty title and a set content id; other input is
			// a silent no-op.
			if (StringUtil.notEmpty(title) && contentId != null && contentId.getIsSet())
			{
				_itemDAO.updateTitleByContentId(title, contentId);
			}
		} 
		catch (Exception e)
		{
			// just log the error
			NautilusToolbox.logWarning("Failed to update title" +
					  " for notification item with content id: " + contentId.toExternalString(), e);
		}
	}

	/**
	 * Hard delete those actors from the Notification_Item_Recipient table 
	 *
	 * @param notificationItem, the discoverable item
	 * @param actors, those actors that will be deleted
	 * @param actor type, receiver or sender
	 */
	public void hardDeleteActors(NotificationItem notificationItem, NotificationActors actors, Type type)
	{

		// Actors are removed only when at least one user, role or group is given. The checks below
		// pick users first, then groups, then roles, so when users are present the roles and
		// groups are ignored.
		if (notificationItem != null && 
				actors !=null && type != null &&
				((actors.getUsers() != null && actors.getUsers().size() > 0) || 
				(actors.getCourseRoles() != null && actors.getCourseRoles().size() > 0) || 
				(actors.getGroups() != null && actors.getGroups().size() > 0)) )
		{   
			Set<Id> groupIds = actors.getGroups();
			List<Role> roles = actors.getCourseRoles();
			Set<Id> userIds = actors.getUsers();
			Id notificationId = notificationItem.getId();
			Id courseId = notificationItem.getCourseId();
				
			if (userIds != null && userIds.size() > 0)
			{
				_recipientDAO.hardDeleteActorsByNotificationIdAndUserIds(notificationId, userIds, type);
			}
			else if (groupIds != null && groupIds.size() > 0)
			{
				_recipientDAO.hardDeleteActorsByNotificationIdAndGroupIds(notificationId, courseId, groupIds, type);
			}
			else if (roles != null && roles.size() > 0)
			{
				_recipientDAO.hardDeleteActorsByNotificationIdAndRoles(notificationId, courseId, roles, type);
			}
		}
	}

	/**
	 * This is helper method to delete specific actor information of an available notification.
	 * @see blackboard.platform.nautilus.service.NotificationStoreManager#deleteOverridenRecipients
	 * 
	 * @param sourceId
	 *            source id of the notification
	 * 
	 * @param senderUserIds
	 *            Set of senders user pk to delete
	 * 
	 * @param receiverUserIds
	 *            Set of receivers user pk to delete
	 * 
	 * @param replacementPolicy
	 *            the recipient deletion policy to apply
	 * 
	 */
	public void deleteOverridenRecipients(SourceId sourceId,
			                              Set<Id> senderUserIds,
			                              Set<Id> receiverUserIds,
			                              DiscoverableItem.RecipientDeletionPolicy replacementPolicy)
		throws PersistenceException
	{
		_recipientDAO.deleteOverridenRecipientsBySourceIdAndUserIds(sourceId, senderUserIds, receiverUserIds, replacementPolicy);
	}

	/**
	 * This is helper method to delete some source type 
	 * 
	 * @param sourceId, this is the pk_1 of deleted object
	 * @param sourceType, the source type (message, blog, journal, etc)
	 * @param ownerId, the current owner is deleting object 
	 */
    public void removeBySourcePk1AndSourceTypeAndOwnerId(String sourceId, String sourceType, Id ownerId) 
    {
    	_itemDAO.removeBySourcePk1AndSourceTypeAndOwnerId(sourceId, sourceType, ownerId);
    }
    
    public Map<String, Map<String, SourceId>> loadSourceIdsForFirstLevelNotificationsByCourseId(
    		Id courseId)
    	throws PersistenceRuntimeException
    {
		return _itemDAO.loadSourceIdsForFirstLevelNotificationsByCourseId(courseId);
    }
    

	/**
	 * Adds the pending data of a notification item: creates, appends or replaces its recipients
	 * 
	 * @param composite  NotificationItemComposite object
	 */
	public void addPendingData(NotificationItemComposite composite)
	{
		try 
		{
			// Only an item that already has a set id can get pending data. A null composite, or an
			// item without an id, is a silent no-op. Any failure in the branches below becomes a
			// DiscoveryException.
			if(composite != null && 
					composite.getNotificationItem().getId() != null &&
					composite.getNotificationItem().getId().getIsSet())
			{
				if (composite.getIsAddNew())
				{
					addPendingDataForCreate(composite);
				}
				else if (composite.getIsAppend())
				{
					/*
					 * the given receivers/senders are removed first and added again
					 */
				   appendRecipients(composite);
				}
				else if (composite.getIsReplace())
				{
					/*
					 * the stored receivers will be replaced
					 */
					replaceRecipients(composite);
					// The override deletion runs after the replace, using the composite's deletion
					// policy, so the regenerated receivers are already in place when overridden
					// recipients are pruned.
					_recipientDAO.deleteOverridenRecipients(
							  composite.getNotificationItemId(),
							  composite.getRecipientDeletionPolicy());
				}
			}
		} 
		catch (Exception e)
		{
			String message = getLocalizedString("nautilus.add.notification.database.error");
			logError(message, e);
			throw new DiscoveryException(message, e);
		}
	}
	
	/**
	 * recipients and senders will be processed.
	 * 
	 * @param composite
	 * @throws PersistenceException 
	 */
    private void processNewRecipients(NotificationItemComposite composite) throws PersistenceException
	{
		// Recipients are added first and overridden ones are deleted afterwards; the new rows must
		// exist before the deletion policy is applied to the older ones.
		NautilusToolbox.assertNotNull(composite, "composite");
		// add the new recipient and sender information
		addRecipientsAndSenders(composite);
		// delete the overridden recipients according to the recipient deletion policy
		_recipientDAO.deleteOverridenRecipients(
				  composite.getNotificationItemId(),
				  composite.getRecipientDeletionPolicy());
	}
    
	/**
	 * Adds the recipients of a newly created item and clears its data-pending flag
	 * 
	 * @param composite, the composite whose actors will be added
	 */
	private void addPendingDataForCreate(NotificationItemComposite composite)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: addPendingDataForCreate.  Add pending data for item: " + composite);
		
		try 
		{
			if(composite != null && Id.isValid(composite.getNotificationItem().getId()))
			{
				/*
				 * recipients and senders will be processed 
				 */
			  processNewRecipients(composite);
			  // update pending data ind to false
			  updateDataPendingInd(composite.getNotificationItem().getId(), false);
			}			
		} 
		catch (Exception e)
		{
			String message = getLocalizedString("nautilus.add.notification.database.error");
			logError(message, e);
			throw new DiscoveryException(message, e);
		}
	}
	
	/**
	 * append the receviers and/or senders and hard delete the old [receviers/senders]
	 * 
	 * @param composite, those actors will be used to create data for pending data
	 */
	private void appendRecipients(NotificationItemComposite composite)
	{
		NotificationItem notificationItem = composite.getNotificationItem();
		try 
		{
			if(composite.getReceivers() != null)
			{
				// Append first hard-deletes the given receivers and senders and then re-adds them,
				// so the same actor is not listed twice. Failures are only logged, so the caller
				// in addPendingData is never told about them.
				hardDeleteActors(notificationItem, composite.getReceivers(), Type.RECEIVER);
			}
			if(composite.getSenders() != null)
			{
				hardDeleteActors(notificationItem, composite.getSenders(), Type.SENDER);
			}
			/*
			 * recipients and senders will be processed 
			 */
			processNewRecipients(composite);
		} 
		catch (Exception e)
		{
			// just log the error
			NautilusToolbox.logWarning("Failed to append recipients for notification item with Id=" +
					  notificationItem.getId(), e);
		}
		
	}
	
	/**
	 * remove a list of recipients item to match user's action.
	 * 
	 * Important feed: 
	 * if it's important, it will remain in the db but the status will be changed
	 * to deleted.
	 * 
	 * Non-important feed: when notification is dismissed it will be
	 * removed from db
	 */
	public void removeRecipients(
			List<String> notificationIds,
			Id userId)
	throws PersistenceRuntimeException, PersistenceException
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeRecipients." +
					" Removing Recipients: for user " + userId);
		
		/* The ids are passed as strings; map the generated ids back to them. */
		Map<Id,String> notificationMap = new HashMap<Id,String>();
		for (String strNotificationId : notificationIds)
		{
			Id notificationId = 
				Id.generateId(NotificationItem.DATA_TYPE, Integer.parseInt(strNotificationId));
			notificationMap.put(notificationId, strNotificationId);
		}

		Id[] notificationIdArray = new Id[notificationMap.size()];
		notificationMap.keySet().toArray(notificationIdArray);
	
		/* Load notifications that do not have the important feed. */
		try
		{
			List<NotificationItem> nonImportantList =
				_itemDAO.loadByIdListAndImportantInd(notificationIdArray, false); 
			if (nonImportantList != null && nonImportantList.size() > 0)
			{
				List<String> nonImportantNotificationIdList = new ArrayList<String>();	
				for (NotificationItem item : nonImportantList)
				{
					// Taking non-important ids out of the map leaves only important ones for the
					// second phase, so no notification gets both a hard delete and a DELETED
					// status.
					String strNotificationId = notificationMap.remove(item.getId());
					nonImportantNotificationIdList.add(strNotificationId);
				}
				// hard delete the recipients for the non important notification items.
				hardDeleteRecipientsByNotificationIdsAndUserId(nonImportantNotificationIdList, userId);
			}
		}
		catch (PersistenceRuntimeException pre)
		{
			// A KeyNotFoundException means none of the ids were found, so it is ignored and the
			// important phase still runs; any other persistence failure is rethrown.
			if (!pre.getIsKeyNotFoundException())
			{
				throw pre;
			}
		}
		
		/* Remaining notifications are important. */
		if (notificationMap.size() > 0)
		{
			try
			{
				Id[] importantNotificationIdArray = new Id[notificationMap.size()];
				notificationMap.keySet().toArray(importantNotificationIdArray);
				/* load the recipients based on the above filtered notifiction Id list. */
				List<NotificationItemRecipient> recipients = 
					_recipientDAO.loadByNotificationIdsAndUserId(importantNotificationIdArray, userId);
		
				if (recipients != null && recipients.size() > 0)
				{
					// Keyed by recipient pk1 in a TreeMap, so the notification ids come out in
					// recipient-id order; the HashSet below then removes duplicates, as one
					// notification may have several recipient rows for the same user.
					Map<Integer, Id> recipientIdToNotificationIdMap = new TreeMap<Integer, Id>();
					for (NotificationItemRecipient recipient : recipients)
					{
						int recipientId = ((PkId)recipient.getId()).getPk1();
						recipientIdToNotificationIdMap.put(recipientId, recipient.getNotificationItemId());
					}
					Set<Id> notificationIdsSet = new HashSet<Id>();
					notificationIdsSet.addAll(recipientIdToNotificationIdMap.values());
					// mark all the status of the important notification items as deleted.
					updateStatus(notificationIdsSet, userId, Status.DELETED);
				}
			}
			catch (PersistenceRuntimeException pre)
			{
				if (!pre.getIsKeyNotFoundException())
				{
					throw pre;
				}
			}
		}
		
	}
	
	/**
	 * hard delete the recipients of non important feed.
	 *
	 */
	public void hardDeleteRecipientsByNotificationIdsAndUserId(
			List<String> notificationIds,
			Id userId)
	throws PersistenceRuntimeException, PersistenceException
	{
		_recipientDAO.hardDeleteRecipientsByNotificationIdsAndUserId(notificationIds,
				userId);
	}

	/**
	 * When the notification is of non-important type, it will
	 * be removed from the recipient database. 
	 * 
	 * In the event the notification is of important type, 
	 * it will be marked as deleted.
	 * 
	 * @param sourceId
	 * @param userId
	 */	
	public void removeRecipientsBySourceIdAndUserId(SourceId sourceId, Id userId)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: removeRecipientsBySourceIdAndUserId." +
				"  Removing Recipients: for user " + userId + ", SourceId: " + sourceId);
		try
		{
			NotificationItem item = _itemDAO.loadBySourceId(sourceId, false);
			if (item.getImportant())
			{
				// important - mark as deleted
				_recipientDAO.updateStatusByNotificationIdAndUserId(item.getId(),
																	userId, Status.DELETED);
			}
			else
			{
				// not important - remove
				_recipientDAO.hardDeleteRecipientsBySourceIdAndUserId(sourceId, userId);
			}
		}
		catch (KeyNotFoundException knfe)
		{
			// ignore
		}
	}

	
	@Override
	public void deltaEnrollmentBlitz(Id courseId, String uuid, Status status) throws PersistenceException
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: deltaEnrollmentBlitz.  CourseId: " + courseId);
		_recipientDAO.deltaEnrollmentBlitz(courseId, uuid, status );
	}

	/**
	 * Method will get all available EWS items related to a user's enrolled course. 
	 * @param userId The id of the user involved.
	 * @param courseId id of the course for which user is enrolled
	 * @return NotificationRuleDisplay a display object for ease of getting the data for 
	 * display purposes.
	 */
	public List<NotificationRuleDisplay> getNotificationRuleDisplayForEnrolledCourse(Id userId, Id courseId)
	{
		
		List<NotificationRuleDisplay> ewsItemsList = null;
		
		// Returns null for an unset course, a user without the course.ews.VIEW entitlement, or any
		// error; errors are logged, not thrown.
		if (courseId != null && courseId.getIsSet())
		{
			try 
			{
				if (hasEntitlementForEwsNotification(userId, courseId))
				{
					NotificationManager ewsManager =  NotificationManagerFactory.getInstance();
					ewsItemsList = ewsManager.loadRulesByCourseId(courseId, true);
				}
			}
			catch (Exception e)
			{
				NautilusToolbox.logError("Exception occurred while getting EWS rules" +
						" for display in InternalNotificationStoreManager.getNotificationRuleDisplayForEnrolledCourse()" +
						" for course id: " + courseId.toExternalString() +", userId: " + userId.toExternalString() +
						", exception: " +  e.getMessage(), e);
			}
		}
		else
		{
			NautilusToolbox.logError("Invalid parameters passed in to get EWS rules for display " +
					"in InternalNotificationStoreManager.getNotificationRuleDisplayForEnrolledCourse()", null);
		}
		
		return ewsItemsList;
	}

	public boolean hasEntitlementForEwsNotification(Id userId, Id courseId)
	{
		Entitlement entitlement = new Entitlement("course.ews.VIEW");
	    boolean hasEntitlement = SecurityUtil.userHasEntitlement(userId, courseId, entitlement);
	    
	    return hasEntitlement;
	}

	/**
	 * Method will get all available EWS items related to a user's enrolled courses. 
	 * @param userId The id of the user involved.
	 * @return Map<Id,List<NotificationRuleDisplay>> a map of display object for ease of getting the data for 
	 * display purposes, with course ids as keys.
	 */
	public Map<Id,List<NotificationRuleDisplay>> getNotificationRuleDisplayForEnrolledCourses(Id userId)
	{
		
		Map<Id,List<NotificationRuleDisplay>> ewsItemsMap = null;
		
		// The flat rule list is grouped into one list per course id. The result is null when there
		// is no user, when no course grants course.ews.VIEW, or when no rules come back.
		if (userId != null)
		{
			try 
			{
				Entitlement entitlement = new Entitlement("course.ews.VIEW");
				Set<Id> courseIds = SecurityUtil.getCourseIdsWithEntitlement(userId, entitlement);
				if (courseIds != null && courseIds.size() > 0)
				{
					NotificationManager ewsManager =  NotificationManagerFactory.getInstance();
					List<NotificationRuleDisplay> ewsItemsList = 
									ewsManager.getNotificationRuleDisplayByCourseIds(courseIds, true);

					/* Group the results by courseId. */
					if (ewsItemsList != null && ewsItemsList.size() > 0)
					{
						ewsItemsMap = new HashMap<Id,List<NotificationRuleDisplay>>();
						for (NotificationRuleDisplay ewsDisplay : ewsItemsList)
						{
							List<NotificationRuleDisplay> displayList = 
								ewsItemsMap.get(ewsDisplay.getCourseId());
							if (displayList == null)
							{
								displayList = new ArrayList<NotificationRuleDisplay>();
								ewsItemsMap.put(ewsDisplay.getCourseId(), displayList);
							}
							displayList.add(ewsDisplay);
						}
					}
				}
			}
			catch (Exception e)
			{
				NautilusToolbox.logError("Exception occurred while getting EWS rules" +
						" for display in InternalNotificationStoreManager.getNotificationRuleDisplayForEnrolledCourse()" +
						" for userId: " + userId.toExternalString() + 
						", exception: " +  e.getMessage(), e);
			}
		}
		else
		{
			NautilusToolbox.logError("Invalid parameters passed in to get EWS rules for display " +
					"in InternalNotificationStoreManager.getNotificationRuleDisplayForEnrolledCourses()", null);
		}
		
		return ewsItemsMap;
	}
	
	/**
	 * This inner class is used to
	 * determine whether a role exists for a recipient
	 *
	 */
	private static class RolePredicate implements Predicate
	{
		String roleId;
		
		public RolePredicate(Role role)
		{
			roleId = role.getIdentifier();
		}

		/**
		 * The argument must be a NotificationItemRole, and it matches when its role string equals
		 * the role's identifier.
		 */
		public boolean evaluate(Object arg0)
		{
			NotificationItemRole role = (NotificationItemRole)arg0;
			return role.getRole().equals(roleId);
		}
		
	}

	public Map<String, Map<String, Map<String, NotificationMethodSetting>>> getMethodsSettings(
		NotificationMethodSetting.ContextType contextType,
        NotificationMethodSetting.SettingLevel settingLevel, Id userId, Id courseId,
        Set<Role> applicableRoles)
	{
		return new NotificationSettingsHelper().getMethodsSettings(
			contextType, settingLevel, userId, courseId, applicableRoles, null);
	}

	public Map<String, Map<String, Map<String, NotificationMethodSetting>>> getMethodsSettings(
		NotificationMethodSetting.ContextType contextType,
        NotificationMethodSetting.SettingLevel settingLevel, Id userId, Id courseId,
        Set<Role> applicableRoles,
        HashMap<NotificationSettingsHelper.SettingCacheKey, NotificationSettingsHelper.SettingHolder> settingCache)
	{
		return new NotificationSettingsHelper().getMethodsSettings(
			contextType, settingLevel, userId, courseId, applicableRoles, settingCache);
	}

	public NotificationGeneralSetting getGeneralSetting(NotificationGeneralSetting.AdminAttribute attribute,
		NotificationGeneralSetting.GeneralSettingLevel settingLevel, Id userId, ContextType contextType)
	{
		return NotificationSettingsHelper.getGeneralSetting(attribute, settingLevel, userId, contextType, null);
	}

	public Map<String, NotificationGeneralSetting> getGeneralSettings(NotificationGeneralSetting.GeneralSettingLevel settingLevel, Id userId, ContextType contextType)
	{
		return NotificationSettingsHelper.getGeneralSettings(settingLevel, userId, contextType);
	}

	public boolean isNotificationMethodEnabledForCourseUser(String sourceType,
			String eventType, ContextType contextType, MethodType methodType,
			Id userId, Id courseId, EmailSettingValue emailType)
	{
		String methodKey = (methodType == MethodType.EMAIL) ? EMailDistributorImpl.EMAIL_DISTRIBUTOR_KEY
				: methodType.getMappingKey();
		return isNotificationMethodEnabledForCourseUser(sourceType, eventType, contextType, methodKey,
				userId, courseId).emailSettingValue == emailType;
	}

	public NotificationMethodEnabledInfo isNotificationMethodEnabledForCourseUser(String sourceType,
			String eventType, ContextType contextType, String methodType, Id userId, Id courseId)
	{
		return NotificationSettingsHelper.isNotificationMethodEnabledForCourseUser(sourceType, eventType,
				contextType, methodType, userId, courseId);
	}

	public void saveMethodSettings(List<NotificationMethodSetting> settings,
		ContextType contextType, SettingLevel settingLevel, Id userId, Id courseId)
	{
		NotificationSettingsHelper.saveMethodSettings(settings, contextType, settingLevel, userId, courseId);
	}
	
	public void saveGeneralSettings(List<NotificationGeneralSetting> settings,
		GeneralSettingLevel settingLevel, Id userId, ContextType contextType)
	{
		NotificationSettingsHelper.saveGeneralSettings(settings, settingLevel, userId, contextType);
	}
	
	public void resetMethodSettings(SettingLevel settingLevel, ContextType contextType, Id userId, Id courseId)
	{
		NotificationSettingsHelper.resetMethodSettings(settingLevel, contextType, userId, courseId);
	}

	public void resetGeneralSettings(GeneralSettingLevel settingLevel, Id userId, ContextType contextType)
	{
		NotificationSettingsHelper.resetGeneralSettings(settingLevel, userId, contextType);
	}
	
	public NautilusMethodSettingComposite getMethodSettingCompositeForEnrolledCourses(Id userId, Id inCourseId)
	{
		NautilusMethodSettingComposite composite = null;

		try
		{
			/*
			 * Get stored method settings for all the courses
			 * in which the user is a member. If notifications are disabled
			 * or the user has no memberships, a null value is returned.
			 */
			if (isNotificationsEnabled())
			{
				CourseMembershipDbLoader courseMemberShipLoader = CourseMembershipDbLoader.Default.getInstance();
				List<CourseMembership> members = null;
				// With no valid context course, all of the user's memberships are used; otherwise
				// only the membership in that course is used. A null result means notifications
				// are disabled, the user has no membership, or a course was not found.
				if (!Id.isValid(inCourseId))     // context course id not specified
					members = courseMemberShipLoader.loadByUserId(userId, null, false, true);
				else    // context course id specified
				{
					CourseMembership member = courseMemberShipLoader.
						loadByCourseAndUserId(inCourseId, userId, null, false, true);
					if (member != null)
					{
						members = new ArrayList<CourseMembership>();
						members.add(member);
					}
				}

				if (members != null && members.size() > 0)
				{
					composite = new NautilusMethodSettingComposite();
					for (CourseMembership member : members)
					{
						Id courseId = member.getCourseId();				
						Course course = CourseDbLoader.Default.getInstance().loadById(courseId);
				        NotificationMethodSetting.ContextType contextType =
				        	(course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY) ? 
				        			ContextType.ORG : ContextType.COURSE;
						Map<String, Map<String, Map<String,
							NotificationMethodSetting>>> courseSettings =
			        		getMethodsSettings(contextType,
		        			NotificationMethodSetting.SettingLevel.USER_CONTEXT_SPECIFIC,
		        			userId, courseId, null);
						// Courses without stored user-specific settings are left out of the
						// composite.
						if (courseSettings != null && courseSettings.size() > 0)
						{
							composite.addCourseMethodSettings(courseId, courseSettings);					
						}
					}
				}
			}
		}
		catch (KeyNotFoundException e)
		{
			composite = null;  // no error - return null
		}
		catch (Exception e)
		{
			NautilusToolbox.logError("Error occurred while processing getMethodSettingCompositeForEnrolledCourses"
				+ " in InternalNotificationStoreManager", e);
			throw new NotificationException(e);
		}
		
		return composite;
	}

	public boolean isNotificationsEnabled()
	{
		return NotificationSettingsHelper.isNotificationsEnabled();
	}

	public Set<Id> getCourseIdsWithCustomMethodSettings(Id userId)
	{
		return NotificationSettingsHelper.getCourseIdsWithCustomMethodSettings(userId);
	}

	private void addRecipient(NotificationItem item, CourseMembership enrollment,
							  Type recipientType)
	{
		List<NotificationItemRole> notificationRoles = _roleDAO.loadByNotificationAndRecipientType(item.getId(), recipientType);
		// A recipient is added only if the enrollment's role matches one of the role targets
		// stored for this recipient type. Persist failures are only logged, so one bad row does
		// not stop the rest.
		if(CollectionUtils.find(notificationRoles, new RolePredicate(enrollment.getRole())) != null)
		{
			NotificationItemRecipient recipient = new NotificationItemRecipient(item.getId(), enrollment.getUserId(), Status.UNPROCESSED, recipientType, null);
			try {_recipientDAO.persist(recipient);} catch(Exception e) {logError("Error adding recipient for user: " + enrollment.getUserId() + " and course: " + enrollment.getCourseId());}
		}
	}
	
	/**
	 * Rewrites only group-based receivers: their rows are hard-deleted and regenerated from
	 * current group membership, whatever receiver users or roles the composite holds. This reads
	 * the receiver sets before checking the item, so a composite with null receivers fails here
	 * with a NullPointerException.
	 */
	private void replaceRecipients(NotificationItemComposite composite)
	{
		NautilusToolbox.logInfo("Class: NotificationStoreManagerImpl, Method: replaceRecipients.  Changing recipients by notification item composite: " + composite);
		NotificationItem notificationItem = composite.getNotificationItem();
		// Save of group receivers
		Set<Id> recieverGroupIds = composite.getReceivers().getGroups();
		List<CourseMembership.Role> recieverRoleIds = composite.getReceivers().getCourseRoles();
		Set<Id> recieverUserIds = composite.getReceivers().getUsers();

		if (notificationItem != null)
		{
			Id notificationId = notificationItem.getId();
			Id courseId = notificationItem.getCourseId();
			try
			{	
				/** For group receivers, it's easier to delete and
				 * update a group reciever than check if it already exists.  In the case this group
				 * is populated with members who are not already recipients, they will be added as
				 * a result of "updateRecipientsByNotificationIdAndGroupIds".
				 */
				_recipientDAO.hardDeleteRecipientsByNotificationIdAndGroups(notificationId, courseId,
						recieverGroupIds, Type.RECEIVER);
				_recipientDAO.updateRecipientsByNotificationIdAndGroupIds(notificationItem,
						recieverGroupIds, Status.UNPROCESSED, Type.RECEIVER);
				
				// This user/role check changes nothing either way; user and role receivers are not
				// touched by this method.
				if((recieverUserIds == null || recieverUserIds.size() <= 0) &&
						(recieverRoleIds == null || recieverRoleIds.size() <= 0))
				{
				}
				else
				{
				}
				
				
			}
			catch (Exception e)
			{
				// just log the error
				NautilusToolbox.logWarning("Failed to update recipients for notification item with Id=" +
						  notificationItem.getId() + ": ", e);
			}
		}
	}
}
