package blackboard.platform.nautilus.service.impl;

import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.NotificationException;
import blackboard.platform.nautilus.internal.NotificationItem;
import blackboard.platform.nautilus.internal.NotificationItemComposite;
import blackboard.platform.nautilus.service.internal.DiscoveryQueueManager;
import blackboard.platform.nautilus.service.internal.DiscoveryQueueService;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The implementation of the DiscoveryQueueManager interface.
 *
 */
public class DiscoveryQueueManagerImpl implements DiscoveryQueueManager { 
  
  //The local queue reference used to track incoming data in memory
  private static volatile Queue<NotificationItemComposite> _queue = null;
 
  /**
   * A zero-length array passed to toArray makes it allocate a new array of the right type and
   * size. It is also the empty result.
   */
  private static final NotificationItemComposite [] EMPTY_NOTIFICATION_LIST = new NotificationItemComposite[0];
  
  /**
   * Processes any new notifications or pending data.
   * 
   * @param composite
   */
  @Override
  public void addNotification(NotificationItemComposite composite) {  
    
    //initialize queue if this is the first time function is called
    validateQueue();

    //Only queue the composite if actors are to be added
    if(composite.getAddActors()) {
      // A composite whose add-actors flag is off is dropped without being queued.
      appendToQueue(composite);          
    }    
    
  }
  
  /**
   * Processes any new notifications or pending data.
   * 
   * @param composite
   */
  @Override
  public void updateRecipients(NotificationItemComposite composite) {  
    
    //initialize queue if this is the first time function is called
    validateQueue();

    // Unlike addNotification, this queues regardless of the add-actors flag. Only appendToQueue's
    // id check applies.
    appendToQueue(composite);          
  }
  
  /**
   * Reads the oldest item off the queue. This call takes the data from the 
   * queue and adds/replaces recipients stored on the item.
   *  
   * @return
   */
  @Override
  public boolean processNextNotification() {    
    boolean processedData = false;
    
    // initialize queue if this is the first time function is called
    validateQueue();
    
    // poll removes the head without blocking and gives null when the queue is empty.
    NotificationItemComposite composite = _queue.poll();
    
    // The composite has already been removed by poll. On failure it is logged and not queued
    // again, and false is returned.
    if(composite != null) {      
      
      //If we yank an item off the queue, let's call persistPendingData
      try {          
        persistPendingData(composite);        
        processedData = true;
      } catch (Exception e) {
        NautilusToolbox.logError("Failed to add recipient for Queue item with notification id: " 
            + composite.getNotificationItemId(), e);        
      }
    }    
    return processedData;    
  }
  
  /**
   * Ensures the local queue is ready to be used, initializing it on first use.
   */
  private void validateQueue() {
    // Once the queue is set this skips the lock. initializeQueue checks again under the class
    // lock.
    if(_queue == null) {     
      initializeQueue();     
    }    
  }
  
  /**
   * Synchronize the queue init function to ensure only 1 thread gets through
   * to create a new queue.
   */
  private static synchronized void initializeQueue() {
    if(_queue == null) {      
      _queue = new ConcurrentLinkedQueue<NotificationItemComposite>();         
      // The service is initialised exactly once, together with creating the queue.
      DiscoveryQueueService.init();
    }    
  }
 
  /**
   * Adds an item to the queue and returns true if the item
   * was successfully added, false if not.
   * 
   * @param composite
   * @return
   */
  private boolean appendToQueue(NotificationItemComposite composite) {
    // A null composite, or one without a set notification id, is skipped but still reports true.
    // ConcurrentLinkedQueue is unbounded, so offer returns true.
    boolean succeeded = true;
    
    if(composite!= null 
        && composite.getNotificationItem().getId() != null 
        && composite.getNotificationItem().getId().getIsSet()) {      
        
      succeeded = _queue.offer(composite);      
    }
    
    return succeeded;    
  }
 
  /**
   * Attempts to initialize the queue if needed and returns an array 
   * representing the queue contents or an empty array.
   *
   * @return NotificationItemComposite[]
   */
  @Override
  public NotificationItemComposite[] getQueueContents() {    
    //If the queue is null or has a null head, at least attempt to initialize it, otherwise
    //we return the contents of the NotificationItemComposite array, which is potentially empty
    if(_queue != null && _queue.peek() != null) {
      // Returns a snapshot, so later changes to the queue do not affect the array.
      return _queue.toArray(EMPTY_NOTIFICATION_LIST);
    } else {
      // An empty but existing queue also ends up here. In that case validateQueue does nothing.
      validateQueue();
    }    
    return EMPTY_NOTIFICATION_LIST;    
  }
  
  /**
   * Looks for any notifications with expired data in the persistent store of
   * the NotificationStoreManager.  If there is data that should be refreshed 
   * after a server fail over, it will refresh it and return a boolean
   * which tells the caller whether the refresh succeeded or not.
   */
  @Override
  public boolean checkForDataLoss() {
    // A null or empty list of expired notifications counts as success.
    boolean succeeded = true;
    
    //Get all the pending data items left in the NotificationStore
    List<NotificationItem> notifications = 
      InternalNotificationStoreManagerFactory.getInstance().getNotificationByExpiredDataPendingInd();
   
    //First pull the outstanding data items for recovery by Nautilus server
    if(notifications != null && notifications.size() > 0) {
      //Initialize the queue
      validateQueue();
      
      Map<String, DiscoverableModule> modulesMap = DiscoverableModuleFactory.getModulesMap();
      NotificationItemComposite composite;
      
      //We're going to iterate through all the notification items found whose data we
      //need to recover after the server fail-over, if even one fails we are going
      //to stop and return false
      for(NotificationItem item : notifications) {        
        try {
          // After the first failure the loop keeps going but skips the remaining items, so one
          // failure stops further recovery.
          if(succeeded) {
            DiscoverableModule tool = modulesMap.get(item.getSourceType());
            // Items whose source type has no registered module are skipped without affecting the
            // result.
            if(tool != null) {
              //Load the modules and ask for all recipients for the item
              composite = tool.getRecipients(item);
              
              //Add the composite to the pending data processing queue and recover
              //recipients
              succeeded = appendToQueue(composite);             
            }            
          }        
        } catch(Exception e) {
          //IF we hit an exception here we are going to stop running through
          //items at the first sign of trouble and let the caller decide what to do
          NautilusToolbox.logWarning("Failed to recover recipient data for notification with id: " 
              + item.getId() + ", after server fail over.", e);
          succeeded = false;
        }
      }      
    }
    
    return succeeded;  
  }
  
  /**
   * Persists the pending data of the passed composite, or requeues it if its notification
   * already has pending data. Throws on invalid input or a missing notification item.
   */
  private void persistPendingData(NotificationItemComposite composite) {    
    InternalNotificationStoreManager mgr = 
      InternalNotificationStoreManagerFactory.getInstance();
    
    // Requires a composite with a set notification id. Passing null here throws rather than
    // returning.
    if(composite == null || composite.getNotificationItem().getId() == null 
        || !composite.getNotificationItem().getId().getIsSet()) {
      String msg = "Invalid parameters passed in to persistPendingData() in DiscoveryQueueManager.";      
      throw new IllegalArgumentException(msg);
    } else {
    
      //We either add new pending data - or if the notification is not pending any other
      //work - or the pending work is leading up to an append operation - we persist the data
      if(composite.getIsAddNew()) {
        mgr.addPendingData(composite);
      } else if(composite.getIsReplace() || composite.getIsAppend()){
          NotificationItem notificationItem = mgr.getNotification(composite.getNotificationItem().getId());          
        if(notificationItem == null) {
          String msg = "Failed to update recipients (by DiscoveryQueueManager) because the notification item does not exist.";
          throw new NotificationException(msg);          
        } else {
          //If its currently not pending any data 
          if(!notificationItem.getDataPending()) {
            mgr.addPendingData(composite);
          } else {
            //Update the recipients for the already pending data on the composite internal queue
            updateRecipients(composite);
          }         
        }
      }         
    }
  }
  
  /**
   * Returns true if the queue holds at least one item.
   *  
   * @return boolean
   */
  @Override
  public boolean hasItemsInQueue() {
    validateQueue();
    // peek leaves the head in place, so checking does not consume an item.
    return _queue.peek() != null;
  }
  
}
