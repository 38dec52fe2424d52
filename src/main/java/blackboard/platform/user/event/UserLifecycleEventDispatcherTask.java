package blackboard.platform.user.event;

import blackboard.platform.impl.services.task.BackendProcess;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.user.event.impl.UserLifecycleEventDispatcherFactory;
import blackboard.util.singleton.SingletonTimerTask;

import java.util.List;
import java.util.Properties;

/**
 * BackendProcess that dispatches all UserLifecycleEvents to all the relevant extension points.
 */
@BackendProcess
public class UserLifecycleEventDispatcherTask
extends SingletonTimerTask
{

  private static Log _log = LogServiceFactory.getInstance().getDefaultLog();

  public static final String USEREVENTS_EVENT_WINDOW_SIZE_KEY = "userevents.event.window.size";

  public static final String USEREVENTS_MAX_EVENTS_PER_DISPATCH_KEY = "userevents.max.events.per.dispatch";

  public static final String LOCK_ID = "bb.userlifecycleevent.dispatcher";

  /**
   * These defaults last only until init runs, which overwrites both values from task properties.
   */
  private int _eventsPerDispatch = 500;

  private int _eventWindowSize = 50;

  /**
   * UserLifecycleEventDispatcherTask constructor
   */
  public UserLifecycleEventDispatcherTask()
  {
    super(LOCK_ID);
  }

  public void init(TaskDescriptor td)
  {
    super.init(td);
    Properties taskProps = td.getTaskProperties();
    // Both properties must be present and numeric. A missing key makes parseInt throw
    // NumberFormatException, so init fails.
    setEventsPerDispatch(Integer.parseInt(taskProps
        .getProperty(USEREVENTS_MAX_EVENTS_PER_DISPATCH_KEY)));
    setEventWindowSize(Integer.parseInt(taskProps.getProperty(USEREVENTS_EVENT_WINDOW_SIZE_KEY)));
  }

  public void execute() throws Exception
  {
    // The cap is checked only before each chunk, so it can be overshot. With a cap of 500 and a
    // window of 300, two chunks run.
    int eventsProcessedSoFar = 0;
    // Loop counter is specific to current execution of the task, not over the life of the JVM
    while (eventsProcessedSoFar < _eventsPerDispatch)
    {
      // bookmark a chunk
      UserLifecycleEventManagerFactory.getInstance().updateEventStatus(_eventWindowSize,
          UserLifecycleEventImpl.Status.IN_PROCESS);

      // get the bookmarked chunk
      List<UserLifecycleEvent> events = UserLifecycleEventManagerFactory.getInstance()
          .getEventsByStatus(UserLifecycleEventImpl.Status.IN_PROCESS);

      // if get no events for the in process state, i.e. there was not enough to create next
      // multiple events, so break the loop
      if (events.isEmpty())
      {
        // No IN_PROCESS events left means the queue is drained for this run.
        break;
      }
      // dispatch these events
      boolean allSuccess = UserLifecycleEventDispatcherFactory.getInstance().dispatchEvents(events);
      //If one or more events did not process successfully, we log a warning
      if (!allSuccess)
      {
        // Failed events are deleted with the rest below and are not retried by this task.
        _log.logWarning("UserLifecycleEventDispatcherTask: One or more events did not process successfully.");
        // we do not throw an exception, since one or more events could have
        // processed successfully and they will be deleted
      }

      // delete these events
      UserLifecycleEventManagerFactory.getInstance().deleteEventsByStatus(UserLifecycleEventImpl.Status.IN_PROCESS);
      // Counts every IN_PROCESS event fetched, including failed ones, since all of them were just
      // deleted.
      eventsProcessedSoFar += events.size();
    }
  }

  /**
   * @param eventsPerDispatch the _eventsPerDispatch to set
   */
  public void setEventsPerDispatch(int eventsPerDispatch)
  {
    _eventsPerDispatch = eventsPerDispatch;
  }

  /**
   * @param eventWindowSize the _eventWindowSize to set
   */
  public void setEventWindowSize(int eventWindowSize)
  {
    _eventWindowSize = eventWindowSize;
  }
}
