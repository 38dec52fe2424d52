/*
 * Mutable carrier of one conversation's id, viewing user, course, counts, participants, dates,
 * flags and messages, which Conversation passes to its persistence strategy on each delegated
 * call. Plain fields go in and out unchanged, with null meaning not set. Messages sit behind a
 * Supplier, so they can arrive as a ready map or as a loader that runs on first read.
 */
package blackboard.data.message;

import blackboard.data.course.Course;
import blackboard.data.user.User;

import com.google.common.base.Suppliers;

import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

public class ConversationDataHolder
{
  protected String _id;
  protected User _user;
  protected Course _course;
  protected Integer _unreadCount;
  protected Integer _totalCount;
  protected Set<User> _participants;
  protected Date _dateCreated;
  protected Date _dateUpdated;
  /**
   * Defaults to a supplier that returns null, so getMessages yields null until a setter runs.
   */
  protected Supplier<Map<String, Message>> _messagesSupplier = () -> null;
  protected Boolean _isBroadcast;
  protected Boolean _canBeRepliedTo;
  protected User _creator;
  /**
   * False unless set, so membership is not ignored by default.
   */
  protected boolean _ignoreCourseMembership;
  protected String _broadcastMessageId;

  public ConversationDataHolder()
  {

  }

  /**
   * Copies owner and course from the box; counts, dates, flags and messages stay unset.
   */
  public ConversationDataHolder(MessageBox messagebox, String conversationId, boolean ignoreCourseMembership)
  {
    _id = conversationId;
    _user = messagebox.getOwner();
    _course = messagebox.getCourse();
    _ignoreCourseMembership = ignoreCourseMembership;
  }

  public String getId()
  {
    return _id;
  }

  public void setId(String id)
  {
    this._id = id;
  }

  public User getUser()
  {
    return _user;
  }

  public void setUser(User user)
  {
    this._user = user;
  }

  public Course getCourse()
  {
    return _course;
  }

  public void setCourse(Course course)
  {
    this._course = course;
  }

  public Integer getUnreadCount()
  {
    return _unreadCount;
  }

  public void setUnreadCount(Integer unreadCount)
  {
    this._unreadCount = unreadCount;
  }

  public Integer getTotalCount()
  {
    return _totalCount;
  }

  public void setTotalCount(Integer totalCount)
  {
    this._totalCount = totalCount;
  }

  public Set<User> getParticipants()
  {
    return _participants;
  }

  public void setParticipants(Set<User> participants)
  {
    this._participants = participants;
  }

  public Date getDateCreated()
  {
    return _dateCreated;
  }

  public void setDateCreated(Date dateCreated)
  {
    this._dateCreated = dateCreated;
  }

  public Date getDateUpdated()
  {
    return _dateUpdated;
  }

  public void setDateUpdated(Date dateUpdated)
  {
    this._dateUpdated = dateUpdated;
  }

  public Map<String, Message> getMessages()
  {
    // Asks the current supplier on every call; with a memoized loader, only the first call does
    // the work.
    return _messagesSupplier.get();
  }

  public void setMessages(Map<String, Message> messages)
  {
    // Captures the given map, null included, and returns that same reference on every read.
    this._messagesSupplier = () -> messages;
  }

  public void setMessages(Supplier<Map<String, Message>> messages)
  {
    // Suppliers.memoize runs the loader once on the first getMessages and returns that result
    // afterwards; calling either setter again replaces it along with any cached value.
    this._messagesSupplier = Suppliers.memoize(messages::get);
  }
  public Boolean getIsBroadcast()
  {
    return _isBroadcast;
  }

  public void setIsBroadcast(Boolean isBroadcast)
  {
    this._isBroadcast = isBroadcast;
  }

  public Boolean getCanBeRepliedTo()
  {
    return _canBeRepliedTo;
  }

  public void setCanBeRepliedTo(Boolean canBeRepliedTo)
  {
    this._canBeRepliedTo = canBeRepliedTo;
  }

  public User getCreator()
  {
    return _creator;
  }

  public void setCreator(User creator)
  {
    this._creator = creator;
  }

  public boolean isIgnoreCourseMembership()
  {
    return _ignoreCourseMembership;
  }

  public void setIgnoreCourseMembership(boolean ignoreCourseMembership)
  {
    this._ignoreCourseMembership = ignoreCourseMembership;
  }

}
