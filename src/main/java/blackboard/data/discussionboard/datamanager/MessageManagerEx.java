package blackboard.data.discussionboard.datamanager;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.discussionboard.Message;
import blackboard.data.discussionboard.MessageAttachment;
import blackboard.data.discussionboard.MessageCounts;
import blackboard.data.discussionboard.UserMsgState;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.util.lang.Prerelease;

import java.util.List;
import java.util.TreeMap;

/**
 * Discussion board forum's message utility "Ex" API.
 *
 */
@Prerelease
public interface MessageManagerEx
{
  /**
   * Loads a list of threads given the passed in forum id.
   * @param forumId
   * @return messages
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> loadThreads(Id forumId)
      throws PersistenceException, KeyNotFoundException;

  /**
   * <p>Loads threads from a forum from a collection Messages having a particular statuses
   * for a particular user.  Statuses are: unread, attachments,</p>
   * @param forumId
   * @param userId
   * @param loadDeleted
   * @param showUnreadOnly
   * @return messages
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> loadThreadsWithStatusByForumIdAndUserId(Id forumId,
                                                               Id userId,
                                                               boolean loadDeleted,
                                                               boolean showUnreadOnly)
      throws PersistenceException,KeyNotFoundException;

  /**
   * <p>Loads all the messages with the given parent message id and with a status for the given user</p>
   * @param parentId parent Message id
   * @param userId user id
   * @return list of messages
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> loadMessageWithStatusByParentMessageAndUserIds(Id parentId,
                                                                      Id userId)
      throws PersistenceException,
             KeyNotFoundException;

  /**
   * Associates an attachment from a message
   * @param message
   * @param attachment
   * @throws PersistenceException
   * @throws ValidationException
   * @throws KeyNotFoundException
   */
  public void saveAttachment(Message message, MessageAttachment attachment)
      throws ValidationException,
             PersistenceException,
             KeyNotFoundException;

  /**
   * <p>Returns a List of messages specified by a search.</p>
   * @param forumId
   * @param subject
   * @param body
   * @param author
   * @param date
   * @param userId
   * @param userHasEditRight
   * @return messages
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> collectMessagesBySearch(Id forumId, String subject, String body,
                                               String author, String date, Id userId,
                                               boolean userHasEditRight)
      throws PersistenceException, KeyNotFoundException;

  // Persists changes to the subject attachment
  public void saveAttachment(MessageAttachment attachment)
      throws ValidationException, PersistenceException, KeyNotFoundException;


  /**
   * Saves the lifecycle and thread-lock state of the given message. It declares the same
   * exceptions as MessageManager.save.
   */
  public void saveLifeCycleAndThreadLock(Message message)
      throws ValidationException, PersistenceException, KeyNotFoundException;

  /**
   * Tells whether the message is a returned explanation. getReturnMsgByExplanationMsg resolves
   * such a message back to its return message.
   */
  public boolean isReturnedExplanation(Message message);

  /**
   * Loads an explanation message by its own id. Only PersistenceException is declared, with no
   * separate KeyNotFoundException.
   */
  public Message getExplanationMessage(Id explanationMessageId)
      throws PersistenceException;

  /**
   * Creates the return message for the given explanation message from the given text and user.
   */
  public void createReturnMessage(Message explanationMessage, FormattedText text, User user)
      throws PersistenceException, ValidationException;

  /**
   * Removes an attachment from the given message. Unlike MessageManager.removeAttachment(Id), it
   * also takes the message id and can throw ValidationException.
   */
  public void removeAttachment(Id attachId, Id messageId) throws PersistenceException, ValidationException;

  /**
   * Reorders the tree
   * @param messages
   */
  public TreeMap<String, Message> reorderTree(List<Message> messages);

  /**
   * Loads all Messages for the subject user filtered by forum
   * @param forumId
   * @param userId
   * @return message list
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> loadAllMessagesByForumIdAndUserId(Id forumId,
                                                  Id userId)
      throws PersistenceException,
             KeyNotFoundException;


  /**
   * Collect messages for a forum and a user
   * @param forumId
   * @param userId
   * @param groupId
   * @param userHasEditRight
   * @return message list
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> collectMessagesByUserIdAndForumId(Id forumId,
                                                         Id userId,
                                                         Id groupId,
                                                         boolean userHasEditRight)
      throws PersistenceException,
             KeyNotFoundException;


  /**
   * Collect messages for a thread and a user
   * @param threadId
   * @param userId
   * @param groupId
   * @param userHasEditRight
   * @return message list
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public List<Message> collectMessagesByUserIdAndThreadId(Id threadId,
                                                          Id userId,
                                                          Id groupId,
                                                          boolean userHasEditRight)
      throws PersistenceException,
             KeyNotFoundException;

  /**
   * Records that the user viewed the message and returns the resulting UserMsgState, whose columns
   * are named in UserMsgStateDef. No checked exceptions are declared.
   */
  public UserMsgState recordMessageView(Message msg, Id userId);

  /**
   * Records a hit on the message and returns a Message. It declares throws Exception, so callers
   * must catch or rethrow any checked exception.
   */
  public Message recordMessageHitCount(Message msg) throws Exception;

  /**
   * Loads message counts for the thread as seen by the given user. Like recordMessageHitCount, it
   * declares the broad throws Exception.
   */
  public MessageCounts loadMessageCountsByThreadId(Id threadId, Id userId)
    throws Exception;
  
  /**
   * Add tags to the message.
   *
   * @param messageId id of message to add tag to
   * @param tag tag string to add to message
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void addTagToMessage(Id messageId, String tag) throws PersistenceException, ValidationException;

  /**
   * Add tag to a list of messages.
   *
   * @param messageIds List of message ids
   * @param tag tag to add
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void addTagToMessages(List<Id> messageIds, String tag) throws PersistenceException, ValidationException;

  /**
   * Remove tag from the message.
   *
   * @param messageId id of message to remove tag from
   * @param tagValue tag string to be removed from message
   * @throws PersistenceException
   * @throws ValidationException
   */
  public void removeTagFromMessage(Id messageId, String tagValue) throws PersistenceException, ValidationException; 

  /**
   * Returns the list of messages in a forum based on tag value. This method will collect parent thread
   * details as well.
   * @param forumId id of the forum
   * @param userId user id making the request
   * @param courseId id of the course
   * @param userHasEditRight tells whether user has edit right or not
   * @return list of messages
   */
  public List<Message> collectMessagesByForumIdAndTag(Id forumId, Id userId, Id courseId, boolean userHasEditRight) throws Exception;

  /**
   * Get the original return message based on the given explanation message.
   */
  Message getReturnMsgByExplanationMsg(Message explanationMessage)
      throws PersistenceException;


  /**
   * Finds the previous and next threads from the current thread in the Forum
   *
   * @param forumId forum id
   * @param threadId current thread id
   * @param userId user id
   * @return array of threadIds with previous and next threads Id position 0 & 1
   * respectively.  null is a valid value.
   *
   * @throws PersistenceException
   */
  public Id[] findPreviousAndNextThreadIdsInForum(Id forumId,
                                                  Id threadId,
                                                  Id userId)
      throws PersistenceException;

  /**
   * Gets the course Id for a message.
   * @param messageId to find the course id with
   * @return the course id
   */
  public Id getCourseId(Id messageId) ;

}
