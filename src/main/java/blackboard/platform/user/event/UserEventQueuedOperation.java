package blackboard.platform.user.event;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.extension.ExtensionInstantiationException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.BundleUtil;
import blackboard.util.ObjectSerializer;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Queued operation that processes a UserEvent from the queue.
 */
@Deprecated
public class UserEventQueuedOperation extends BaseQueuedOperation
{
  /**
   * Keys of the serialized argument map. createTask and fireLogout must use the same names, or
   * values read back as null.
   */
  private static final String USER_ID_ARG = "userIdArg";
  private static final String USERNAME_ARG = "usernameArg";
  private static final String EVENT_TIME_ARG = "userEventTimeArg";
  private static final String SESSION_ID_ARG = "sessionIdArg";

  /**
   * Returned by getTypeCode; each task stores QueueTask.Type.USER_LOGOUT, which ties it to this operation.
   */
  private static final String TYPE_CODE = "L";

  public String getTypeCode()
  {
    return TYPE_CODE;
  }

  public boolean isVisible()
  {
    return false;
  }

  public String getDisplayName()
  {
    return BundleUtil.getMessage("platform", "platform.queuetask.type.unknown");
  }

  /**
   * Implements the QueueOperation interface to process a queuedTask.
   */
  @SuppressWarnings("unchecked")
  @Override
  public String execute()
  {
    try
    {
      // Expects the map that createTask serialized into the task arguments.
      Map<String, Object> props = (Map<String, Object>) ObjectSerializer.deSerializeObject(_task.getArguments());
      fireLogout(props);
    }
    catch (PersistenceException e)
    {
      // Failures are only logged, and execute still returns null.
      LogServiceFactory.getInstance().logError("", e);
    }

    return null;
  }

  /**
   * Creates the QueueTask which contains the UserEvent data.
   * 
   * @param userId
   * @param username
   * @param eventTime
   * @param sessionId
   * @return the new QueueTask
   * @throws PersistenceException
   */
  public static QueueTask createTask(Id userId, String username, Calendar eventTime, String sessionId)
      throws PersistenceException
  {
    Map<String, Object> props = new HashMap<String, Object>();
    // The Id travels as its external string and is rebuilt with the User data type in fireLogout.
    // A null userId throws here.
    props.put(USER_ID_ARG, userId.toExternalString());
    props.put(USERNAME_ARG, username);
    // The Calendar object itself goes into the serialized map.
    props.put(EVENT_TIME_ARG, eventTime);
    props.put(SESSION_ID_ARG, sessionId);

    QueueTask task = new QueueTask();
    task.setArguments(ObjectSerializer.serializeObject(props));
    // The username follows the second separator. For example, a username of student1 gives the
    // title logout|user.logout.event|student1.
    task.setTitle("logout|user.logout.event|" + username);
    task.setType(QueueTask.Type.USER_LOGOUT);

    return task;
  }

  /**
   * Fires the UserEvent from the supplied data.
   * 
   * @param props contains the UserEvent data
   * @throws PersistenceException
   */
  private void fireLogout(Map<String, Object> props)
      throws PersistenceException
  {
    try
    {
      UserEvent event = new UserEvent();
      event.setUserId(Id.generateId(User.DATA_TYPE, (String) props.get(USER_ID_ARG)));
      event.setUsername((String) props.get(USERNAME_ARG));
      event.setEventTime((Calendar) props.get(EVENT_TIME_ARG));
      event.setSessionId((String) props.get(SESSION_ID_ARG));

      UserEventHandler handler = UserEventHandlerFactory.getLogoutHandlerInstance();
      handler.fireLogout(event);
    }
    catch (ExtensionInstantiationException e)
    {
      // A failed handler lookup is logged, and this event is dropped.
      LogServiceFactory.getInstance().logError("Could not get LogoutEventHandler extension", e);
    }
  }

  /**
   * The task is deleted as soon as it has been executed.
   */
  @Override
  public boolean isDeleteTaskImmediately()
  {
    return true;
  }
}
