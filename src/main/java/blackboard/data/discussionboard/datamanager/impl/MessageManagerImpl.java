/*
 * Serves discussion-board messages: it loads them (mostly by handing off to the default
 * MessageDbLoader with fixed status, count and tag flags), saves them with default dates, manages
 * attachments and tags, and creates and finds moderation explanation messages. Save operations go
 * through the default MessageDbPersister and MessageAttachmentDbPersister, and tag links go
 * through one MessageTagDao shared by every instance. reorderTree turns a flat message list into
 * thread order by building a position-path key for each message from its parent chain. Those keys
 * are then sorted by the inner LayerComparator.
 */
package blackboard.data.discussionboard.datamanager.impl;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.data.discussionboard.MessageCounts;
import blackboard.data.discussionboard.MessageTag;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.discussionboard.datamanager.MessageManager;
import blackboard.data.discussionboard.datamanager.MessageManagerEx;
import blackboard.data.discussionboard.datamanager.UserMsgStateManager;
import blackboard.data.discussionboard.datamanager.UserMsgStateManagerFactory;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.discussionboard.MessageAttachmentDbLoader;
import blackboard.persist.discussionboard.MessageAttachmentDbPersister;
import blackboard.persist.discussionboard.MessageDbLoader;
import blackboard.persist.discussionboard.MessageDbPersister;
import blackboard.persist.discussionboard.impl.MessageTagDao;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.DiscussionBoardFileManager;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.tagging.Tag;
import blackboard.platform.tagging.service.TagDbLoader;
import blackboard.platform.tagging.service.TagDbPersister;
import blackboard.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class MessageManagerImpl implements MessageManager , MessageManagerEx
{
  	 /**
  	  * Static and created once for the class, so every MessageManagerImpl shares this DAO; only
  	  * the tag add and remove methods use it.
  	  */
  	 private static MessageTagDao _msgTagDao = new MessageTagDao();

	 public Message loadById(Id id) throws  PersistenceException, KeyNotFoundException
	 {
		 // Returns the loader's result unchanged; a missing id surfaces as KeyNotFoundException
		 // from the loader.
		 return  MessageDbLoader.Default.getInstance().loadById(id);
	 }
	 public Message loadTopThreadById(Id message_id) throws PersistenceException, KeyNotFoundException
	 {
		 return MessageDbLoader.Default.getInstance().loadTopThreadById(message_id);
	 }	 

	 /**
		 * Load a message together with the given user's status for it.
		 */
		public Message loadWithStatus(Id msg_id, Id user_id) throws PersistenceException, KeyNotFoundException
		{
			return MessageDbLoader.Default.getInstance().loadWithStatusByIdAndUserId(msg_id,user_id);
		}
	 
	 public List<Message> loadByForumIdAndLifecycle(Id id,Message.MessageLifecycle ml) throws PersistenceException, KeyNotFoundException
	 {
		 return MessageDbLoader.Default.getInstance().loadByForumIdAndLifeCycle(id,ml);
	 }

	 public List<Message> loadUnreadByForum(Id forum_id,Id user_id) throws PersistenceException, KeyNotFoundException
	 {
		 // Fetches all messages for the forum, then makes one UserMsgState lookup per message, so
		 // the number of state queries grows with the forum size.
		 List<Message> list  = MessageDbLoader.Default.getInstance().loadByForumId(forum_id);
			List<Message> ls = new ArrayList<Message>();
			if(list !=null && list.size()>0)
			{
				for(int i=0;i<list.size();i++)
				{
					Message message = (Message) list.get(i);
					// A new state manager is built on each pass; a null result means the user has
					// no state row for that message.
					UserMsgState ums=new UserMsgStateManagerImpl().loadByMessageIdAndUserId(message.getId(),user_id);
					// Only messages with no state row or a read count of exactly zero count as
					// unread; any earlier view keeps a message out of the result.
					if(ums==null || ums.getMsgReadCount()==0)
					{
						ls.add(message);
					}
				}	
				return ls;
			}
			else
			{
					// A null or empty loader result is passed back as is, so callers can receive
					// null here rather than an empty list.
					return list;
			}

	 }
	 public List<Message> loadAllByForum(Id forum_id) throws PersistenceException, KeyNotFoundException
	 {
		 // Uses the loader's loadAllByForumId, a different query from the loadByForumId used by
		 // the other forum methods here.
		 List<Message> list  = MessageDbLoader.Default.getInstance().loadAllByForumId(forum_id);
		 return list;
	 }
	 
	 public List<Message> loadAllMessagesByForumIdAndUserId(Id forum_id,Id user_id) throws PersistenceException, KeyNotFoundException
	 {
		 // Filters the forum's messages by author in memory; Objects.equals makes a null user_id
		 // match the messages whose user id is null.
		 List<Message> list  = MessageDbLoader.Default.getInstance().loadByForumId(forum_id);
			List<Message> ls = new ArrayList<Message>();
			if(list !=null && list.size()>0)
			{
				for(int i=0;i<list.size();i++)
				{
					Message message = (Message) list.get(i);
					if(Objects.equals(message.getUserId(), user_id))
					{
						ls.add(message);
					}
				}	
				return ls;
			}
			else
			{
					// Like loadUnreadByForum, a null loader result is returned unchanged.
					return list;
			}

	 }	 

	 /**
	  * @see blackboard.data.discussionboard.datamanager.MessageManager#loadThreads(blackboard.persist.Id)
	  */
	 public List<Message> loadThreads(Id forum_id) throws PersistenceException, KeyNotFoundException
	 {
		 List<Message> list  = MessageDbLoader.Default.getInstance().loadByForumId(forum_id);
		 return list;
	 }	 

	 public List<Message> loadThreadsWithStatusByForumIdAndUserId(Id forumId, Id userId, boolean loadTags, boolean flagRollup) throws PersistenceException, KeyNotFoundException
	 {
		 // The third loader flag is always passed as false; the tag and rollup flags are forwarded
		 // from the caller.
		 return  MessageDbLoader.Default.getInstance().loadTopThreadsWithStatusAndCountsByForumId(forumId, userId, false, loadTags, flagRollup);
	 }
	 /**
	  * @see blackboard.data.discussionboard.datamanager.MessageManager#loadMessageWithStatusByParentMessageAndUserIds(blackboard.persist.Id, blackboard.persist.Id)
	  */
	 public List<Message> loadMessageWithStatusByParentMessageAndUserIds(Id messageId, Id userId) throws PersistenceException, KeyNotFoundException 
	 {
		 // All three trailing loader flags are fixed to false here.
		 return  MessageDbLoader.Default.getInstance().loadMessageThreadWithStatus(messageId, userId, false, false, false);
	 }
	 
	 /**
	  * @see blackboard.data.discussionboard.datamanager.MessageManager#save(blackboard.data.discussionboard.Message)
	  */
	
	  public void save(Message msg)throws  ValidationException, PersistenceException,KeyNotFoundException
	  {
	      // Only unset dates are filled, so a message that already has an edit or post date keeps
	      // it. The two dates come from separate Calendar.getInstance calls and can differ
	      // slightly. A null message skips both checks and goes straight to the persister.
	      if (msg != null && msg.getEditDate() == null)
	      {
	    	  msg.setEditDate(Calendar.getInstance());
	      }
	      if(msg != null && msg.getPostDate() == null)
	      {
	    	  msg.setPostDate(Calendar.getInstance());
	      }
	  	   MessageDbPersister.Default.getInstance().persist(msg);
	  }

	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#saveLifeCycleAndThreadLock
	   */
	  public void saveLifeCycleAndThreadLock(Message msg)throws  ValidationException, PersistenceException,KeyNotFoundException
	  {
	  	  // Saves through a dedicated persister call for lifecycle and thread lock, rather than
	  	  // the full persist used by save.
	  	  MessageDbPersister.Default.getInstance().saveMessageLifeCycleAndThreadLock(msg);
	  }

	   public void saveAttachment(Message msg,MessageAttachment msgAttachment)throws  ValidationException, PersistenceException,KeyNotFoundException
	   {
	       // With a null attachment, nothing is saved, not even the message. Otherwise the message
	       // is persisted first with the attachment set on it, and the attachment record is
	       // persisted after it.
	       if (msgAttachment != null)
	       {
	    	   msg.setAttachment(msgAttachment);
	 	   	   MessageDbPersister.Default.getInstance().persist(msg);
	 	   	   MessageAttachmentDbPersister.Default.getInstance().persist(msgAttachment);
	       }
	   }
	   
	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManager#removeMessageById(blackboard.persist.Id)
	   */
	  public void removeMessageById(Id id) throws PersistenceException, KeyNotFoundException
	  {
			 // Delegates the delete by id directly to the persister, with no checks or related
			 // cleanup here.
			 MessageDbPersister.Default.getInstance().deleteById(id);
	  }
	  
	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#collectMessagesByIds(java.lang.String)
	   */
	  public List<Message> collectMessagesByIds(String ids) throws PersistenceException, KeyNotFoundException
	  {
		  // The ids arrive as one string, which is passed unparsed to the loader.
		  return  MessageDbLoader.Default.getInstance().collectMessagesByIds(ids);
		  
	  }
	  
	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#collectMessagesWithStatusByStringIds(java.lang.String[], blackboard.persist.Id, boolean)
	   */
	  public List<Message> collectMessagesWithStatusByStringIds (String messageIds[], Id currentUserInContext, boolean loadTags) 
	  throws PersistenceException, KeyNotFoundException 
	  {
	      List<Id> msgIds = new ArrayList<Id>();
	      for (String messageId: messageIds) 
	      {
	        // Each string is turned into an Id of Message.DATA_TYPE before the batch load. A null
	        // array fails in the for-each before any loading.
	        msgIds.add (Id.generateId(Message.DATA_TYPE, messageId));
	      }
	      
	      // The two flags before loadTags are fixed to true.
	      return  MessageDbLoader.Default.getInstance().loadMessagesByMsgIdsWithStatus(msgIds, currentUserInContext,
	                                                                   true,true, loadTags);
	  }
	  
	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#collectMessagesByUserIdAndForumId(blackboard.persist.Id, blackboard.persist.Id, blackboard.persist.Id, boolean)
	   */
	  public List<Message> collectMessagesByUserIdAndForumId (Id authorId, Id userId, Id forumId, boolean loadTags) 
	  throws PersistenceException, KeyNotFoundException 
	  {
	      return MessageDbLoader.Default.getInstance().loadMessagesByForumIdAndAuthorIdWithStatus (forumId, userId, authorId, 
	                                                                                         true, true, loadTags);
	  }
	  
	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#collectMessagesByUserIdAndThreadId(blackboard.persist.Id, blackboard.persist.Id, blackboard.persist.Id, boolean)
	   */
	  public List<Message> collectMessagesByUserIdAndThreadId (Id authorId, Id userId, Id threadId, boolean loadTags) 
	  throws PersistenceException, KeyNotFoundException 
	  {
	      return MessageDbLoader.Default.getInstance().loadMessagesByThreadIdAndAuthorIdWithStatus (threadId, userId, authorId, 
	                                                                                             true, true, loadTags);
	  }
	  
	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#collectMessagesWithStatusByThreadId(blackboard.persist.Id, blackboard.persist.Id, boolean)
	   */
	  public List<Message> collectMessagesWithStatusByThreadId (Id threadId, Id currentUserIdInContext, boolean loadTags) 
	  throws PersistenceException, KeyNotFoundException 
	  {
	      // Differs from collectUnreadMessagesByUserIdAndThreadId only in the first flag, which is
	      // false here and true there.
	      return MessageDbLoader.Default.getInstance().loadMessagesByThreadIdWithStatus (threadId, 
	                                                                             currentUserIdInContext,
	                                                                             false, true, true, loadTags);
	  }
	  
	  /**
	   * @see MessageManagerEx#collectMessagesWithStatusByThreadIds(java.util.List, blackboard.persist.Id, blackboard.persist.Id, boolean)
	   */
	  public List<Message> collectMessagesWithStatusByThreadIds(List<Id> threadIds, Id forumId, Id currentUserId, 
	                                                            boolean loadTags)
	  throws PersistenceException, KeyNotFoundException
	  {
	      // Passes the forum id with the thread id list; both status flags before loadTags are
	      // fixed to true.
	      return MessageDbLoader.Default.getInstance().loadMessagesByThreadIdsWithStatus(threadIds, forumId, 
	                                                                                     currentUserId, true, 
	                                                                                     true, loadTags);
	  }
	  
	  /**
	   * @see MessageManagerEx#collectMessagesByThreadId(blackboard.persist.Id)
	   */
      public List<Message> collectMessagesByThreadId(Id threadId)
	  throws PersistenceException, KeyNotFoundException
	  {
	      return MessageDbLoader.Default.getInstance().collectMessagesByThreadId(threadId);
	  }
	  
	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#collectUnreadMessagesByUserIdAndForumId(blackboard.persist.Id, blackboard.persist.Id, boolean)
	   */
	  public List<Message> collectUnreadMessagesByUserIdAndForumId (Id userId, Id forumId, boolean loadTags) 
	  throws PersistenceException, KeyNotFoundException 
	  {
	      // Uses the same forum status query as the thread variant, with its first three flags set
	      // to true.
	      return MessageDbLoader.Default.getInstance().loadMessagesByForumIdWithStatus(forumId, userId, true, 
	                                                                                   true, true, loadTags);
	  }
	  
	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#collectUnreadMessagesByUserIdAndThreadId(blackboard.persist.Id, blackboard.persist.Id, boolean)
	   */
	  public List<Message> collectUnreadMessagesByUserIdAndThreadId (Id userId, Id threadId, boolean loadTags)
	  throws PersistenceException, KeyNotFoundException 
	  {
	      // Same loader call as collectMessagesWithStatusByThreadId, but with the first flag true.
	      return MessageDbLoader.Default.getInstance().loadMessagesByThreadIdWithStatus(threadId, userId, 
	                                                                                    true, true, true, loadTags);
	  }
	  
	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#loadAttachment(blackboard.persist.Id)
	   */
	  public MessageAttachment loadAttachment(Id msg_id)throws PersistenceException, KeyNotFoundException
	  {
		  // Looks up the attachment by the id of its parent message, not by the attachment's own
		  // id.
		  MessageAttachment msgAttach = MessageAttachmentDbLoader.Default.getInstance().loadByMessageId(msg_id);
		  return msgAttach;
	  }
	  
	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#saveAttachment(blackboard.data.discussionboard.MessageAttachment)
	   */
	  public void saveAttachment(MessageAttachment msgAttach)throws ValidationException, PersistenceException, KeyNotFoundException
	  {
		  MessageAttachmentDbPersister.Default.getInstance().persist(msgAttach);
	  }
	  
	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#removeAttachment(blackboard.persist.Id)
	   */
	  public void removeAttachment(Id msgAttach_id)throws PersistenceException, KeyNotFoundException
	  {
		  // Deletes only the attachment record by its id; unlike the two-argument
		  // removeAttachment, it does not touch the stored file.
		  MessageAttachmentDbPersister.Default.getInstance().deleteById(msgAttach_id);
	  }
	  
	  /**
	   * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#collectMessagesBySearch(blackboard.persist.Id, java.lang.String, java.lang.String, java.lang.String, java.lang.String, blackboard.persist.Id, boolean)
	   */
	  public List<Message> collectMessagesBySearch(Id userId, 
		                                           String keyword, 
		                                           String startDate, 
		                                           String endDate, 
		                                           String scopeLevel, 
		                                           Id scopeId, 
		                                           boolean loadTags )
           	      throws PersistenceException, KeyNotFoundException
		  {
			  // The loader takes its arguments in a different order from this method: scopeLevel
			  // and scopeId come before keyword and the two date strings. Keep this mapping when
			  // changing either signature.
			  return MessageDbLoader.Default.getInstance().loadMessagesBySearchWithStatus(userId, 
					                                                                              scopeLevel, 
					                                                                              scopeId, 
					                                                                              keyword, 
					                                                                              startDate, 
					                                                                              endDate,
					                                                                              true,true,loadTags);
		  }
	  
	  
	  /**
	   * Re-order the tree returned by the query from db, so the reordered list is built in correct parent-child
	   * tree structure
	   * @param msgs the original list returned by query
	   * @return the reordered sub tree.
	   */
	  public TreeMap<String, Message>  reorderTree(List<Message> msgs)
	  {
	      // Indexes messages by external id string so that buildKey can walk from each message up
	      // to its ancestors within this list.
	      Map<String, Message> msgs_hash = new HashMap<String, Message>();
	      // LayerComparator is an inner, non-static class, so it is created through this instance.
	      MessageManagerImpl.LayerComparator comp = this.new LayerComparator();
	      // When two messages produce keys that compare equal, the later put replaces the earlier
	      // message in the map.
	      TreeMap<String, Message> result_hash = new TreeMap<String, Message>(comp);
	      for (Message msg: msgs)
	      {
	          msgs_hash.put(msg.getId().toExternalString(), msg);
	      }
	      for (Message msg : msgs)
	      {
	          // Each key is the path of parent positions from the top message down. For example, a
	          // top message at position 1 gets layer_1, its reply at position 2 gets layer_1_2,
	          // and that reply's first child gets layer_1_2_1.
	          String key = this.buildKey(msgs_hash, msg);
	          result_hash.put(key, msg);
	      }
	      return result_hash;
	  }
	  
	  
	  private String buildKey(Map<String, Message> msgs_hash, Message msg)
	  {
	      // Stays empty when the parent is not in the list, so the key becomes an underscore
	      // followed by the position, such as _3. The comparator still orders it, because it
	      // ignores the first segment.
	      String key = "";
	      Message parent = null;
	      
	      // A null or unset parent id marks a top-level message, which gets the layer_ prefix and
	      // ends the recursion.
	      if((msg.getParentId() != null) && (msg.getParentId().isSet()))
	      {
	          parent = msgs_hash.get(msg.getParentId().toExternalString());
	          if (parent != null)
	          {
	              // Recursion depth equals the number of ancestors present in the list.
	              key = this.buildKey(msgs_hash, parent);
	          }
	          return key + "_" + msg.getMessageStatus().getParentPosition();
	      }
	      else
	          return "layer_" + msg.getMessageStatus().getParentPosition();
	  }
	  
	  /**
	   * Orders the keys built by buildKey so that parents come before their replies and siblings
	   * sort by numeric position.
	   */
	  public class LayerComparator implements Comparator<String> {
	      public int compare(String k1, String k2)
	      {
	          int value1;
	          int value2;
	          // The segment before the first underscore (layer, or empty for an orphan key) is
	          // skipped, because the loop starts at index 1.
	          String[] keys1 = k1.split("_");
	          String[] keys2 = k2.split("_");
	          int length = Math.min(keys1.length, keys2.length);
	          for (int i=1; i<length; i++)
	          {
	              // Segments are compared as integers, not text. For layer_1_2 against layer_1_10,
	              // index 1 ties at 1 and index 2 gives 2 - 10 = -8, so position 2 sorts first. A
	              // non-numeric segment throws NumberFormatException.
	              value1 = Integer.parseInt(keys1[i]);
	              value2 = Integer.parseInt(keys2[i]);
	              if (value1 != value2)
	              {
	                  return (value1 - value2);
	              }
	          }
	          
	          // When one key is a prefix of the other, the shorter key sorts first. For layer_1
	          // against layer_1_2 the result is 2 - 3 = -1, which puts the parent ahead of its
	          // reply.
	          return (keys1.length-keys2.length);
	      }
	  }
	  
	  
	  /**
	  * @see blackboard.data.discussionboard.datamanager.MessageManager#recordMessageView (blackboard.data.discussionboard.Message, blackboard.persist.Id)
	  */
	  public UserMsgState recordMessageView (Message message, Id userId) 
	  {
	    // This empty state is what the caller gets if any step below throws, because every
	    // exception is swallowed.
	    UserMsgState ums = new UserMsgState();
	    try
	    {
	      // update hit count for the message
	      int hit_count = message.getHitCount() + 1;
	      // The count is raised on the passed object before the save. If the save then fails, the
	      // object keeps the higher count and the read state is never recorded.
	      message.setHitCount (hit_count);

          //save the updated hit count
		  MessageDbPersister.Default.getInstance().saveMessageHitCount(message);


	      //record the message read
	      UserMsgStateManager userMsgMgr = UserMsgStateManagerFactory.getInstance();
	      // Runs only after the hit count save succeeds; its result replaces the default state.
	      ums = userMsgMgr.recordMessageReadStateAndReadCount (message.getId (), userId);
	    }
	    catch(Exception e)
	    {
	      //consume the exception here, shouldn't affect main thread
	    }
	    return ums;
	  }
	  
	  /**
	  * @see blackboard.data.discussionboard.datamanager.MessageManager#recordMessageHitCount (blackboard.data.discussionboard.Message)
	  */
	  public Message recordMessageHitCount (Message message)    throws Exception
	  {
	    // Unlike recordMessageView, this goes through the full save, so it also fills any missing
	    // edit or post date. Exceptions propagate to the caller.
	    int hit_count = message.getHitCount() + 1;
	    message.setHitCount (hit_count);
	    save (message);

	    return message;
	  }
	  
	  public String getParentBody(Message message) 
	  {
		  // Stays null when the parent id is not set. Any exception, such as a null message, a
		  // null parent id, a failed load or a null body, yields an empty string instead.
		  String parent_body = null;
		  Message pMsg= new Message();
		  try
		  {
			  if ((message.getParentId()).isSet()) 
			  {
				  pMsg = loadById ((message.getParentId()));
				  parent_body = pMsg.getBody().getText();
              }
		  }
			catch (Exception e) 
			{
				parent_body = "";
			}
	      return parent_body;
	  }
	  
	  /**
	     * Get the message that the explanation is for from the explanation message
	     * @param explanationMsg
	     * @return
	     * @throws PersistenceException
	     */
	    public Message getReturnMsgByExplanationMsg(Message explanationMsg)throws PersistenceException
	    {
	      // Returns null when the message is null or has no set parent id; otherwise loads the
	      // parent, which is the message the explanation refers to.
	      if(null!=explanationMsg)
	      {
	          Id returnedMsgId=explanationMsg.getParentId();
	          if(null!=returnedMsgId&&returnedMsgId.isSet())
	          {
	          return loadById(returnedMsgId);
	          }
	      }
	      return null;
	    }
	    
	    /**
	     * Check if the msg is an return reason message
	     * @param msg
	     * @return
	     */
	    public boolean isReturnedExplanation(Message msg)
	    {
	  	    // The lifecycle check runs first. The subject-based check runs only for messages whose
	  	    // lifecycle is not REJECTED_EXPLANATION.
	  	    if(null!=msg&&(msg.getLifecycle().equals(Message.MessageLifecycle.REJECTED_EXPLANATION)||isReturnedExplanationLegacyCheck(msg)))
	  	    {
	  	        return true;
	  	    }
	  	    return false;
	    }

	    /**
	     * Older return reason messages are recognised by their localized subject
	     * @param msg
	     * @return
	     */
	    private boolean isReturnedExplanationLegacyCheck(Message msg)
	    {
	  	    // Uses the same bundle key, moderation.explanation, that createReturnMessage writes as
	  	    // the subject. The match is an exact string equality.
	  	    BbResourceBundle dbBundle = BundleManagerFactory.getInstance().getBundle("discussion_board");
	  	    if(null!=msg&&msg.getSubject().equals(dbBundle.getString("moderation.explanation")))
	  	    {
	  	        return true;
	  	    }
	  	    return false;
	    }

	    /**
	     * Get explanation message of the return message
	     * @param messageId
	     * @return
	     * @throws PersistenceException
	     */
	    public Message getExplanationMessage(Id messageId)throws PersistenceException
	    {
	  	  // Searches only the direct replies and returns the first one that qualifies in the
	  	  // loader's order, or null if none does.
	  	  List<Message> childMessageList=MessageDbLoader.Default.getInstance().loadImmediateChildrenByMessageId(messageId);
	     	for(Message msg:childMessageList)
	     	{
	     	  if(isReturnedExplanation(msg))
	     	  {
	     	  	return msg;
	     	  }
	     	}
	     	return null;
	  	}
	    
	    /**
	  	 * Create return message for the parent message
	  	 * @param parentMessage
	  	 * @param explanation
	  	 * @param user
	  	 * @throws PersistenceException
	  	 * @throws ValidationException
	  	 */
	  	public void createReturnMessage(Message parentMessage,FormattedText explanation,User user)throws PersistenceException,ValidationException
	  	{
	  	    // The new message is a reply to parentMessage in the same forum. It sets both the
	  	    // REJECTED_EXPLANATION lifecycle and the bundle subject, so either test in
	  	    // isReturnedExplanation recognizes it.
	  	    BbResourceBundle dbBundle = BundleManagerFactory.getInstance().getBundle("discussion_board");	  	  	
	  		BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
	  		// The posted name is the user's short-form name as formatted by the current locale.
	  		String postname = locale.formatName (user, BbLocale.Name.SHORT);
	  		Message msg = new Message ();
	  		msg.setForumId(parentMessage.getForumId());
	  		msg.setParentId(parentMessage.getId());
	  		msg.setBody(explanation);
	  		msg.setSubject(dbBundle.getString("moderation.explanation"));
	  		msg.setLifecycle(Message.MessageLifecycle.REJECTED_EXPLANATION);
	  		msg.setPostedName(postname);
	  		msg.setUserId(user.getId());		
	  		// Goes through save, so the post and edit dates are set to now.
	  		save(msg);
	  	}
	  	
	  	   /**
	  	  * @see blackboard.data.discussionboard.datamanager.MessageManager#removeAttachment (blackboard.persist.Id, blackboard.persist.Id)
	  	  */
	  	   public void removeAttachment (Id course_id, Id msgAttach_id)
	  	   {
	  	      try
	  	      {
	  	          // Any failure, including a missing attachment record, is logged and not rethrown,
	  	          // so the caller never learns whether the delete happened.
	  	          MessageAttachment msgAttach = MessageAttachmentDbLoader.Default.getInstance().loadById (msgAttach_id);
	  	          Id message_id = msgAttach.getParentMsgId ();

	  	          // The file manager registered for Message.DATA_TYPE is cast to the
	  	          // discussion-board manager in order to reach getRootDirectory.
	  	          DiscussionBoardFileManager dMgr = (DiscussionBoardFileManager) FileSystemServiceFactory.getInstance().getFileManager(Message.DATA_TYPE);

	  	          // Attachment files live under a directory tied to both the course and the
	  	          // message that owns the attachment.
	  	          File dbDir = dMgr.getRootDirectory (course_id, message_id);
	  	          File attachDir = new File (dbDir, msgAttach.getFile ().getPath ());
	  	          //delete the file...
	  	          FileUtil.delete(attachDir);
	  	          //remove file reference from the attachment record.
	  	          msgAttach.setFile (new BbFile ("", 0L));
	  	          // The attachment record is kept. After the file is deleted, its reference is
	  	          // replaced with an empty BbFile of size zero and the record is saved again. If
	  	          // any earlier step throws, this save does not happen.
	  	          saveAttachment (msgAttach);
	  	      }
	  	      catch (Exception e)
	  	      {
	  	    	  // failures are logged
	  	    	  LogService logger = LogServiceFactory.getInstance();
	  	    	  logger.logError("Unable to remove message attachment " + msgAttach_id, e);
	  	      }
	  	   }
	  	   
	  	   /**
	  		 * @see blackboard.data.discussionboard.datamanager.MessageManager#loadMessageCountsByThreadId(blackboard.persist.Id,blackboard.persist.Id)
	  		 */
	  	   public MessageCounts loadMessageCountsByThreadId(Id msgId,Id userId)throws Exception
	  	   {
	  		   // Passes the message and user ids straight to the loader; the loader's counts are
	  		   // returned unchanged.
	  		   return MessageDbLoader.Default.getInstance().loadMessageCountsByThreadId(msgId,userId);
	  	   }

	  	   
    /**
     * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#addTagToMessage(blackboard.persist.Id, java.lang.String)
     */
    public void addTagToMessage( Id messageId, String tag )  throws PersistenceException, ValidationException {
        // Wraps the single id in a list so the batch method handles it.
        List<Id> ids = new ArrayList<Id>();
        ids.add(messageId);
        addTagToMessages(ids, tag);
    }


    /**
     * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#addTagToMessages(java.util.List, java.lang.String)
     */
    public void addTagToMessages( List<Id> messageIds, String tag ) throws PersistenceException, ValidationException {
        // The tag is resolved, or created, once before the loop. Each message then gets its own
        // MessageTag row.
        Tag t = getOrCreateTag(tag);
        
        for (Id messageId: messageIds) {
            try {
                // A PersistenceRuntimeException for one message is logged and the loop moves on,
                // so the remaining messages still get the tag.
                _msgTagDao.persist(new MessageTag(messageId, t.getId()));
            }catch(PersistenceRuntimeException e) {
                LogService logger = LogServiceFactory.getInstance();
                logger.logError("Message " + messageId.toExternalString() + " already has tag " + tag, e);
            }
        }
    }


    /**
     * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#removeTagFromMessage(blackboard.persist.Id, java.lang.String)
     */
    public void removeTagFromMessage( Id messageId, String tag ) throws PersistenceException, ValidationException {
        // Goes through getOrCreateTag, so removing a tag value that does not exist yet creates and
        // persists that tag before the delete.
        Tag t = getOrCreateTag(tag);
        _msgTagDao.deleteByMessageIdAndTagId(messageId, t.getId());
    }

    /**
     * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#collectMessagesByForumIdAndTag(blackboard.persist.Id, blackboard.persist.Id, blackboard.persist.Id, boolean)
     */
    public List<Message> collectMessagesByForumIdAndTag( Id forumId, Id userId, Id tagId, boolean loadTags )
            throws Exception {

       return MessageDbLoader.Default.getInstance().loadMessagesByForumIdAndTagIdWithStatus(forumId, userId, tagId, true, true, loadTags);
    }
    
    
    /**
     * Looks the tag up by its exact value. A KeyNotFoundException triggers creating and persisting
     * a new Tag, whose id the callers then use.
     */
    private Tag getOrCreateTag(String tag) throws PersistenceException, ValidationException {
        Tag t = null;
        try {
            t = TagDbLoader.Default.getInstance().loadByTagValue(tag);
        }catch(KeyNotFoundException e) {
            t = new Tag(tag);
            TagDbPersister.Default.getInstance().persist(t);
        }
        
        return t;
    }
    
    /**
    * @see blackboard.data.discussionboard.datamanager.MessageManagerEx#containsOnlyCalculatedUserNames(java.util.Collection<Message>)
    */
    public boolean containsOnlyCalculatedUserNames(Collection<Message> messages )
    {
	  // check if any messages are posted anonymous
      boolean isAnyUncalculated = true;
      // Returns false at the first message whose name is not calculated. Otherwise it returns
      // true, including for an empty collection.
      for(Message msg: messages)
      {
        if(!msg.getIsCalculatedName())
          return false;
      }
      return isAnyUncalculated;
      
    }

    /**
     * @see MessageManagerEx#findPreviousAndNextThreadIdsInForum(blackboard.persist.Id, blackboard.persist.Id, blackboard.persist.Id)
     */
    public Id[] findPreviousAndNextThreadIdsInForum(Id forumId, Id threadId, Id userId)
        throws PersistenceException {
        // Returns the loader's array unchanged.
        return MessageDbLoader.Default.getInstance().findPreviousAndNextThreadIdsInForum(forumId, threadId, userId);
    }


    public Id getCourseId(Id messageId)
    {
        try
        {
            // Resolves the message's forum and then asks ForumManagerImpl for that forum's course.
            // A checked PersistenceException is rethrown as an unchecked
            // PersistenceRuntimeException, which is why the method declares no exceptions.
            return new ForumManagerImpl().getCourseId(loadById(messageId).getForumId());
        }
        catch(PersistenceException e)
        {
            throw new PersistenceRuntimeException(e);
        }
    }
}
