/*
 * Models one message-box conversation as seen by a user in a course, keeping its state in a
 * ConversationDataHolder and sending loads and writes of messages, participants and metadata to a
 * ConversationPersistence chosen from the course id. Constructors fill the holder and initialize
 * it at once only when the strategy is relational, then reject courses that are not ultra. Getters
 * for messages, participants, counts, dates and flags hand the holder to the strategy, while
 * setters only write the holder, so the strategy decides whether set values are seen. Static
 * factories check who may open a conversation without replies before asking the strategy to create
 * it.
 */
package blackboard.data.message;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.message.persistence.ConversationPersistence;
import blackboard.data.message.persistence.PersistenceFactoryBuilder;
import blackboard.data.message.persistence.impl.relational.RelationalConversationPersistence;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.course.CourseEnrollmentManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.util.CollectionUtils;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.MapUtils;

/**
 * Represents a conversation, which is the unit of a message box. Contains a collection of messages {@link Message}
 */
public final class Conversation extends BbObject
{
  private static final long serialVersionUID = 1684357609267439037L;
  /**
   * Returned by getDataType for every instance.
   */
  public static final DataType DATA_TYPE = new DataType(Conversation.class);
  public static final String USERNAME_STRING_DELIMITER = "/";

  /**
   * Carries id, user, course and cached values, and is passed to the strategy on every delegated
   * call; setConversationDataHolder can swap it.
   */
  private ConversationDataHolder _conversationDataHolder;
  /**
   * Chosen once in the constructor from the course id and never reassigned, so a later setCourse
   * does not switch strategy.
   */
  private ConversationPersistence _conversationPersistStrategy;

  /**
   * Starts with no conversation id and keeps membership checks, passing an ignore flag of false.
   */
  public Conversation(MessageBox messagebox) throws ValidationException
  {
    this(messagebox, null);
  }

  public Conversation(MessageBox messagebox, String conversationId) throws ValidationException
  {
    this(messagebox, conversationId, false);
  }

  /**
   * The message box supplies both the owner used as the viewing user and the course.
   */
  public Conversation(MessageBox messagebox, String conversationId, boolean ignoreCourseMembership)
      throws ValidationException
  {
    this(messagebox.getOwner(), messagebox.getCourse(), conversationId, ignoreCourseMembership);
  }

  /**
   * Constructs a Conversation, and verifies whether the course is ultra.
   *
   * @param user
   * @param course
   * @param conversationId
   * @param ignoreCourseMembership
   * @throws ValidationException
   */
  public Conversation(User user, Course course, String conversationId, boolean ignoreCourseMembership)
      throws ValidationException
  {
    // Requires a non-null course, because its id selects the persistence factory before anything
    // else runs.
    _conversationPersistStrategy = (new PersistenceFactoryBuilder()).getFactory(course.getId()).getConversationPersistence();
    _conversationDataHolder = new ConversationDataHolder();
    _conversationDataHolder.setId(conversationId);
    _conversationDataHolder.setUser(user);
    _conversationDataHolder.setCourse(course);
    _conversationDataHolder.setIgnoreCourseMembership(ignoreCourseMembership);
    // Runs after the holder setters so the strategy receives a holder that already carries the id,
    // user, course and flag.
    initDataHolderIfRelational();

    // Runs after initialization, so with a relational strategy a non-ultra course is still
    // initialized before the ValidationException is thrown.
    validateCourseIsUltraCourse(_conversationDataHolder.getCourse());
  }

  private void initDataHolderIfRelational()
  {
    // Other strategies leave the holder as the constructor set it until
    // initializeConversationDataHolder is called.
    if (_conversationPersistStrategy instanceof RelationalConversationPersistence)
    {
      try
      {
        _conversationPersistStrategy.initializeConversationDataHolder(_conversationDataHolder);
      }
      catch (MessageLoadingException e)
      {
        // Logged and rethrown unchecked because the constructors declare only ValidationException.
        LogServiceFactory.getInstance().logError("Failed to init conversationdataholder", e);
        throw new PersistenceRuntimeException(e);
      }
    }
  }

  /**
   * Unlike the four-argument constructor, this one never sets the ignore flag, so the holder keeps
   * its default of false.
   */
  public Conversation(Course course, User user, String conversationId) throws ValidationException
  {
    _conversationPersistStrategy = (new PersistenceFactoryBuilder()).getFactory(course.getId()).getConversationPersistence();
    _conversationDataHolder = new ConversationDataHolder();
    _conversationDataHolder.setId(conversationId);
    _conversationDataHolder.setUser(user);
    _conversationDataHolder.setCourse(course);
    initDataHolderIfRelational();

    validateCourseIsUltraCourse(course);
  }

  private void validateCourseIsUltraCourse(Course course) throws ValidationException
  {
    // Any course without ultra status fails with a single warning, so none of the constructors
    // produce a Conversation for other courses.
    if (!course.getUltraStatus().isUltra())
    {
      ValidationException ve = new ValidationException();
      ve.addWarning(new ValidationWarning("This course is not an ultra course."));
      throw ve;
    }
  }

  /**
   *
   * @return a map of message Id to Message object
   * @throws MessageLoadingException
   */
  public Map<String, Message> getMessages() throws MessageLoadingException
  {
    // Asks the strategy on every call; isEmpty, and through it delete, depend on this result.
    return _conversationPersistStrategy.loadMessagesByConversation(_conversationDataHolder);
  }

  public void setMessages(Map<String, Message> messages)
  {
    _conversationDataHolder.setMessages(messages);
  }

  public Set<User> getParticipants() throws MessageLoadingException
  {
    return _conversationPersistStrategy.getParticipants(_conversationDataHolder);
  }

  /*
   * Returns users which only contributed messages to this conversation.
   */
  public Set<User> getParticipantsSendMessageOnly() throws MessageLoadingException
  {
      // Delegates to a separate strategy query instead of filtering getParticipants here.
      return _conversationPersistStrategy.findParticipantsThatAddedToTheConversation(_conversationDataHolder);
  }

  public void setParticipants(Set<User> participants)
  {
    _conversationDataHolder.setParticipants(participants);
  }

  public Integer getUnreadCount() throws MessageLoadingException
  {
    return _conversationPersistStrategy.getUnreadCount(_conversationDataHolder);
  }

  public Integer getTotalCount() throws MessageLoadingException
  {
    return _conversationPersistStrategy.getTotalCount(_conversationDataHolder);
  }

  public void setUnreadCount(Integer count)
  {
    _conversationDataHolder.setUnreadCount(count);
  }

  public User getUser()
  {
    return _conversationDataHolder.getUser();
  }

  public void setUser(User user)
  {
    _conversationDataHolder.setUser(user);
  }

  public Course getCourse()
  {
    return _conversationDataHolder.getCourse();
  }

  public void setCourse(Course course)
  {
    _conversationDataHolder.setCourse(course);
  }

  public String getConversationId()
  {
    return _conversationDataHolder.getId();
  }

  public void setConversationId(String conversationId)
  {
    _conversationDataHolder.setId(conversationId);
  }

  public Date getDateCreated() throws MessageLoadingException
  {
    return _conversationPersistStrategy.getDateCreated(_conversationDataHolder);
  }

  public void setDateUpdated(Date date)
  {
    _conversationDataHolder.setDateUpdated(date);
  }

  public Date getDateUpdated() throws MessageLoadingException
  {
    return _conversationPersistStrategy.getDateUpdated(_conversationDataHolder);
  }

  public void setDateCreated(Date date)
  {
    _conversationDataHolder.setDateCreated(date);
  }

  public void setIsBroadcast(Boolean isBroadcast)
  {
    _conversationDataHolder.setIsBroadcast(isBroadcast);
  }

  /**
   * Returns a primitive taken from the strategy, while setIsBroadcast only stores a Boolean in the
   * holder.
   */
  public boolean getIsBroadcast() throws MessageLoadingException
  {
    return _conversationPersistStrategy.isBroadcast(_conversationDataHolder);
  }

  public User getCreator() throws MessageLoadingException
  {
    return _conversationPersistStrategy.getCreator(_conversationDataHolder);
  }

  public void setCreator(User user)
  {
    _conversationDataHolder.setCreator(user);
  }

  public void setCanBeRepliedTo(Boolean canBeRepliedTo)
  {
    _conversationDataHolder.setCanBeRepliedTo(canBeRepliedTo);
  }

  public boolean getCanBeRepliedTo() throws MessageLoadingException
  {
    return _conversationPersistStrategy.allowsReplies(_conversationDataHolder);
  }

  public MessageBox getMessageBox() throws MessageLoadingException
  {
    // Delegates to MessageBox.initMessageBox on every call, passing the holder's ignore flag so
    // membership handling matches this conversation.
    return MessageBox.initMessageBox(_conversationDataHolder.getUser(), _conversationDataHolder.getCourse(), _conversationDataHolder.isIgnoreCourseMembership());
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Finds the latest message in this conversation.
   * @param excludeSysMsg
   * @return
   * @throws MessageLoadingException
   */
  public Message getLatestMessage(boolean excludeSysMsg) throws MessageLoadingException
  {
    return _conversationPersistStrategy.loadLastMessage(_conversationDataHolder, excludeSysMsg);
  }

  /**
   * Retrieves all unread messages in this conversation after the given date.
   *
   * @param lastSeenDate
   *          the given date.
   * @return unread messages after the given date.
   */
  public List<Message> getUnreadMessageAfterDate(final Date lastSeenDate) throws MessageLoadingException
  {
    return _conversationPersistStrategy.loadUnreadMessagesAfterDate(_conversationDataHolder, lastSeenDate);
  }

  public Message getMessage(String messageId) throws KeyNotFoundException, MessageLoadingException
  {
    return _conversationPersistStrategy.loadMessageByMessageId(_conversationDataHolder, messageId);
  }

  /**
   * Publishes a message in a new conversation. Optionally broadcast the newly created conversation to all course members.
   * @param initialMessage
   * @param canBeRepliedTo
   * @param isBroadcastToAllCourseMembers
   * @return
   * @throws MessagePersistingException
   * @throws MessageLoadingException
   * @throws ValidationException
   */
  public static Conversation createConversation(Message initialMessage, boolean canBeRepliedTo, boolean isBroadcastToAllCourseMembers,
      boolean ignoreSenderCourseMembership) throws MessagePersistingException, MessageLoadingException, ValidationException, PersistenceException
  {
    // Non-replied conversation can be only created by an instructor.
    if (!canBeRepliedTo && !ignoreSenderCourseMembership
        && !validateIfUserCanCreateNonReplyConversation(initialMessage.getBox().getCourse(), initialMessage.getFrom()))
    {
      // Reached only when replies are disallowed, membership is not ignored and the role check
      // fails; with canBeRepliedTo true the role lookup never runs.
      ValidationException ve = new ValidationException();
      ve.addWarning(new ValidationWarning("Only instructor can create a conversation which can not be replied to."));
      throw ve;
    }

    // The course of the initial message's box selects the persistence factory, and its strategy
    // creates and returns the conversation.
    Conversation conversation = (new PersistenceFactoryBuilder()).getFactory(initialMessage.getBox().getCourse().getId())
        .getConversationPersistence().createConversation(initialMessage, canBeRepliedTo, isBroadcastToAllCourseMembers, 
            ignoreSenderCourseMembership);
    return conversation;
  }

  public static Conversation createEmptyConversation(User user, Course course, boolean canBeRepliedTo, boolean isBroadcastToAllCourseMembers,
      boolean ignoreSenderCourseMembership) throws PersistenceException, ValidationException
  {
    // Non-replied conversation can be only created by an instructor.
    if (!canBeRepliedTo && !ignoreSenderCourseMembership
        && !validateIfUserCanCreateNonReplyConversation(course, user))
    {
      // Same rule as createConversation, but the sender and course come straight from the
      // arguments.
      ValidationException ve = new ValidationException();
      ve.addWarning(new ValidationWarning("Only instructor can create a conversation which can not be replied to."));
      throw ve;
    }

    // Creates the conversation without a first message through the strategy for this course.
    Conversation conversation = (new PersistenceFactoryBuilder()).getFactory(course.getId()).getConversationPersistence()
        .createEmptyConversation(user, course, canBeRepliedTo, isBroadcastToAllCourseMembers, ignoreSenderCourseMembership);
    return conversation;
  }

  private static boolean validateIfUserCanCreateNonReplyConversation(Course course, User user) throws PersistenceException
  {
    // No membership in the course yields false, so a user outside the course cannot create a
    // conversation without replies.
    CourseMembership cm = CourseEnrollmentManagerFactory.getInstance().getUserCourseMembership(course.getId(), user.getId());

    if (null != cm)
    {
      CourseMembership.Role role = cm.getRole();
      // Any role other than student or guest passes; for example a student gets false and an
      // instructor gets true.
      return !role.equals(CourseMembership.Role.STUDENT) && !role.equals(CourseMembership.Role.GUEST);
    }

    return false;
  }

  /**
   * Call this method to add a Message object to current Conversation
   * @param message
   * @throws MessagePersistingException
   * @throws MessageLoadingException
   */
  public void addReply(Message message, List<User> newParticipants, boolean isBroadcast) throws MessagePersistingException, MessageLoadingException, ValidationException
  {
    // Treats the reply as a user reply by passing systemReply as false.
    addReply(message, newParticipants, isBroadcast, false);
  }

  /**
   * Call this method to add a Message object to current Conversation
   * @param message
   * @throws MessagePersistingException
   * @throws MessageLoadingException
   */
  public void addReply(Message message, List<User> newParticipants, boolean isBroadcast, boolean systemReply) throws MessagePersistingException,
      MessageLoadingException, ValidationException
  {
    // Passes the Conversation itself, so the strategy sees its current holder and id together with
    // the message.
    _conversationPersistStrategy.addReply(this, message, newParticipants, isBroadcast, systemReply);
  }

  public void delete() throws KeyNotFoundException, MessageLoadingException
  {
    // isEmpty reloads the messages, and a null or empty map is reported as KeyNotFoundException
    // instead of being deleted.
    if (isEmpty())
    {
      throw new KeyNotFoundException(
          "The user is either not a participant of the conversation or the conversation has already been deleted by user.");
    }

    _conversationPersistStrategy.deleteConversation(this);
  }

  public void addParticipants(List<User> users, boolean isBroadcast) throws MessageLoadingException, ValidationException, MessagePersistingException
  {
    List<User> addedUsers = Lists.newArrayList();
    // before updating conversation database or sending out event to broadcast online
    // need to check users availability(should be in the current course), otherwise throw exception
    for (User user : users)
    {
      // Each user must be available in the holder's course; the first failing user throws before
      // the strategy is called, so nothing is persisted.
      if (!SecurityUtil.checkUsersAvailabilityInCourse(user.getId(), _conversationDataHolder.getCourse().getId(), null))
      {
        ValidationException ve = new ValidationException();
        ve.addWarning(
                new ValidationWarning("User '" + user.getUserName() + "' isn't allowed to participate in this conversation.",
                        "Participants of one course conversation must be enrolled in the course."));
        throw ve;
      }
      // Users already returned by getParticipants are skipped, so addedUsers holds only new ones
      // and can be empty when handed to the strategy.
      if (!getParticipants().contains(user))
      {
        // update participants list in current Conversation object
        getParticipants().add(user);
        addedUsers.add(user);
      }
    }

    _conversationPersistStrategy.addParticipants(this, addedUsers, isBroadcast);
  }

  public static FormattedText getAddParticipantsSystemMessageText(List<User> users, User sender, boolean isBroadcast)
  {
    // A null or empty user list leaves the array empty.
    JSONArray idList = new JSONArray();
    if (CollectionUtils.notEmpty(users))
    {
      for (User user : users)
      {
        String userId = user.getId().toExternalString();
        idList.add(userId);
      }
    }

    // Example: sender S and users A and B, not broadcast, gives
    // {"sender":"S","participants":["A","B"],"isBroadcast":false}; when broadcast, the
    // participants key is left out.
    JSONObject json = new JSONObject();
    json.put("sender", sender.getId().getExternalString());
    if (!isBroadcast)
    {
      json.put("participants", idList);
    }
    json.put("isBroadcast", isBroadcast);

    return new FormattedText(json.toString(), FormattedText.Type.HTML);
  }

  public boolean isEmpty() throws MessageLoadingException
  {
    // MapUtils.isEmpty treats a null map the same as an empty one.
    return MapUtils.isEmpty(getMessages());
  }

  public void initializeConversationDataHolder() throws MessageLoadingException
  {
    // Public form of the constructor's relational initialization; it works with any strategy and
    // lets MessageLoadingException propagate.
    _conversationPersistStrategy.initializeConversationDataHolder(_conversationDataHolder);
  }

  public ConversationDataHolder getConversationDataHolder()
  {
    return _conversationDataHolder;
  }

  public void setConversationDataHolder(ConversationDataHolder conversationDataHolder)
  {
    // Replaces the holder the strategy receives from now on, while the strategy stays the one
    // chosen at construction.
    this._conversationDataHolder = conversationDataHolder;
  }

}
