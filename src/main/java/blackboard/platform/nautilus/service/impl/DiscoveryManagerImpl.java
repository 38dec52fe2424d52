package blackboard.platform.nautilus.service.impl;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.nautilus.AvailableItem;
import blackboard.platform.nautilus.BaseSourceId;
import blackboard.platform.nautilus.DiscoverableItem;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.DiscoveryException;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.NotificationRegistrationInfo;
import blackboard.platform.nautilus.SchedulableItem;
import blackboard.platform.nautilus.SimpleNotificationItem;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.internal.NotificationItemRecipient;
import blackboard.platform.nautilus.service.DiscoveryManager;
import blackboard.platform.nautilus.service.DistributionManager;
import blackboard.platform.nautilus.service.DistributionManagerFactory;
import blackboard.platform.nautilus.service.NotificationActors;
import blackboard.platform.nautilus.service.internal.DiscoveryQueueManager;
import blackboard.platform.nautilus.service.internal.DiscoveryQueueManagerFactory;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.platform.queue.QueuedTaskManager;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.ObjectSerializer;
import blackboard.util.StringUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * This class is the hub for the discovery subsystem. 
 * <p> 
 * It provides methods for applications to add/retrieve scheduled/available notifications with senders and receivers.
 * The application can also specify the recipient deletion policy, so that when items are deleted, 
 * senders/receivers etc are set appropriately. 
 * <p>
 */
public class DiscoveryManagerImpl extends BaseManager implements DiscoveryManager, InternalDiscoveryManager
{
	/**
	 * Map of supported source types and associated Nautilus Discoverable Module
	 */
	private static Map<String, DiscoverableModule> _supportedModulesMap;
	
	/**
	 * Instance of the internal Notification Store Manager
	 */
	private InternalNotificationStoreManager _notificationManager;
	
	/**
	 * Instance of the distribution manager
	 */
	private DistributionManager _distributionManager = null;
	
	/**
	 * Instance of the discovery queue manager 
	 */
	private DiscoveryQueueManager _queueManager;

	/**
	 * Resource bundle message keys for this class
	 */
	private static final String ADD_NOTIFICATION_ERROR_MSG_KEY = "nautilus.add.notification.generic.error";
	private static final String UPDATE_NOTIFICATION_ERROR_MSG_KEY = "nautilus.update.notification.generic.error";
	private static final String DELETE_NOTIFICATION_ERROR_MSG_KEY = "nautilus.delete.notification.generic.error";

	/**
	 * Empty set of notification exclusions, used in the event that the
	 * generateStartupNotifications {@link DiscoverableModule} method
	 * is passed an empty map for the sources of existing notifications.
	 */
	private static final Set<String> EMPTY_NOTIFICATION_EXCLUSIONS = new HashSet<String>();

	/**
	 * This is a 'hook' point to switch between processAddRequest() and DiscoveryQueueManager.addNotification() implementations.
	 */
	private boolean _useQueueForAdd = false;
	
	/**
	 * Default constructor
	 */
	public DiscoveryManagerImpl()
	{
		_notificationManager =  InternalNotificationStoreManagerFactory.getInstance();
		_queueManager = DiscoveryQueueManagerFactory.getInstance();
		_distributionManager = DistributionManagerFactory.getInstance();
	}

	/*
	 * (non-Javadoc)
	 * @see blackboard.platform.nautilus.service.DiscoveryManager#addScheduledNotification(blackboard.platform.nautilus.SchedulableItem, blackboard.platform.nautilus.service.NotificationActors, blackboard.platform.nautilus.service.NotificationActors, blackboard.platform.nautilus.DiscoverableItem.RecipientDeletionPolicy)
	 */
	public void addScheduledNotification(SchedulableItem scheduledItem, NotificationActors senders, 
																			NotificationActors receivers, DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy)
	{
		
		// log the method and parameters 
		String logEntry = "Class: DiscoveryManagerImpl, Method: addScheduledNotification.  Adding scheduled item "+scheduledItem+" for receivers " + receivers + " and senders " + senders + ". ";
		NautilusToolbox.logInfo(logEntry);
		
		try
		{
			// If the item passes all checks, then add it.
			if (checkValidAddItemRequest(scheduledItem))
			{
				NotificationItem item = createNotificationItem(scheduledItem);
				processAddRequest(item, scheduledItem, senders, receivers,recipientDeletionPolicy);
			}
		}
		catch(Exception e)
		{
			handleError(e,ADD_NOTIFICATION_ERROR_MSG_KEY);
		}		
	}

	/*
	 * (non-Javadoc)
	 * @see blackboard.platform.nautilus.service.DiscoveryManager#addAvailableNotification(blackboard.platform.nautilus.AvailableItem, blackboard.platform.nautilus.service.NotificationActors, blackboard.platform.nautilus.service.NotificationActors, blackboard.platform.nautilus.DiscoverableItem.RecipientDeletionPolicy)
	 */
	public void addAvailableNotification(AvailableItem availableItem, NotificationActors senders, 
																			NotificationActors receivers, DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy) 
	{
		// log the method and parameters 
		String logEntry = "Class: DiscoveryManagerImpl, Method: addAvailableNotification.  Adding available item "+availableItem+" for receivers " + receivers + " and senders " + senders + ". ";
		NautilusToolbox.logInfo(logEntry);

		try
		{
			// If the item passes all checks, then add it.
			if (checkValidAddItemRequest(availableItem))
			{
				NotificationItem item = createNotificationItem(availableItem);
				processAddRequest(item, availableItem, senders, receivers,recipientDeletionPolicy);
			}
		}
		catch(Exception e)
		{
			handleError(e,ADD_NOTIFICATION_ERROR_MSG_KEY);
		}		
	}

	/*
	 * (non-Javadoc)
	 * @see blackboard.platform.nautilus.service.DiscoveryManager#getScheduledNotification(blackboard.platform.nautilus.SourceId)
	 */
	public SchedulableItem getScheduledNotification(SourceId id) 
	{
		// The cast fails when the stored item is of the other type; a missing item returns null.
		return (SchedulableItem)this.getNotification(id);
	}

	/*
	 * (non-Javadoc)
	 * @see blackboard.platform.nautilus.service.DiscoveryManager#getAvailableNotification(blackboard.platform.nautilus.SourceId)
	 */
	public AvailableItem getAvailableNotification(SourceId id) 
	{
		return (AvailableItem)this.getNotification(id);
	}

	/*
	 * (non-Javadoc)
	 * @see blackboard.platform.nautilus.service.DiscoveryManager#getNotification(blackboard.platform.nautilus.SourceId)
	 */
	public DiscoverableItem getNotification(SourceId sourceId) 
	{
		NautilusToolbox.assertNotNull(sourceId, "sourceId");
		
		DiscoverableItem discoverable = null;

		NotificationItem item = _notificationManager.getNotification(sourceId, false);
		if (item != null)
		{
			// determine senders/receivers from the notification recipients
			List<NotificationItemRecipient> recipients = _notificationManager.getNotificationRecipients(item.getId());
			Set<Id> recipientIds = new HashSet<Id>();
			Set<Id> senders = new HashSet<Id>();
			NotificationItemRecipient recipient;
			Iterator<NotificationItemRecipient> iterator = recipients.iterator();
			while (iterator.hasNext())
			{
				recipient = iterator.next();
				// Sender and receiver ids are gathered from the stored recipients; recipients of
				// any other type are skipped.
				if (recipient.getType().equals(NotificationItemRecipient.Type.RECEIVER))
					recipientIds.add(recipient.getUserId());
				else if (recipient.getType().equals(NotificationItemRecipient.Type.SENDER))
					senders.add(recipient.getUserId());					
			}

			// Items of any other type yield null, the same as a missing source id.
			if (item.getType().equals(NotificationItem.Type.AVAILABLE))
				discoverable = getAvailableNotification(item);
			else if (item.getType().equals(NotificationItem.Type.SCHEDULED))
				discoverable = getScheduledNotification(item);					
		}

		return discoverable;
	}
	
	/**
	 * @param item
	 * @return AvailableItem
	 */
	private AvailableItem getAvailableNotification(NotificationItem item) 
	{
		AvailableItem available = new AvailableItem(item);
		return available;
	}


	/**
	 * @param item
	 * @return SchedulableItem
	 */
	private SchedulableItem getScheduledNotification(NotificationItem item) 
	{
		SchedulableItem schedulable = new SchedulableItem(item);
		return schedulable;
	}

	/**
	 * @see blackboard.platform.nautilus.service.DiscoveryManager#addSenders(blackboard.platform.nautilus.SourceId, java.util.Set, blackboard.platform.nautilus.internal.NotificationItemRecipient.Status)
	 */
	public void addSenders(SourceId id, Set<Id> senders, NotificationItemRecipient.Status status) throws KeyNotFoundException
	{
		// log the method and parameters 
		String logEntry = "Class: DiscoveryManagerImpl, Method: addSenders.  Adding sender with id: "+ id;
		NautilusToolbox.logInfo(logEntry);
	
		NautilusToolbox.assertNotNull(id, "id");
		NautilusToolbox.assertNotNull(status, "status");
		NautilusToolbox.assertNotEmpty(senders, "senders");

		// Throws KeyNotFoundException when no notification exists for the source id; senders must
		// be non-empty.
		_notificationManager.addNotificationRecipients(getItem(id).getId(),senders, status, NotificationItemRecipient.Type.SENDER);		
	}

	/**
	 * @param id
	 * @return
	 * @throws KeyNotFoundException
	 */
	private NotificationItem getItem(SourceId id) throws KeyNotFoundException
	{
		NotificationItem item = _notificationManager.getNotification(id, false);
		if (item == null)
			throw new KeyNotFoundException(getLocalizedString("nautilus.discovery.error.create.discoverable", id.toString()));
		
		return item;
	}
	
	/**
	 * @see blackboard.platform.nautilus.service.DiscoveryManager#hardDeleteRecipients(blackboard.platform.nautilus.SourceId, java.util.Set)
	 */
	public void hardDeleteRecipients(SourceId id, Set<Id> recipients)
	{
		// log the method and parameters 
		String logEntry = "Class: DiscoveryManagerImpl, Method: removeRecipients.  Removing recipient with id: "+ id;
		NautilusToolbox.logInfo(logEntry);
		_notificationManager.hardDeleteRecipients(id,recipients);
	}
	
	/**
	 * @see blackboard.platform.nautilus.service.DiscoveryManager#updateAvailableNotification(blackboard.platform.nautilus.AvailableItem, blackboard.platform.nautilus.service.NotificationActors, blackboard.platform.nautilus.service.NotificationActors, blackboard.platform.nautilus.DiscoverableItem.RecipientDeletionPolicy, boolean, boolean)
	 */
	public void updateAvailableNotification(AvailableItem availableItem, NotificationActors senders, 
														 NotificationActors receivers, DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy,
														 boolean addIfNotFound, boolean updateReceivers) 
	{
		// log the method and parameters 
		String logEntry = "Class: DiscoveryManagerImpl, Method: updateAvailableNotification.  Updating available item " +
			availableItem + "for senders " + senders + " and receivers " + receivers; 
		NautilusToolbox.logInfo(logEntry);

		try
		{
			// If the item passes all checks, then update it.
			if (checkValidAddItemRequest(availableItem))
			{
				NotificationItem newItem = createNotificationItem(availableItem);
				processUpdateRequest(newItem, availableItem, senders, receivers, recipientDeletionPolicy, addIfNotFound);
				
				if (updateReceivers)
					updateRecipients(availableItem.getSourceId(), senders, receivers, recipientDeletionPolicy);
			}
		}
		catch(Exception e)
		{
			handleError(e, UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}						
	}

	/**
	 * @see blackboard.platform.nautilus.service.DiscoveryManager#updateScheduledNotification(blackboard.platform.nautilus.SchedulableItem, blackboard.platform.nautilus.service.NotificationActors, blackboard.platform.nautilus.service.NotificationActors, blackboard.platform.nautilus.DiscoverableItem.RecipientDeletionPolicy, boolean, boolean)
	 */
	public void updateScheduledNotification(SchedulableItem scheduledItem, NotificationActors senders,
																NotificationActors receivers, DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy,
																boolean addIfNotFound, boolean updateReceivers) 
	{
		// log the method and parameters 
		String logEntry = "Class: DiscoveryManagerImpl, Method: updateScheduledNotification.  Updating Schedulable item "+
			scheduledItem + "for senders " + senders + " and receivers " + receivers; 
		NautilusToolbox.logInfo(logEntry);
		
		try
		{
			// If the item passes all checks, then update it.
			if (checkValidAddItemRequest(scheduledItem))
			{
				NotificationItem newItem = createNotificationItem(scheduledItem);
				processUpdateRequest(newItem, scheduledItem, senders, receivers, recipientDeletionPolicy, addIfNotFound);
				
				if (updateReceivers)
					updateRecipients(scheduledItem.getSourceId(), senders, receivers, recipientDeletionPolicy);
			}
		}
		catch(Exception e)
		{
			handleError(e, UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}		
	}
	
	
	/**
	 * Check if we should immediately push this notification
	 * @param item NotificationItem
	 * @return boolean
	 */
	private boolean checkPushNotify(NotificationItem item) 
	{
    	boolean pushNotify = false; 

    	Calendar now = Calendar.getInstance();
    	boolean startDateReached = true;
    	if(item.getStartDate() != null)
    	{
    		Calendar startDate = item.getStartDate();
    		// The push is due once the start date is now or earlier; an item without a start date
    		// counts as started. Only items with override settings are ever pushed.
    		startDateReached = startDate.before(now) || startDate.equals(now); 
    	}
		if ((item.getOverrideSettings()) && startDateReached)
    	{
    		pushNotify = true;
    	}		

    	return pushNotify;
    }
    
	 /**
	  * @param item DiscoveryItem
	  * @return boolean
	  * Handles items whose content belongs to a Learning Unit: due and overdue events
	  * get the Learning Unit name prefixed to their title, all other events are rejected.
	  */
    private boolean handleLearningModuleEvent(DiscoverableItem item)
	{
		Content content, parentContent;
		Id contentId, parentId;
		// return value is used to identify if it should continue for learning module case
		boolean validEvent = true;
		try
		{	
			contentId = item.getContentId();
			if(Id.isValid(contentId))
			{
				content = ContentDbLoader.Default.getInstance().loadById(contentId);
				parentId = content.getParentId();
				if(Id.isValid(parentId))
				{
					parentContent = ContentDbLoader.Default.getInstance().loadById(parentId);
					// Only content whose direct parent is a Learning Unit is affected; deeper
					// nesting is not examined.
					if(ContentHandlerInfo.LearningUnit.getHandle().equalsIgnoreCase(parentContent.getContentHandler()))
					{
						// Only DUE and OVERDUE events inside a Learning Unit are kept, titled
						// "<unit title> : <item title>"; for example unit "Week 1" and item "Quiz"
						// give "Week 1 : Quiz". Any other event type makes the request be dropped.
						if(NautilusToolbox.equalsAny(item.getEventType(), "DUE", "OVERDUE"))
						{
							String title = parentContent.getTitle() + " : " + item.getTitle();
							item.setTitle(title);
						}
						else
						{
							validEvent = false;
						}

					}
					
				}
			}
		}
		catch(Exception e)
		{
			// A load failure is rethrown as a NotificationException through handleError, so the
			// caller's add or update fails rather than proceeding with an unchecked item.
			handleError(e, UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}
		return validEvent;
	}
		
    /**
     * @param newItem NotificationItem created with the latest attributes 
     *                from the discoverable item passed in
     * @param discoverable DiscoverableItem with various attributes
     * @param senders NotificationActors
     * @param receivers NotificationActors
     * @param recipientDeletionPolicy RecipientDeletionPolicy
     * @param addIfNotFound add the item if it does not exist yet
     */
	private void processUpdateRequest(NotificationItem newItem, DiscoverableItem discoverable, NotificationActors senders, NotificationActors receivers,
			DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy, boolean addIfNotFound) 
	{
    	// get the existing item resident in the DB
        NotificationItem existingItem = _notificationManager.getNotification(discoverable.getSourceId(),false);
        
        if(existingItem != null)
        {
        	boolean itemHasChanged = false;
        	boolean resetStatus = false;
     		boolean updateTitleByContentId = false;
        	Calendar now = Calendar.getInstance();
        	
        	// update title, owner user, start date, end date and due date
        	String newTitle = newItem.getTitle();
        	// An empty new title never overwrites the stored one, and a null new owner never
        	// clears the stored owner.
        	if(StringUtil.notEmpty(newTitle) && !newTitle.equals(existingItem.getTitle()))
        	{
        		existingItem.setTitle(newTitle);
        		itemHasChanged = true; 
        		
        		// Other notifications pointing at the same course content are renamed too, but
        		// only after the item update succeeds and only if the title actually changed.
        		if(existingItem.getCourseContentId() != null && existingItem.getCourseContentId().getIsSet())
        		{
        			updateTitleByContentId = true;
        		}
        	}
        	
        	Id newOwnerUserId = newItem.getOwnerUserId();
        	if((newOwnerUserId != null) && (!newOwnerUserId.equals(existingItem.getOwnerUserId())))
        	{
        		existingItem.setOwnerUserId(newOwnerUserId);
        		itemHasChanged = true;
        	}
        	
        	Calendar oldStartDate = existingItem.getStartDate();
        	Calendar newStartDate = newItem.getStartDate();
        	if(!ObjectUtils.equals(oldStartDate, newStartDate))
        	{
        		existingItem.setStartDate(newStartDate);
        		itemHasChanged = true;
        		
        		// start date moved from the past into the future: reset the status
        		if((newStartDate != null) && (oldStartDate != null) && newStartDate.after(now) && !oldStartDate.after(now))
        			resetStatus = true;
        	}
     		
        	Calendar oldEndDate = existingItem.getEndDate();
        	Calendar newEndDate = newItem.getEndDate();
        	if(!ObjectUtils.equals(oldEndDate, newEndDate))
        	{	
        		// a move between two end dates that are both in the past does not count as a change
        		if(!((oldEndDate != null) && (newEndDate != null) && (oldEndDate.before(now) && newEndDate.before(now))))
        		{
        			existingItem.setEndDate(newEndDate);
        			itemHasChanged = true;
        		}
        	}
     		
        	Calendar oldDueDate = existingItem.getDueDate();
        	Calendar newDueDate = newItem.getDueDate();
        	if(!ObjectUtils.equals(oldDueDate, newDueDate))
        	{
        		existingItem.setDueDate(newDueDate);
        		// Changing the due date can flip the event type: DUE becomes OVERDUE when the new
        		// date is already past, and OVERDUE becomes DUE when it is in the future.
        		checkDueEventValidity(existingItem);
        		itemHasChanged = true;
        		// Any due date change re-arms reminders for all recipients.
        		resetStatus = true;
        	}
     		
        	// check general notification settings
        	if(existingItem.getOverrideSettings()!= discoverable.getOverrideSettings())
        	{
        		existingItem.setOverrideSettings(discoverable.getOverrideSettings());
        		itemHasChanged = true;
        	}
        	
        	// update the notification item
        	if(itemHasChanged)
        	{
        		_notificationManager.updateNotification(existingItem);

        		// With addIfNotFound set, a changed item always has its recipients put back to
        		// UNPROCESSED, even when no date rule asked for a reset.
        		if(addIfNotFound || resetStatus)
        			_notificationManager.updateStatusReminded(existingItem.getId(), NotificationItemRecipient.Status.UNPROCESSED);

        		if(updateTitleByContentId)
        		{
        			_notificationManager.updateTitleByContentId(newTitle, existingItem.getCourseContentId());
        		}
        		
        		// Push notifications immediately if override settings are set
        		if(checkPushNotify(existingItem))
        		{
        			_notificationManager.updateStatusReminded(existingItem.getId(), NotificationItemRecipient.Status.NOTIFIED);
        			_distributionManager.postReadyNotifications(existingItem);
        		}	
        	}
        }
        else
        {
        	if(addIfNotFound)
        		processAddRequest(newItem, discoverable, senders, receivers, recipientDeletionPolicy);
        	
			// keep the titles of notifications for the same course content in sync
        	if(StringUtil.notEmpty(newItem.getTitle()) && newItem.getCourseContentId() != null && newItem.getCourseContentId().getIsSet())
     			_notificationManager.updateTitleByContentId(newItem.getTitle(), newItem.getCourseContentId());
			 
     	}
    }

	/**
	 * Process an add request without uuid or status override
	 * @param item
	 * @param discoverable
	 * @param senders
	 * @param receivers
	 * @param recipientDeletionPolicy
	 */
	private void processAddRequest(NotificationItem item, DiscoverableItem discoverable, NotificationActors senders, NotificationActors receivers, DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy)
	{
			processAddRequest(item, discoverable, senders, receivers, recipientDeletionPolicy, null, null);
	}
	
	/**
	 * This is the "main" add processing method
	 * @param item
	 * @param discoverable
	 * @param senders
	 * @param receivers
	 * @param recipientDeletionPolicy
	 * @param uuid
	 * @param statusOverride 
	 */
	private void processAddRequest(NotificationItem item, DiscoverableItem discoverable, NotificationActors senders, NotificationActors receivers, DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy, String uuid, NotificationItemRecipient.Status statusOverride)
	{
		NautilusToolbox.assertNotNull(item, "item");
		NautilusToolbox.assertNotNull(discoverable, "discoverable");
		NautilusToolbox.assertParam(StringUtil.notEmpty(item.getSourceId()), "item.sourceId", "Invalid source id.");
		NautilusToolbox.assertParam(this.getSourceTypes().contains(item.getSourceType()), "item.sourceType", "Invalid source type");

		// The lookup uses the discoverable's source id, while the assert above checks the item's;
		// both come from the same discoverable when created in this class.
		NotificationItem existingItem = _notificationManager.getNotification(discoverable.getSourceId(),false);
		
		if(null == existingItem)
		{
			//check if Due Event is valid and change it if needed
			checkDueEventValidity(item);
			
			/* process as new item */
			NotificationItemComposite composite = getNotificationItemComposite(item, discoverable, senders, receivers, recipientDeletionPolicy);
			composite.setStatus(statusOverride);
			// Both overrides are null for regular adds; only the blitz path sets them.
			composite.setUUID(uuid);
			composite.setActorOperation(NotificationItemComposite.ActorOperation.ADD_NEW);
			try
			{
				_notificationManager.addNotification(composite);
			}
			catch(DiscoveryException de)
			{
				// the same item may have been added concurrently: append the actors to it instead
				if(this.isUniqueKeyViolation(de, null))
				{
					existingItem = _notificationManager.getNotification(discoverable.getSourceId(),false);
					if(null != existingItem) 
					{
						processAddOrAppendActors(existingItem, discoverable, senders, receivers, recipientDeletionPolicy);
					}
				}
				if(null == existingItem)
				{
					throw de;
				}
			}
			
			// existingItem is non-null here only when the concurrent-insert path already appended
			// the actors, so this block runs only for a freshly inserted item, and only when the
			// item asks for actors and at least one actor set is given.
			if(null == existingItem && discoverable.getAddActors() && (senders != null || receivers != null))
			{
				boolean pushNotify = checkPushNotify(composite.getNotificationItem());
				// Items that must be pushed at once bypass the queue even when queueing is on,
				// because postReadyNotifications needs the pending recipient data already stored.
				if(_useQueueForAdd && !pushNotify)
				{
					// queue version and notification not overriden
					_queueManager.addNotification(composite);
				}
				else
				{
					// non queue and queue & push immediately versions 
					_notificationManager.addPendingData(composite);
					
					// Push notifications immediately if override settings are set
					if(pushNotify)
					{
						_distributionManager.postReadyNotifications(composite.getNotificationItem());
					}
				}
			}
		}
		else 
		{
			processAddOrAppendActors(existingItem, discoverable, senders, receivers, recipientDeletionPolicy);
		}		
	}

	/**
	 * @param item
	 */
	private void checkDueEventValidity(NotificationItem item) 
	{
		Calendar now = Calendar.getInstance();
		// Uses the current time at call; an item with event type DUE or OVERDUE must have a due
		// date here. Other event types are left unchanged.
		if(item.getEventType().equals("DUE") && item.getDueDate().before(now))
		{
			item.setEventType("OVERDUE");
		}
		else if(item.getEventType().equals("OVERDUE") && item.getDueDate().after(now))
		{
			item.setEventType("DUE");
		}
	}

	/**
	 * Get instance of notification item composite with required parameters
	 * @param item
	 * @param discoverable
	 * @param senders
	 * @param receivers
	 * @param recipientDeletionPolicy
	 * @return
	 */
	private NotificationItemComposite getNotificationItemComposite(NotificationItem item, DiscoverableItem discoverable,
	        NotificationActors senders, NotificationActors receivers,
	        DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy) 
	{
		NotificationItemComposite composite = new NotificationItemComposite(item, senders, receivers, recipientDeletionPolicy);
		composite.setAddActors(discoverable.getAddActors());
		return composite;
	}

	/**
	 * Performs basic argument checks and checks that notifications are enabled, the admin
	 * has not disabled this source and the learning module rules allow the item
	 * @param item DiscoverableItem
	 * @return true if the check was okay
	 */
	private boolean checkValidAddItemRequest(DiscoverableItem item) 
	{
		// The asserts fail fast on a null item, null source id, invalid course id or unsupported
		// source type; these raise errors, while the boolean result only reports a quiet skip.
		NautilusToolbox.assertNotNull(item, "item");
		NautilusToolbox.assertNotNull(item.getSourceId(), "item.sourceId");
		NautilusToolbox.assertParam(Id.isValid(item.getCourseId()), "item.courseId", "Invalid course id");
		NautilusToolbox.assertParam(this.getSourceTypes().contains(item.getSourceId().getSourceType()), "item.sourceId.sourceType", 
			"Invalid source type: " + item.getSourceId().getSourceType());
	
		// The three checks short-circuit in this order, so the Learning Unit lookup, which loads
		// content and may rewrite the title, happens only when notifications are enabled and the
		// source is not disabled by the admin.
		return _notificationManager.isNotificationsEnabled() && 
		      !_notificationManager.isAdminMethodDisabled(item.getSourceId(),item.getCourseId()) &&
		      handleLearningModuleEvent(item);
	}
	
	/**
	 * @return the supported source types
	 */
	private static Collection<String> getSourceTypes() 
	{
		// The module map is loaded lazily on first use and cached in a static field shared by all
		// instances; the check-then-set is not synchronized.
		if (_supportedModulesMap == null)
			_supportedModulesMap = DiscoverableModuleFactory.getModulesMap();
		
		return _supportedModulesMap.keySet();
	}

	/**
	 * @param sourceType
	 * @return DiscoverableModule for the given source type
	 */
	private static DiscoverableModule getDiscoverableModule(String sourceType)
	{
		if (_supportedModulesMap == null)
			_supportedModulesMap = DiscoverableModuleFactory.getModulesMap();
		
		return _supportedModulesMap.get(sourceType);
	}
	
	/**
	 * create the NofiticationItem instance (aka the content record) for a given schedulable item based on sourcetype
	 * @param scheduledItem
	 * @return
	 */
	private NotificationItem createNotificationItem(SchedulableItem scheduledItem)
	{
		NotificationItem item = populateCommonAttributes(scheduledItem);
		item.setType(NotificationItem.Type.SCHEDULED);
		item.setStartDate(scheduledItem.getStartDate());
		item.setDueDate(scheduledItem.getDueDate());
		item.setEndDate(scheduledItem.getEndDate());
		
		return item;
	}
	
	/**
	 * create the NofiticationItem instance (aka the content record) for a given available item based on sourcetype
	 * @param availableItem
	 * @return
	 */
	private NotificationItem createNotificationItem(AvailableItem availableItem)
	{
		NotificationItem item = null; 
		
		item = populateCommonAttributes(availableItem);
		item.setType(NotificationItem.Type.AVAILABLE);
		item.setEndDate(availableItem.getEndDate());
				
		return item;
	}

	/**
	 * populate NotificationItem with common attributes
	 * @param discoverableItem
	 * @return
	 */
	private NotificationItem populateCommonAttributes(DiscoverableItem discoverableItem)
	{
		Id courseId = discoverableItem.getCourseId();
		String title = discoverableItem.getTitle();
		Id ownerUserId = discoverableItem.getOriginatorUserId();
		
		NotificationItem item = new NotificationItem(courseId, title, ownerUserId, discoverableItem.getSourceId(),
				discoverableItem.getContentId(),new GregorianCalendar(), discoverableItem.isImportant());
		item.setOverrideSettings(discoverableItem.getOverrideSettings());
		item.setCanReplace(discoverableItem.getCanReplace());

		return item;
	}

	/**
	 * @see blackboard.platform.nautilus.service.DiscoveryManager#removeItem(blackboard.platform.nautilus.SourceId)
	 */
	public void removeItem(SourceId sourceId) 
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: removeItem.  Removing item with Id: "+ sourceId;
		NautilusToolbox.logInfo(logEntry);
		this.removeItem(sourceId, false);
	}
	
	/**
	 * @see blackboard.platform.nautilus.service.DiscoveryManager#removeItem(blackboard.platform.nautilus.SourceId, boolean)
	 */
	public void removeItem(SourceId sourceId, boolean allEventTypes) 
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: removeItem.  Removing item with Id: "+ sourceId + " and allEventTypes = "+ allEventTypes;
		NautilusToolbox.logInfo(logEntry);
		_notificationManager.removeNotification(sourceId, allEventTypes);
	}
	
	/** 
	 * Removes all notifications with a given parent Id and source type
	 * @param forParentId
	 * @param sourceType
	 */
	public void removeAllNotifications(String forParentId,String sourceType)
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: removeAllNotifications.  Removing all notifications with parent Id: "+ forParentId;
		NautilusToolbox.logInfo(logEntry);
		_notificationManager.removeAllNotifications(forParentId, sourceType);	
	}

	/**
	 * @param e
	 * @param messageKey
	 * @throws NotificationException
	 */
	private void handleError(Exception e, String messageKey)
	{
		// A NotificationException is rethrown as is, so nested calls through this class are not
		// wrapped twice; anything else is wrapped with the localized message for the given key.
		if (e instanceof NotificationException)
		{
			NautilusToolbox.logError("Throwing NotificationException with message key: "+ messageKey, e);
			throw (NotificationException)e;
		}
			
		NautilusToolbox.logError("Throwing error with message key: "+ messageKey, e);
		
		throw new NotificationException(getLocalizedString(messageKey), e);
	}	
	
	/**
	 * @see blackboard.platform.nautilus.service.DiscoveryManager#setUseQueueForAdd(boolean)
	 */
	public void setUseQueueForAdd(boolean useQueueForAdd) 
	{
		// log the method and parameters 
		String logEntry = "Class: DiscoveryManagerImpl, Method: setUseQueueForAdd.  Setting useQueueForAdd to " + useQueueForAdd;
		NautilusToolbox.logInfo(logEntry);
		
		this._useQueueForAdd = useQueueForAdd;
	}
	
	/**
	 * returns true if the queue is enabled
	 * @return
	 */
	public boolean isQueueEnabled()
	{
		return _useQueueForAdd;
	}
	
	/**
	 * Updates the course content Id, source type, event URL and title for all notifications with the given course content Id.
	 * The source type is only passed on if it is a supported one.
	 * @param oldContentId
	 * @param newContentId
	 * @param newSourceType
	 * @param eventUrl
	 * @param title
	 */
	public void updateCourseContentId(Id oldContentId, Id newContentId, String newSourceType, String eventUrl, String title)
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: updateCourseContentId.  Updating course content Id from: " + oldContentId + " to new Id: " + newContentId;
		NautilusToolbox.logInfo(logEntry);
		
		try
		{
			String newSrcType = null;
			// An unsupported or null source type is passed on as null, so the store keeps the
			// existing source type instead of writing an unknown one.
			if(getSourceTypes().contains(newSourceType))
			{
				newSrcType = newSourceType;
			}
			
			_notificationManager.updateCourseContentId(oldContentId, newContentId, newSrcType, eventUrl, title);
		}
		catch(Exception e)
		{
			handleError(e, UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}		
	}
	
	/**
	 * Updates an existing notification item representing the source tool item being changed
	 * 
	 * @param oldItem SimpleNotificationItem of the old item before update
	 * @param newItem SimpleNotificationItem of the new item after update
	 * @return boolean
	 * 			   Set to true if the notification item was updated. False if not
	 */
	public boolean updateNotificationBySourceTool(SimpleNotificationItem oldItem, SimpleNotificationItem newItem)
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: updateNotificationBySourceTool.  Updating notification: " + oldItem + " to: " + newItem;
		NautilusToolbox.logInfo(logEntry);
		
		boolean updated = false;
		if(newItem != null && (StringUtil.notEmpty(newItem.getOutcomeDefinitionCategory())))
		{
			Iterator it = getSourceTypes().iterator();
			while(it.hasNext())
			{
				String sourceType = (String) it.next();
				DiscoverableModule tool = getDiscoverableModule(sourceType);
				if(tool.isOutcomeDefinitionCategory(newItem.getOutcomeDefinitionCategory()))
				{
					tool.updateNotification(oldItem, newItem);
					updated = true;
					break;
				}
			}
		}
		return updated;
	}
	
	/**
	 * Resets the recipient status of an existing item or adds the item if it does not exist
	 * 
	 * @throws NotificationException
	 * @param discoverable
	 * @param senders
	 * @param receivers
	 * @param policy
	 */
	public void addOrResetRecipientStatus(DiscoverableItem discoverable, NotificationActors senders, NotificationActors receivers,  DiscoverableItem.RecipientDeletionPolicy policy)
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: addOrResetRecipientStatus.  Adding/Resetting recipient status on item: " + discoverable + " for receivers: " + receivers ;
		NautilusToolbox.logInfo(logEntry);
		
		try
		{
			if(discoverable != null)
			{
				SourceId sourceId = discoverable.getSourceId();
				
				if(sourceId != null)
				{
					NotificationItem item = _notificationManager.getNotification(sourceId, false);
					if(item != null)
					{
						// An existing item only has its recipient status reset to UNPROCESSED; its
						// attributes and actors are left untouched.
						_notificationManager.updateStatus(item.getId(), NotificationItemRecipient.Status.UNPROCESSED);
					}
					else
					{
						addDiscoverableItem(discoverable, senders, receivers, policy);
					}
				}
				
			}
		}
		catch(Exception e)
		{
			handleError(e, UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}		
	}

	/**
	 * Adds a discoverable item
	 * 
	 * @throws NotificationException
	 * @param discoverable
	 * @param senders
	 * @param receivers
	 * @param recipientDeletionPolicy
	 */
	private void addDiscoverableItem(DiscoverableItem discoverable, NotificationActors senders, NotificationActors receivers,DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy) 
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: addDiscoverableItem.  Adding discoverable item " + discoverable;
		NautilusToolbox.logInfo(logEntry);
	 		
		// A discoverable that is neither scheduled nor available is ignored.
		if(discoverable instanceof SchedulableItem)
		{
			addScheduledNotification((SchedulableItem) discoverable, senders, receivers, recipientDeletionPolicy);							
		}
		else if(discoverable instanceof AvailableItem)
		{	
			addAvailableNotification((AvailableItem)discoverable, senders, receivers, recipientDeletionPolicy);
		}
	}
	
	/**
	 * Removes a discoverable item by parent Id and source type
	 * @param parentId
	 * @param sourceType
	 */
	public void removeByParentAndSourceType(Id parentId, String sourceType)
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: removeByParentAndSourceType.  Removing by parent: " + BaseSourceId.getIdAndDataType(parentId) + " and source type: " + sourceType;
		NautilusToolbox.logInfo(logEntry);
		
	 	try
	 	{
	 		_notificationManager.removeByParentAndSourceType(BaseSourceId.getIdAndDataType(parentId), sourceType);
		}
		catch(PersistenceRuntimeException pre)
		{
			// A key-not-found failure means there was nothing to remove and is ignored; every
			// other persistence failure propagates unwrapped.
			if(pre.getIsKeyNotFoundException())
			{
				//fail silently if the key passed in doesn't need to be removed.				
			}
			else throw pre;
		}
	}
	
	/**
	 * Removes a discoverable item by parent Id and source Id
	 */
	public void removeByParentPk1AndSourcePk1(Id parentId, Id sourceId)
	{
		NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: removeByParentPk1AndSourcePk1.  Removing by parent: " + BaseSourceId.getIdAndDataType(parentId) + " and source: " + BaseSourceId.getIdAndDataType(sourceId));
		_notificationManager.removeByParentPk1AndSourcePk1(BaseSourceId.getIdAndDataType(parentId), BaseSourceId.getIdAndDataType(sourceId));
	}

	/**
	 * Removes a discoverable item by parent ID set and source type
	 * @param parentIdSet
	 * @param sourceType
	 */
	public void removeByParentAndSourceType(Set<Id> parentIdSet, String sourceType)
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: removeByParentAndSourceType.  Removing by parent ids: " + parentIdSet + " and source type: " + sourceType;
		NautilusToolbox.logInfo(logEntry);

		try
		{
			_notificationManager.removeByParentAndSourceType(parentIdSet, sourceType);			
	 	}
		catch(Exception e)
		{
			handleError(e, DELETE_NOTIFICATION_ERROR_MSG_KEY);
		}		
	}
	
	/**
	 * Removes disocverable item source id set and source type
	 * 
	 * @param sourcePk1Set
	 * @param sourceType
	 */
	public void removeBySourceAndSourceType(Set<Id> sourcePk1Set, String sourceType)
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: removeBySourceAndSourceType.  Removing by source ids: " + sourcePk1Set + " and source type: " + sourceType;
		NautilusToolbox.logInfo(logEntry);

		try
		{
			_notificationManager.removeBySourceAndSourceType(sourcePk1Set, sourceType);			
	 	}
		catch(Exception e)
		{
			handleError(e, DELETE_NOTIFICATION_ERROR_MSG_KEY);
		}
	}
	
	/**
	 * Removes discoverable item by source id and source type
	 * 
	 * @param sourcePk1
	 * @param sourceType
	 */
	public void removeBySourcePk1AndSourceType(Id sourcePk1, String sourceType)
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: removeBySourcePk1AndSourceType. Removing by source: " + BaseSourceId.getIdAndDataType(sourcePk1) + 
		" and source type: " + sourceType;
		NautilusToolbox.logInfo(logEntry);
		try
		{
	 		_notificationManager.removeBySourcePk1AndSourceType(BaseSourceId.getIdAndDataType(sourcePk1), sourceType);
		}
		catch(PersistenceRuntimeException pre)
		{
			if(pre.getIsKeyNotFoundException())
			{
				//fail silently if the key passed in doesn't need to be removed.				
			}
			else
			{	
				throw pre;
			}
		}
	}
	
	/**
	 * Removes discoverable item by source id, source type and owner id
	 * 
	 * @param sourcePk1
	 * @param sourceType
	 * @param ownerId
	 */
	public void removeBySourcePk1AndSourceTypeAndOwnerId(Id sourcePk1, String sourceType, Id ownerId)
	{
		String sourceIdString = BaseSourceId.getIdAndDataType(sourcePk1);
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: removeBySourcePk1AndSourceTypeAndOwnerId. Removing by source: "  + sourceIdString
		+ ", source type: " + sourceType + ", and owner id: " + ownerId.toExternalString();
		
		NautilusToolbox.logInfo(logEntry);
		
		try
		{
	 		_notificationManager.removeBySourcePk1AndSourceTypeAndOwnerId(sourceIdString, sourceType, ownerId);
		}
		catch(PersistenceRuntimeException pre)
		{
			if(pre.getIsKeyNotFoundException())
			{
				//fail silently if the key passed in doesn't need to be removed.				
			}
			else
			{	
				throw pre;
			}
		}
	}
	
	/**
	 * Removes a discoverable item by parent Id, source type and event type
	 * @param parentId
	 * @param sourceType
	 * @param eventType
	 */
	public void removeByParentAndSourceTypeAndEventType(String parentId, String sourceType, String eventType)
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: removeByParentAndSourceTypeAndEventType.  Removing by parent: " + parentId + ", source type: "+sourceType+ " and event type: " + eventType;
		NautilusToolbox.logInfo(logEntry);
	 	try
	 	{
	 		_notificationManager.removeByParentAndSourceTypeAndEventType(parentId, sourceType, eventType);
	 	}
		catch(PersistenceRuntimeException pre)
		{
			if(pre.getIsKeyNotFoundException())
			{
				//fail silently if the key passed in doesn't need to be removed.	
			}
			else throw pre;
		}
	}
	
	/**
	 * Gets an application's source type based on the outcomeDefinitionCategory
	 * 
	 * @param outcomeDefintionCategory
	 *                            The category of the outcome
	 * @return String
	 *              The source type corresponding to the passed in category.     
	 */
	public String getSourceTypeByOutcomeDefinitionCategory(String outcomeDefintionCategory)
	{
		String srcType = "";
		if(StringUtil.notEmpty(outcomeDefintionCategory))
		{
			Iterator it = getSourceTypes().iterator();
			while(it.hasNext())
			{
				String sourceType = (String) it.next();
				DiscoverableModule tool = getDiscoverableModule(sourceType);
				if(tool.isOutcomeDefinitionCategory(outcomeDefintionCategory))
				{
					srcType = sourceType;
					break;
				}
			}
		}
		return srcType;
	}
	
	/**
	 * Get the BaseSourceId based on the SimpleNotificationItem
	 * 
	 * @param notification
	 *                      SimpleNotificationItem of an application
	 * @return BaseSourceId
	 *                     The BaseSourceId corresponding to the passed in SimpleNotificationItem. 
	 */
	public BaseSourceId getBaseSourceId(SimpleNotificationItem notification)
	{
		BaseSourceId baseSourceId = null;
		
		if(notification != null && StringUtil.notEmpty(notification.getOutcomeDefinitionCategory()))
		{
			Iterator it = getSourceTypes().iterator();
			while(it.hasNext())
			{
				String sourceType = (String) it.next();
				DiscoverableModule tool = getDiscoverableModule(sourceType);
				if(tool.isOutcomeDefinitionCategory(notification.getOutcomeDefinitionCategory()))
				{
					baseSourceId = tool.getBaseSourceId(notification);
					break;
				}
			}
		} 
		return baseSourceId;
	}
	
	/**
	 * Tell manager to update recipients
	 * 
	 * @param sourceId
	 * @param senders
	 * @param receivers
	 * @param deletionPolicy
	 */
	public void updateRecipients(SourceId sourceId, NotificationActors senders, NotificationActors receivers, DiscoverableItem.RecipientDeletionPolicy deletionPolicy)
	{
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: updateRecipients.  Updating recipients on source Id: " + sourceId;
		NautilusToolbox.logInfo(logEntry);
		
		NotificationItem notificationItem = null;
		notificationItem = _notificationManager.getNotification(sourceId,false);
		if(notificationItem != null)
		{
            NotificationItemComposite composite = new NotificationItemComposite(notificationItem, senders, receivers, deletionPolicy);                       
            composite.setNotificationItem(notificationItem);
            composite.setActorOperation(NotificationItemComposite.ActorOperation.REPLACE);
               
        	// REPLACE makes the given actors take the place of the stored ones; nothing happens
        	// when no notification exists for the source id.
        	if(_useQueueForAdd)
        	{
            	// queue version
            	_queueManager.updateRecipients(composite);
            }
            else
            {
            	// non queue version
            	_notificationManager.addPendingData(composite);        	
            }	
		}
	}
	
	/**
	 * @param courseId
	 * @return
	 * @throws PersistenceException 
	 */
	private Course loadCourse(Id courseId) throws PersistenceException
	{
        BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
        CourseDbLoader loader = (CourseDbLoader) pm.getLoader("CourseDbLoader");
        Course course = loader.loadById(courseId);
        return course;
	}
	
	/**
	 * Re-sends new notification(s) through the module of the given source type
	 * @param notificationItem
	 * @param senders
	 * @param receivers
	 * @param sourceTypeOfParent
	 */
	public void resendNewNotification(SimpleNotificationItem notificationItem, NotificationActors senders, NotificationActors receivers, String sourceTypeOfParent)
	{
		NautilusToolbox.assertNotNull(notificationItem, "notificationItem");
		// At least one of senders and receivers must be given.
		NautilusToolbox.assertParam((senders != null || receivers != null), "actors", "Invalid actors");
		NautilusToolbox.assertParam(StringUtil.notEmpty(sourceTypeOfParent), "sourceTypeOfParent", "Invalid source type");
		
		DiscoverableModule module = getDiscoverableModule(sourceTypeOfParent);
		// A source type with no registered module is logged and ignored rather than failing the
		// call.
		if(!(module == null))
			module.resendNewNotification(notificationItem, senders, receivers);
		else
		{
			NautilusToolbox.logError("Failed to call resendNewNotification because no modules were found based on specified source type", null);
		}
	}
	
	/**
	 * Add or append actors to existing scheduled notification item
	 * @param scheduledItem
	 * @param senders
	 * @param receivers
	 * @param recipientDeletionPolicy
	 */
	public void addOrAppendActors(SchedulableItem scheduledItem, NotificationActors senders, NotificationActors receivers, DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy)
	{
		try
		{
			if(scheduledItem != null)
			{
				SourceId sourceId = scheduledItem.getSourceId();
				if(sourceId != null)
				{
					//check if item exists in the DB 
					NotificationItem existingItem = _notificationManager.getNotification(scheduledItem.getSourceId(), false);
					if(existingItem != null)
					{
						// An existing item still goes through the enablement, admin and Learning
						// Unit checks before actors are appended; a missing item is added through
						// addScheduledNotification, which performs the same checks.
						if(checkValidAddItemRequest(scheduledItem))
						{
							processAddOrAppendActors(existingItem, scheduledItem, senders, receivers, recipientDeletionPolicy);
						}
					}
					else 
					{
						//add the item if it doesn't exist in the DB
						addScheduledNotification(scheduledItem, senders, receivers, recipientDeletionPolicy);
					}
				}
			}
		}
		catch(Exception e)
		{
			handleError(e,UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}	
	}

	/**
	 * Process add or append actors
	 * @param item
	 * @param discoverable
	 * @param senders
	 * @param receivers
	 * @param recipientDeletionPolicy
	 */
	private void processAddOrAppendActors(NotificationItem item, DiscoverableItem discoverable, NotificationActors senders, NotificationActors receivers, DiscoverableItem.RecipientDeletionPolicy recipientDeletionPolicy)
    {
	   NotificationItemComposite composite = getNotificationItemComposite(item, discoverable, senders, receivers, recipientDeletionPolicy);
	   // APPEND adds the given actors to those already stored rather than replacing them.
	   composite.setActorOperation(NotificationItemComposite.ActorOperation.APPEND);
	            
	   if(_useQueueForAdd)
	   {
		 	// queue version
		 	_queueManager.updateRecipients(composite);
       }
       else
       {
          	// non queue version
          	_notificationManager.addPendingData(composite);
       }
    }
	
	/**
	 * Delete the recipients of a scheduled notification based on policy
	 * 
	 * @param sourceId
	 *                 The source id of the scheduled notification for which recipients need to be deleted
	 * @param senderUserIds
	 *                 Set of user ids who were added as senders
	 * @param receiverUserIds
	 *                 Set of user ids who were added as receiver
	 * @param replacementPolicy
	 *                 The RecipientDeletionPolicy which specifies which recipients need to be removed (all, senders or receivers)
	 */
	public void deleteOverridenRecipients(SourceId sourceId, Set<Id> senderUserIds, Set<Id> receiverUserIds, DiscoverableItem.RecipientDeletionPolicy replacementPolicy)
	{
		try
		{
			_notificationManager.deleteOverridenRecipients(sourceId, senderUserIds, receiverUserIds, replacementPolicy);
		}
		catch(Exception e)
		{
			handleError(e,UPDATE_NOTIFICATION_ERROR_MSG_KEY);
		}
	}	
	
	/**
	 * Removes the recipients based on user Id and source id
	 * @param sourceId
	 * @param userId
	 */
	public void removeRecipientsBySourceIdAndUserId(SourceId sourceId, Id userId)
	{
		_notificationManager.removeRecipientsBySourceIdAndUserId(sourceId, userId);
	}
	
	/**
	 * Entry-point for kicking off Content Notifications based on NautilusBlitzConfig object that specifies
	 * blitz type, course selection criteria, and source info. The blitz is queued as a task unless
	 * the course is unavailable.
	 *
	 * @param blitzConfig
	 */
	public void initiateNotificationBlitz(NautilusBlitzConfig blitzConfig) throws Exception
	{
		NautilusToolbox.assertNotNull(blitzConfig, "NautilusBlitzConfig");
		
		// log the method and parameters
		String logEntry = "Class: DiscoveryManagerImpl, Method: initiateNotificationBlitz.  Adding " + blitzConfig.getSourceName() + " Blitz to QueuedTaskManag.";
		NautilusToolbox.logInfo(logEntry);
		
		boolean doBlitz = true;
		Course course = null;
		
        // Enrollment-only blitzes skip the availability check here; it is made per course when the
        // blitz runs. A course id that loads no course fails here before any task is queued.
        if(StringUtil.notEmpty(blitzConfig.getCourseId()) && !blitzConfig.getBlitzDataType().equals(InternalDiscoveryManager.BlitzDataType.ENROLLMENT.getName()))
        {
        	Id courseId = Id.generateId(Course.DATA_TYPE, blitzConfig.getCourseId());
        	course = loadCourse(courseId);
        	doBlitz = course.getIsAvailable();
        	if(!doBlitz)
        	{
	        	logEntry = "Class: DiscoveryManagerImpl, Method: initiateNotificationBlitz.  Terminate processing for " + blitzConfig.getSourceName() + " Notifications because the course: " + course.getCourseId() + " is unavailable.";
	        	NautilusToolbox.logInfo(logEntry);
        	}
        }
        
        if(doBlitz)
        {
			QueuedTaskManager qtm = QueuedTaskManagerFactory.getInstance();
			QueueTask task = new QueueTask();
			String title = getBlitzTaskTitle(blitzConfig,course);
			task.setTitle(title);		
			task.setType(QueueTask.Type.NAUTILUS_CONTENT_BLITZ);
			// The config is serialized into the task arguments, so it must hold all data the task
			// needs, including the task title set by getBlitzTaskTitle.
			task.setArguments(ObjectSerializer.serializeObject(blitzConfig));
			qtm.addTask(task);
        }
	}
	
	/**
	 * Builds the bundle key for the blitz task title and stores the localized title in the config
	 * @param blitzConfig
	 * @param course
	 */
	private String getBlitzTaskTitle(NautilusBlitzConfig blitzConfig, Course course)
	{
		String title = "";
		String sourceName = blitzConfig.getSourceName();
		
		// The title is a bundle reference "bundle|key|args" with comma separated arguments, for
		// example source "Tests" and course "C1" give
		// "nautilus|nautilus.blitz.title.with.source.and.course|Tests,C1".
		if(StringUtil.notEmpty(sourceName) && course != null)
			title = "nautilus|nautilus.blitz.title.with.source.and.course|"+sourceName+","+course.getCourseId();
		else if(StringUtil.notEmpty(sourceName))
			title = "nautilus|nautilus.blitz.title.with.source|"+sourceName;	
		else if(course != null)
			title = "nautilus|nautilus.blitz.title.with.course|"+course.getCourseId();
		else
			title = "nautilus|nautilus.blitz.title|";
		
		// The localized form is stored in the config while the raw reference is returned for the
		// task title, so the task can be localized again when displayed.
		String formattedTitle = LocalizationUtil.getEmbeddedBundleString(title);
			blitzConfig.setTaskTitle(formattedTitle);
		
		// return title without internationalization
		return title;
	}
			
	/**
	 * Process Content and/or Enrollment blitz for the courses in the given config, then posts the
	 * blitz e-mail and clears the task's uuid.
	 *
	 * @param config
	 */
	public void processNotificationBlitz(NautilusBlitzConfig config) throws Exception
	{		
		NautilusToolbox.assertNotNull(config, "NautilusBlitzConfig");
		NautilusToolbox.assertParam(StringUtil.notEmpty(config.getAllCourseIds()), "courseId(s)", "Invalid course id(s)");
		NautilusToolbox.assertParam(StringUtil.notEmpty(config.getBlitzDataType()), "blitzDataType", "Invalid blitz data type");
		BlitzDataType blitzDataType = BlitzDataType.fromName(config.getBlitzDataType());
		NautilusToolbox.assertNotNull(blitzDataType, "BlitzDataType");

		// Blitz rows must be written directly, not queued, so the uuid is attached before
		// postBlitzEmail and clearUUID run below; this switches the shared flag off for the whole
		// manager instance and it is not restored.
		setUseQueueForAdd(false);
		
		// get uuid.
		String taskId = config.getTaskId();

		NotificationItemRecipient.Status status = NotificationItemRecipient.Status.NOTIFIED;
        
		if(blitzDataType.equals(InternalDiscoveryManager.BlitzDataType.ENROLLMENT))
		{
			processEnrollmentBlitz(blitzDataType, config, taskId, status);
		}
		else
		{
			processContentBlitz(blitzDataType, config, taskId, status);
		}

		// Order matters: the blitz e-mail is posted while recipients still carry the task uuid,
		// and only then is the uuid cleared.
		_distributionManager.postBlitzEmail(taskId);
		
		_notificationManager.clearUUID(taskId);
	}

	/**
	 * Process Enrollment Blitz for every available course that already has first-level notifications
	 */
	private void processEnrollmentBlitz(BlitzDataType blitzDataType, NautilusBlitzConfig config, String taskId, NotificationItemRecipient.Status status) throws Exception
	{
		NautilusToolbox.assertParam(blitzDataType.equals(InternalDiscoveryManager.BlitzDataType.ENROLLMENT), "blitzDataType", "Invalid blitzDataType");

		// With notifications disabled the blitz does nothing for any course, yet the caller still
		// posts the e-mail and clears the uuid.
		if (!_notificationManager.isNotificationsEnabled())  return;
		
		Set<String> courseIdSet = config.getCourseIdsSet();
		
		try
		{
			for(String strCourseId : courseIdSet)
			{
				Id courseId = Id.generateId(Course.DATA_TYPE, strCourseId);
				Course course = loadCourse(courseId);
				if(course.getIsAvailable())
				{
					Map<String,Map<String,SourceId>> sourceTypeToSourceIdMap =  _notificationManager.loadSourceIdsForFirstLevelNotificationsByCourseId(courseId);
					// A course without first-level notifications is skipped in an enrollment-only
					// blitz; only courses that already have notifications get the delta enrollment
					// pass.
					boolean isFullBlitz = sourceTypeToSourceIdMap == null || sourceTypeToSourceIdMap.size() == 0;
					
					if(!isFullBlitz)
					{					
						NautilusToolbox.logInfo("Processing Enrollment Blitz for course: " + strCourseId);
						_notificationManager.deltaEnrollmentBlitz(courseId, taskId,status);
					}
				}
				else
				{
					NautilusToolbox.logInfo("Did not processing Enrollment Blitz for course: " + strCourseId + ", because the course is unavailable.");
				}
			}
		}
		catch (Exception e)
        {
			// The error is logged and rethrown unchanged, so processNotificationBlitz stops before
			// posting the e-mail and clearing the uuid.
			NautilusToolbox.logInfo("Error occurred during processing Enrollment Blitz in InternalDiscoveryManager"); 
            throw e;
        }
		
		return;
	}

	
	/**
	 * Process Content Blitz
	 */
	private void processContentBlitz(BlitzDataType blitzDataType, NautilusBlitzConfig config, String uuid, NotificationItemRecipient.Status status) throws Exception
	{
		NautilusToolbox.assertParam(blitzDataType.equals(InternalDiscoveryManager.BlitzDataType.CONTENT) || blitzDataType.equals(InternalDiscoveryManager.BlitzDataType.CONTENT_AND_ENROLLMENT), "blitzDataType", "Invalid blitzDataType");
		
		try
		{
			if (!_notificationManager.isNotificationsEnabled())  return;
			
			Id courseId = Id.generateId(Course.DATA_TYPE, config.getCourseId());
			Course course = loadCourse(courseId);
			if(course.getIsAvailable())
			{
				NautilusToolbox.logInfo("Class: DiscoveryManagerImpl, Method: processContentBlitz.  Starting Content blitz for course with id: " + config.getCourseId());

				Collection<DiscoverableModule> availableModules = DiscoverableModuleFactory.getModules(); 
				Map<String,Map<String,SourceId>> sourceTypeToSourceIdMap =  _notificationManager.loadSourceIdsForFirstLevelNotificationsByCourseId(courseId);
	 
				// "CR" marks the course notification; a map whose only entry is "CR" is treated
				// like a course with no notifications, so content is generated as a full blitz.
				boolean isOnlyCourseAvailable = sourceTypeToSourceIdMap != null && sourceTypeToSourceIdMap.size() == 1 && sourceTypeToSourceIdMap.containsKey("CR");
				boolean isFullBlitz = sourceTypeToSourceIdMap == null || sourceTypeToSourceIdMap.size() == 0 || isOnlyCourseAvailable;
				
				// enrollment blitz is only performed for a combined Content/Enrollment blitz when the course
				// already has notifications, or only the course notification
				if(((!isFullBlitz || isOnlyCourseAvailable) && blitzDataType.equals(InternalDiscoveryManager.BlitzDataType.CONTENT_AND_ENROLLMENT)))
				{
					_notificationManager.deltaEnrollmentBlitz(courseId, uuid,status);
				}
				
				for(DiscoverableModule module : availableModules)
				{
					Map<String,SourceId> map = sourceTypeToSourceIdMap == null ? null : sourceTypeToSourceIdMap.get(module.getSourceInfo().getType());
					// The keys of the per-module map are the sources that already have
					// notifications, and the module is told to skip them; when the course has none
					// for this source type, the shared empty set is passed so nothing is excluded.
					Set<String> excludeNotifications = (map == null || map.size() == 0) ? EMPTY_NOTIFICATION_EXCLUSIONS : map.keySet();
					// VIRGIN is asked for when the course has no first-level notifications at all,
					// or only the course one; otherwise MIDSTREAM, so modules only fill in what is
					// missing.
					List<NotificationRegistrationInfo> notifications = module.generateStartupNotifications(
							courseId,
							isFullBlitz ? DiscoverableModule.StartupType.VIRGIN : DiscoverableModule.StartupType.MIDSTREAM,
							excludeNotifications);
	 				
					if(notifications != null && notifications.size() > 0)
					{
						for(NotificationRegistrationInfo info : notifications)
						{
							DiscoverableItem discoverable = info.getNotification();

							NotificationItem item = null; 
							
							// Anything that is not an AvailableItem is assumed to be a
							// SchedulableItem; a different DiscoverableItem subtype fails on this
							// cast.
							if(discoverable instanceof AvailableItem)
							{
								item = createNotificationItem((AvailableItem) discoverable);							
							}
							else
							{
								item = createNotificationItem((SchedulableItem) discoverable);
							}
						
							// Set uuid for NotificationItemRecipients created from this blitz
							// so that they can be identified later
							processAddRequest(item, discoverable, info.getSenders(), info.getReceivers(), DiscoverableItem.RecipientDeletionPolicy.NONE, uuid, status);
						}				
					}	
				}
			}
		}
		catch (Exception e)
        {
			NautilusToolbox.logError("Error occurred during processing Content Blitz in InternalDiscoveryManager for course: " + config.getCourseId(), e); 
            throw e;
        }
	}
	
}
