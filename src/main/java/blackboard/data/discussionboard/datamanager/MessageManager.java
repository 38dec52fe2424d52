package blackboard.data.discussionboard.datamanager;

import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.util.lang.Prerelease;

import java.util.Collection;
import java.util.List;

/**
 * Discussion board message utility API
 *
 */
@Prerelease
public interface MessageManager
{
  /**
   * Loads a message
   * @param messageId
   * @return Message object
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public Message loadById(Id messageId) throws PersistenceException, KeyNotFoundException;

  /**
   * Loads top level message
   * @param messageId
   * @return Message object
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public Message loadTopThreadById(Id messageId) throws PersistenceException, KeyNotFoundException;

  /**
   * Associates a status indicator with the loaded message.
   * @param messageId
   * @param userId
   * @return message object with a status indicator
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public Message loadWithStatus(Id messageId, Id userId)
      throws PersistenceException, KeyNotFoundException;

  /**
   * Loads a Message for the subject lifecycle.
   * @param lifecycle the lifecycle settings for the Message
   * @param forumId
   * @return Message object
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> loadByForumIdAndLifecycle(Id forumId, Message.MessageLifecycle lifecycle)
      throws PersistenceException,KeyNotFoundException;

  /**
   * Persists a message
   *
   * @param message
   * @throws ValidationException
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public void save(Message message) throws ValidationException, PersistenceException, KeyNotFoundException;

  /**
   * Removes a message and all of it's children and it's parent message's associated information.
   * @param messageId
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public void removeMessageById(Id messageId)
      throws PersistenceException, KeyNotFoundException;

  /**
   * <p>Collects an Id, Subject and Body from a list of Messages objects specified by a String array
   * of Ids and returns a List.</p>
   * @deprecated
   * @param idsArray
   * @return messages
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  @Deprecated
  public List<Message> collectMessagesByIds(String idsArray)
      throws PersistenceException, KeyNotFoundException;

  /**
   * <p>Collects an Id, subject, and body from a list of Messages objects specified by a String array
   * of Ids and returns a List.</p>
   * @param ids
   * @param userId
   * @param userHasEditRight
   * @return messages
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> collectMessagesWithStatusByStringIds(String[] ids, Id userId,
                                                            boolean userHasEditRight)
      throws PersistenceException, KeyNotFoundException;

  /**
  * Loads an attachment
  * @param attachmentId
  * @return an attachment
  * @throws PersistenceException
  * @throws KeyNotFoundException
  */
 public MessageAttachment loadAttachment(Id attachmentId)
      throws PersistenceException, KeyNotFoundException;

 /**
   * Removes an attachment only
   * @param attachmentId
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
 public void removeAttachment(Id attachmentId)
      throws PersistenceException, KeyNotFoundException;

  /**
   * Returns the body of the given message's parent as a String. Unlike the other loaders in this
   * interface it declares no checked exceptions.
   */
  public String getParentBody(Message m);

  /**
   * Loads a list of message based on thread Id. The thread view loads one thread of conversations
   * @param threadId
   * @param userId
   * @param userHasEditRight
   * @return
   */
 public List<Message> collectMessagesWithStatusByThreadId(Id threadId, Id userId, boolean userHasEditRight)
     throws PersistenceException, KeyNotFoundException;

  /**
   * Loads a list of message based on a list of thread Ids
   * @param threadIds
   * @param forumId
   * @param userId
   * @param userHasEditRight
   * @return
   */
 public List<Message> collectMessagesWithStatusByThreadIds(List<Id> threadIds, Id forumId,
                                                            Id userId, boolean userHasEditRight)
     throws PersistenceException, KeyNotFoundException;

  /**
   * Collect Messages By Thread Id
   * @param threadId
   * @return
   */
 public List<Message> collectMessagesByThreadId(Id threadId)
     throws PersistenceException, KeyNotFoundException;

  /**
   * Loads an unread message
   * @param forumId
   * @param userId
   * @return
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> loadUnreadByForum(Id forumId, Id userId)
      throws PersistenceException, KeyNotFoundException;

  /**
   * Loads all message by forum
   * @param forumId
   * @return Message list for the forum
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> loadAllByForum(Id forumId) throws PersistenceException, KeyNotFoundException;

	/**
	 * Collects the unread messages of the given user in the given forum.
	 */
	public List<Message> collectUnreadMessagesByUserIdAndForumId(Id userId, Id forumId, boolean deleteCheck)
			throws PersistenceException, KeyNotFoundException;

  /**
	 * Collects the unread messages of the given user in the given thread.
	 */
  public List<Message> collectUnreadMessagesByUserIdAndThreadId(Id userId, Id threadId, boolean deleteCheck)
			throws PersistenceException, KeyNotFoundException;

  /**
   * Returns whether or not any of the annonyimous messages are blank. If so, it means
   * a prior exception occurred when calculation anonymous names.
   * @param messages
   * @return
   */
 public boolean containsOnlyCalculatedUserNames(Collection<Message> messages);
}
