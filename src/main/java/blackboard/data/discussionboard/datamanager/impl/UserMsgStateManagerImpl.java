package blackboard.data.discussionboard.datamanager.impl;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageStatus;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.discussionboard.datamanager.UserMsgStateManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.discussionboard.UserMsgStateDbLoader;
import blackboard.persist.discussionboard.UserMsgStateDbPersister;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.servlet.processing.LongRunningTaskThreadPoolServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * UserMessageStateManagerImpl provides methods for manipulating the user message state object.
 * 
 */
public class UserMsgStateManagerImpl implements UserMsgStateManager
{

  public UserMsgStateManagerImpl()
  {

  }

  /**
   * Constructs a UserMsgState object with the supplied message and user Ids and persists the object.
   * 
   * @param messageId
   * @param userId
   * @throws PersistenceException
   * @throws ValidationException
   */
  public UserMsgState create(Id messageId, Id userId) throws PersistenceException, ValidationException
  {
    UserMsgState ums = new UserMsgState();
    ums.setMsgMainId(messageId);
    ums.setUserId(userId);
    ums.setReadState(false);
    save(ums);
    return ums;

  }

  /**
   * Persists a UserMsgState object.
   * 
   * @param ums
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void save(UserMsgState ums) throws PersistenceException, ValidationException
  {
    UserMsgStateDbPersister.Default.getInstance().persist(ums);
  }

  /**
   * Loads all by message id.
   * 
   * @param message_id
   * @return
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<UserMsgState> loadAllByMessageId(Id message_id) throws KeyNotFoundException, PersistenceException
  {
    return UserMsgStateDbLoader.Default.getInstance().loadByMsgMainId(message_id);
  }

  /**
   * Loads a UserMsgState object by message id and user's id.
   * @param message_id
   * @param user_id
   * @return the state, or null if none exists
   * @throws PersistenceException
   */
  public UserMsgState loadByMessageIdAndUserId(Id message_id, Id user_id) throws PersistenceException
  {
    try
    {
      return UserMsgStateDbLoader.Default.getInstance().loadByMsgMainIdAndUserId(message_id, user_id);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Updates the read count for a list of messages
   * @param messageList
   * @param userId
   * @return
   * @throws Exception
   */
  public List<Message> updateUserMessageReadCount(List<Message> messageList, Id userId) throws Exception
  {
    // Each message's read count in the returned list is bumped in memory right away, so the caller
    // sees the new value; the stored counts are raised later on a pool thread. If that background
    // write fails it is only logged, and the two can drift apart.
    List<Id> messageIds = new ArrayList<Id>();
    for(Message m : messageList) {
    	messageIds.add(m.getId());
    	MessageStatus ms = m.getMessageStatus();
    	ms.setReadCount(ms.getReadCount() + 1);
    }
    // The list of ids is handed over, not copied. Callers must not change messageList's ids after
    // this call returns.
    LongRunningTaskThreadPoolServiceFactory.getInstance().executeTask(new UmsFutureUpdater(messageIds, userId), false);
    return messageList;
    
  }

  /**
   * Runs in one of two modes. Given a UserMsgState it saves that object; given message ids and a
   * user it does a bulk read-count increment. Errors are logged and never rethrown, because no
   * caller waits on the result.
   */
  private class UmsFutureUpdater implements Callable<Object>
  {
	  List<Id> _msgIds;
	  Id _userId;
	  UserMsgState _ums;
	  
	  public UmsFutureUpdater(UserMsgState umt) {
        _ums = umt;
      }
	  
	  public UmsFutureUpdater(List<Id> messageIds, Id userId) {
		  _msgIds = messageIds;
		  _userId = userId;
		  _ums = null;
	  }

      public Object call()
      {
    	if(_ums != null) {
	        try
	        {
	          save(_ums);	
	        	
	        }
	        catch (Exception e)
	        {
	          LogServiceFactory.getInstance().logError("Could not increment user message state for " + _ums.getId().toExternalString(), e);
	        }
    	}
    	else if(null!= _msgIds && _msgIds.size() > 0) {
    		try {
    			UserMsgStateDbPersister.Default.getInstance().incrementMessagesReadCount(_msgIds, _userId);
    			
    		}
    		catch(Exception e) {
    			LogServiceFactory.getInstance().logError("Could not increment user message state", e);
    		}
    		
    	}
        return null;
      }
      
  }

  /**
   * Returns the subscribed indicator.
   * 
   * @param message_id
   * @param user_id
   * @return
   */
  public String getSubscribedInd(Id message_id, Id user_id)
  {
    // "N" is returned when no state row exists, because the null result then throws in the try
    // block and is caught. Any other load failure also gives "N".
    String subscribed_ind = "N";
    try
    {
    	UserMsgState top_ums = loadByMessageIdAndUserId(message_id, user_id);
    	subscribed_ind = top_ums.getSubscribedInd();
    }
    catch (Exception e)
    {
    	subscribed_ind = "N";
    }
    return subscribed_ind;
  }

  /**
   * Sets the important flag.
   * 
   * @param message_id
   * @param user_id
   * @param isAdd
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void setFlag(Id message_id, Id user_id, boolean isAdd) throws PersistenceException, ValidationException
  {
    UserMsgState ums = new UserMsgState();
    try
    {
      // loadByMessageIdAndUserId turns KeyNotFoundException into null, so the null branch is the
      // one that builds a fresh state for a first-time flag.
      ums = loadByMessageIdAndUserId(message_id, user_id);
      if(ums == null)
      {
    	  ums = new UserMsgState();
          ums.setMsgMainId(message_id);
          ums.setUserId(user_id);
      }
    }
    catch (KeyNotFoundException e)
    {
      ums = new UserMsgState();
      ums.setMsgMainId(message_id);
      ums.setUserId(user_id);
    }
    if (isAdd)
    {
    	ums.setImportantInd("Y");
    }
    else
    {
    	ums.setImportantInd("N");
    }
    save(ums);
  }

  /**
   * Sets the rating for a message 
   * 
   * @param message_id
   * @param user_id
   * @param rating 
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void setRating(Id message_id, Id user_id, int rating) throws PersistenceException, ValidationException
  {
    UserMsgState ums = new UserMsgState();
    try
    {
      // A missing row gives null here, and a new state keyed by message and user is created so the
      // rating can still be saved.
      ums = loadByMessageIdAndUserId(message_id, user_id);
      if(ums == null)
      {
          ums = new UserMsgState();
          ums.setMsgMainId(message_id);
          ums.setUserId(user_id);
      }
    }
    catch (KeyNotFoundException e)
    {
      ums = new UserMsgState();
      ums.setMsgMainId(message_id);
      ums.setUserId(user_id);
    }
    ums.setRating(rating);
    save(ums);
  }

  /**
   * Toggles the thread subscribed flag and applies it to all messages in the thread.
   * 
   * @param message_id
   * @param user_id
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void setSubscribedInd(Id message_id, Id user_id) throws PersistenceException, ValidationException
  {
    Message msg = new Message();
    UserMsgState ums = new UserMsgState(), umsTree = new UserMsgState();
    MessageManagerImpl _messageMgr = new MessageManagerImpl();
    msg = _messageMgr.loadWithStatus(message_id, user_id);
    try
    {
      // Subscription is kept on the thread's top message, whose id is rebuilt from the ancestor
      // key in the message status.
      Id thread_id = Id.generateId(Message.DATA_TYPE, msg.getMessageStatus().getAncestorPK().intValue());
      ums = loadByMessageIdAndUserId(thread_id, user_id);
      if(ums == null)
      {
          ums = new UserMsgState();
          ums.setMsgMainId(thread_id);
          ums.setUserId(user_id);
      }
    }
    catch (KeyNotFoundException e)
    {
        // This branch is reached only through KeyNotFoundException. A missing thread row returns
        // null instead, and a new state for the top message is built in the try block.
        ums = new UserMsgState();
        ums.setMsgMainId(message_id);
        ums.setUserId(user_id);
    }
    // Toggles the value: "Y" becomes "N", and anything else, including null-safe non-"Y" values,
    // becomes "Y".
    if (ums.getSubscribedInd().equals("Y"))
    {
    	ums.setSubscribedInd("N");
    }
    else
    {
    	ums.setSubscribedInd("Y");
    }
    save(ums);
    List<Message> msgTree = _messageMgr.collectMessagesByThreadId(ums.getMsgMainId());
    // The value is copied to every message in the thread only when the thread holds more than one
    // message; a single-message thread keeps just the row saved above.
    if(msgTree != null && msgTree.size() > 1)
    {
      for(int i=0; i < msgTree.size(); i++)
      {
    	Message message = msgTree.get(i);
        try
        {
        	umsTree = loadByMessageIdAndUserId(message.getId(), user_id);
          if(umsTree == null)
          {
              umsTree = new UserMsgState();
              umsTree.setMsgMainId(message.getId());
              umsTree.setUserId(user_id);
          }
        }
        catch (KeyNotFoundException e)
        {
        	umsTree = new UserMsgState();
        	umsTree.setMsgMainId(message.getId());
        	umsTree.setUserId(user_id);
        }
        umsTree.setSubscribedInd(ums.getSubscribedInd());
        save(umsTree);
      }

    }
  }

  public void setUserReadStateForThread(Id threadId, Id userId, boolean isRead) throws PersistenceException {

    UserMsgStateDbPersister.Default.getInstance().updateThreadReadStatusByTopMsgId(isRead, threadId, userId);

  }
  
  public void setUserReadStateForMessage(Id messageId, Id userId, boolean isRead) throws PersistenceException {

	    UserMsgStateDbPersister.Default.getInstance().updateReadStatusByMsgId(isRead, messageId, userId);

	  }
  
  public void setUserReadStateToUnreadForAllUsers(Id messageId) throws PersistenceException
  {
	  UserMsgStateDbPersister.Default.getInstance().updateReadStatusToUnreadForAllUsers(messageId);
  }

/**
 * Raises this user's view count by one and marks the message read, starting at 1 for a first view.
 * The save runs asynchronously, so the returned object may not be stored yet and a failed save is
 * only logged.
 */
public UserMsgState recordMessageReadStateAndReadCount(Id messageId, Id userId) throws PersistenceException
{
	UserMsgState ums = new UserMsgState();
	try {
		ums = loadByMessageIdAndUserId(messageId, userId);
		if(ums != null){
			ums.setMsgReadCount(ums.getMsgReadCount() + 1);
		}
		else
		{
			ums = new UserMsgState();
            ums.setMsgMainId(messageId);
            ums.setUserId(userId);
            ums.setMsgReadCount(1);
		}
	} catch (KeyNotFoundException e) {
		ums = new UserMsgState();
        ums.setMsgMainId(messageId);
        ums.setUserId(userId);
        ums.setMsgReadCount(1);
	}
	ums.setReadState(true);
    LongRunningTaskThreadPoolServiceFactory.getInstance().executeTask(new UmsFutureUpdater(ums), false);
    return ums;
}

}
