package blackboard.platform.queue;

import blackboard.persist.BbPersistenceManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbPersister;

/**
 * Base class for queued operations that supplies status handling and empty notification text;
 * subclasses still implement execute().
 */
public abstract class BaseQueuedOperation implements QueuedOperation
{
   /**
    * Starts at DEFAULT; processTask copies this value onto the task after execute(), so subclasses
    * should set a final status.
    */
   protected QueueTask.Status _status = QueueTask.Status.DEFAULT;
   protected QueueTask _task;

   /**
    * Initializes the operation with the task to be executed by the QueuedOperation.
    *
    * @param task The queued task
    */
   public void init(QueueTask task)
   {
      _task = task;
   }


   /**
    * Gets the operation's status.
    *
    * @return A status object providing the status of the operation.
    */
   public QueueTask.Status getStatus()
   {
      return _status;
   }


   /**
    * Sets the status of the operation. Generally this is only to be used by the operation itself.
    *
    * @param status A status object providing the status of the operation.
    */
   public void setStatus(QueueTask.Status status)
   {
      _status = status;
   }


   /**
    * Returns the detailed status operation message. This message is used as the body text of the notification
    * email sent for the queued operation.
    *
    * @param strLocale Locale of the returned message.
    * @return A status message.
    */
   public String getStatusDetail(String strLocale)
   {
      // An empty string becomes the notification email body text from the operation.
      return "";
   }


   /**
    * Returns the summary status operation message. This message is used as the subject of the notification email
    * sent for the queued operation.
    *
    * @param strLocale Locale of the returned message.
    * @return A status message.
    */
   public String getStatusSummary(String strLocale)
   {
      // An empty string becomes the notification email subject.
      return "";
   }


   /**
    * Indicates if the task and the operation results should be deleted after execution. Generally, this option is set
    * to false allowing the results to be persisted in the database for later perusal. However, there are some
    * applications that do not need their results displayed in an admin tool. In these cases, deleting the tasks
    * results is an appropriate course of action.
    *
    * @return boolean
    */
   public boolean isDeleteTaskImmediately()
   {
      // When true, processTask deletes the task after execute() and sends no notification.
      return false;
   }

   /**
    * Puts the task back to WAITING and saves it, so the queue hands it out again.
    *
    * @param internalTask The task to put back
    */
   protected void changeStatusToWaiting(QueuedTaskManager.InternalQueueTask internalTask)
   {
      internalTask._task.setStatus(QueueTask.Status.WAITING);
      try
      {
         BbPersistenceManager bbPm = BbPersistenceManager.getInstance(internalTask._vInst);
         ((QueueTaskDbPersister) bbPm.getPersister("QueueTaskDbPersister")).persist(internalTask._task);
      }
      catch (Exception e)
      {
         LogServiceFactory.getInstance().logError("Unable to change queued task status to WAITING.", e);
      }
   }

   /**
    * Helper method to get string resources from a properties file. Strings will be localized based on QueuedTask
    * locale.
    * @param locale
    * @param bundle
    * @param key
    * @return The requested string
    */
   protected String buildString(String locale, String bundle, String key)
   {
      return QueuedTaskManager.buildString(locale, bundle, key);
   }

   /**
    * Helper method to get string resources with replaceable parameters from a properties file.
    * Strings will be localized based on QueuedTask locale.
    * @param locale
    * @param bundle
    * @param key
    * @param args
    * @return The requested string with all parameters replaced
    */
   protected String buildString(String locale, String bundle, String key, Object[] args)
   {
      return QueuedTaskManager.buildString(locale, bundle, key, args);
   }

}
