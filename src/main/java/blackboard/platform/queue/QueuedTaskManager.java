package blackboard.platform.queue;

import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.BbServiceException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.context.impl.ContextImpl;
import blackboard.platform.email.BbMail;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.queue.persist.QueueTaskDbLoader;
import blackboard.platform.queue.persist.QueueTaskDbPersister;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

/**
 * The QueuedTaskManager service allows for the queuing and execution of long-lived server-side tasks.
 */
public class QueuedTaskManager implements CorePlatformService, SingletonService
{
   /**
    * Worker thread count; serviceInit may replace it before serviceStartup creates the threads.
    */
   private int _nTasks = 1;
   /**
    * Base sleep in milliseconds between polls when no task was found.
    */
   private int _nSleepInterval = 30000;
   /**
    * Upper bound, exclusive, of the random extra sleep in milliseconds added to the base interval.
    */
   private int _nSleepVariation = 60000;
   private String _strMachineName = null;
   private ArrayList<WorkerThread> _listThreads = null;
   private List<VirtualInstallation> _listVIs = null;
   private ContextManager _ctxMgr = null;
   private LogService _logService = null;
   //configuration property names and their defaults
   private static final String NUM_CONCURRENT_TASKS = "blackboard.service.queuedtaskmanager.param.num-concurrent-tasks";
   private static final int DEFAULT_NUM_CONCURRENT_TASKS = 1;
   private static final String THREAD_SLEEP_INTERVAL = "blackboard.service.queuedtaskmanager.param.thread-sleep-interval";
   private static final int DEFAULT_THREAD_SLEEP_INTERVAL = 30000;
   private static final String THREAD_SLEEP_VARIATION = "blackboard.service.queuedtaskmanager.param.thread-sleep-variation";
   private static final int DEFAULT_THREAD_SLEEP_VARIATION = 60000;


   /**
    * Empty constructor
    */
   public QueuedTaskManager()
   {
   }


   /**
    * Reads the number of worker threads, the sleep interval and variation and the machine name of this server from
    * the configuration. Unparsable numeric values leave the defaults in place.
    *
    * @param config the ConfigurationService used to get the named properties
    */
   public void serviceInit(ConfigurationService config)
   {
      try
      {
         // Math.abs turns a negative setting into a positive one, so "-3" gives three threads; a
         // parse failure keeps the field's current value.
         _nTasks = Math.abs(Integer.parseInt(config.getBbProperty(NUM_CONCURRENT_TASKS,
                                                                  Integer.toString(DEFAULT_NUM_CONCURRENT_TASKS)).trim()));
      } catch (NumberFormatException e)
      {
      }

      try
      {
         _nSleepInterval = Math.abs(Integer.parseInt(config.getBbProperty(THREAD_SLEEP_INTERVAL,
                                                                          Integer.toString(DEFAULT_THREAD_SLEEP_INTERVAL)).trim()));
      } catch (NumberFormatException e)
      {
      }

      try
      {
         _nSleepVariation = Math.abs(Integer.parseInt(config.getBbProperty(THREAD_SLEEP_VARIATION,
                                                                           Integer.toString(DEFAULT_THREAD_SLEEP_VARIATION)).trim()));
      } catch (NumberFormatException e)
      {
      }

      // Null when the property is absent; this name is stored on new tasks and used to select this
      // server's tasks.
      _strMachineName = config.getBbProperty("bbconfig.appserver.machinename", null);
   }


   /**
    * Gets a reference to this service for use in looking up the service by the factory.
    *
    * @return the service class
    */
   public Class<?> getServiceInterface()
   {
      return QueuedTaskManager.class;
   }


   /**
    * Interrupts all worker threads associated with the queue manager. Worker threads will complete whatever task they
    * are currently running (if any) and then exit; the shutdown waits for them.
    */
   public void serviceShutdown()
   {
      // Null until serviceStartup has run, so shutdown before startup does nothing.
      if (_listThreads != null)
      {
         for (int i = 0; i < _listThreads.size(); i++)
         {
            // interrupt() stops a sleeping worker at once through InterruptedException; a busy
            // worker exits when the loop next checks isInterrupted().
            _listThreads.get(i).interrupt();
         }
         // the services that a running task uses stop after this one, so its task completes first;
         // a worker whose task cleared the interrupt is interrupted again
         for (int i = 0; i < _listThreads.size(); i++)
         {
            try
            {
               while (_listThreads.get(i).isAlive())
               {
                  _listThreads.get(i).interrupt();
                  _listThreads.get(i).join(1000);
               }
            }
            catch (InterruptedException ie)
            {
               Thread.currentThread().interrupt();
            }
         }
      }
   }


   /**
    * Creates and starts all worker threads associated with the queue manager. The database is queried during startup to
    * retrieve all tasks that are marked as 'Running' or 'Assigned' for the server running this instance. On startup,
    * these tasks are reset to 'Incomplete' or 'Waiting'.
    *
    * @throws BbServiceException if an error occurs during object retrieval.
    */
   public void serviceStartup() throws BbServiceException
   {
      _ctxMgr = ContextManagerFactory.getInstance();
      _logService = LogServiceFactory.getInstance();
      VirtualInstallationManager viMgr = VirtualInstallationManagerFactory.getInstance();
      // The installation list is read once here; installations added later are not polled until
      // restart.
      _listVIs = viMgr.getAllVirtualInstallations();

      //Mark all 'running' as 'incomplete' and 'assigned' as 'waiting', since any previous work and
      //internal state is lost on restart.
      markXAsY(_strMachineName, QueueTask.Status.RUNNING, QueueTask.Status.INCOMPLETE);
      markXAsY(_strMachineName, QueueTask.Status.ASSIGNED, QueueTask.Status.WAITING);

      _listThreads = new ArrayList<WorkerThread>(_nTasks);
      // A thread count of zero starts no workers, so queued tasks are never run on this server.
      for (int i = 0; i < _nTasks; i++)
      {
         // Threads are numbered from 1; the number also feeds the random seed.
         WorkerThread worker = new WorkerThread(i + 1);
         _listThreads.add(worker);
         worker.start();
      }
   }


   /**
    * Recovers the tasks of a node that died: as at the start of a server, its running tasks are
    * marked incomplete and its assigned tasks go back to waiting.
    *
    * @param machineName the machine name of the dead node.
    */
   public void recoverQueuedTasksForDeadNode(String machineName)
   {
      markXAsY(machineName, QueueTask.Status.RUNNING, QueueTask.Status.INCOMPLETE);
      markXAsY(machineName, QueueTask.Status.ASSIGNED, QueueTask.Status.WAITING);
   }


   /**
    * Adds the task to the database queue. The queued task is assigned a status of 'Waiting' and the entry node set to
    * the current server.
    *
    * @param task the queued task to add to the queue.
    * @throws PersistenceException if an error occurs while adding the task to the queue.
    * @throws ValidationException  if the task fails validation.
    */
   public void addTask(QueueTask task) throws PersistenceException, ValidationException
   {
      // Any status already on the task is overwritten, so every added task starts as WAITING.
      task.setStatus(QueueTask.Status.WAITING);
      task.setEntryNode(_strMachineName);
      BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      QueueTaskDbPersister persister = (QueueTaskDbPersister) bbPm.getPersister("QueueTaskDbPersister");
      persister.persist(task);
   }


   /**
    * Returns an InternalQueueTask object for the next task the get_next_task procedure hands to the current server,
    * checking each virtual installation in turn.
    *
    * @return The next executable task object or null if none exist.
    */
   private InternalQueueTask getNextTask()
   {
      BbPersistenceManager bbPm = null;
      VirtualInstallation vInst = null;

      // Installations are tried in list order, so earlier installations are served first whenever
      // they have work.
      Iterator<VirtualInstallation> iterator = _listVIs.iterator();
      while (iterator.hasNext())
      {
         VirtualInstallation next = iterator.next();
         try
         {
            vInst = next;
            bbPm = BbPersistenceManager.getInstance(vInst);
            GetNextTaskQuery query = new GetNextTaskQuery();
            bbPm.runDbQuery(query);
            // The procedure may return no id or an unset id, meaning nothing is waiting in this
            // installation.
            if (query.getTaskId() != null && query.getTaskId().isSet())
            {
               QueueTaskDbLoader loader = (QueueTaskDbLoader) bbPm.getLoader("QueueTaskDbLoader");
               return new InternalQueueTask(vInst, loader.loadById(query.getTaskId()));
            }
         }
         catch (Exception e)
         {
            _logService.logError("Failure occurred trying to retrieve next queued task.", e);
         }
      }
      return null;
   }


   /**
    * Processes the executable task by instantiating the QueuedOperation class and calling the execute() method. The
    * context is set for the task's virtual installation and initiator user, and the task is persisted as 'Running'
    * with its start date. When the operation completes, the task is either deleted or updated with the operation's
    * status, end date and results, and the user is notified. If an exception occurs during processing, the stack
    * trace is stored as the results, a status of 'Complete with Errors' is assigned and the user is notified if the
    * operation was created. If the failed status cannot be persisted, a warning is written to the log.
    *
    * @param intTask The task to process.
    */
   private void processTask(InternalQueueTask intTask)
   {
      QueueTaskDbPersister persister = null;
      boolean bCtxSet = false;
      try
      {
         // The context must be set before the persister is looked up, because the persistence
         // manager is taken from the current context.
         ContextImpl ctx = (ContextImpl) _ctxMgr.setContext(intTask._vInst);
         bCtxSet = true;
         ctx.setUserId(intTask._task.getInitiatorUserId());
         BbPersistenceManager bbPm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
         persister = (QueueTaskDbPersister) bbPm.getPersister("QueueTaskDbPersister");
      }
      catch (Exception e)
      {
         _logService.logError("Failure occurred trying to process a queued task.", e);
         // The context is released if it was set, and the task keeps its assigned status
         // in the database.
         if (bCtxSet)
         {
            _ctxMgr.releaseContext();
         }
         return;
      }

      QueueTask task = intTask._task;
      QueuedOperation op = null;
      try
      {
         // RUNNING is persisted before execute() so a restart can find and reset the task through
         // markXAsY.
         task.setStatus(QueueTask.Status.RUNNING);
         task.setStartDate(Calendar.getInstance());
         persister.persist(task);

         op = getQueuedOperation(task);
         String strResults = op.execute();

         // A deleted task gets no notification and no stored results.
         if (op.isDeleteTaskImmediately())
         {
            persister.deleteById(task.getId());
         }
         else
         {
            task.setStatus(op.getStatus());
            task.setEndDate(Calendar.getInstance());
            task.setResults(strResults);
            persister.persist(task);
            notifyUser(intTask, op);
         }
      }
      catch (Exception e)
      {
         // The whole stack trace becomes the task results so the failure can be read later from
         // the task record.
         StringWriter sw = new StringWriter();
         PrintWriter pw = new PrintWriter(sw);
         pw.println("An error occurred during process execution.");
         e.printStackTrace(pw);

         task.setStatus(QueueTask.Status.COMPLETE_ERRORS);
         task.setEndDate(Calendar.getInstance());
         task.setResults(sw.toString());
         try
         {
            persister.persist(task);
         }
         catch (Exception e1)
         {
            _logService.logWarning("Unable to update queued task to reflect failed status.", e1);
            // When the failed status cannot be saved, the user is not notified.
            return;
         }

         // op is null when the failure came before or during creating the operation, so there is
         // nothing to build the email from.
         if (op != null)
         {
            notifyUser(intTask, op);
         }
      }
      finally
      {
         // Always releases the context set at the start, including on failure paths after that
         // point.
         _ctxMgr.releaseContext();
      }
   }


   /**
    * Obtains an instance of the QueuedOperation to be run for this task. The operation to be run is specified by the
    * Type property value on the task. This value holds the name of the QueuedOperation to be instantiated and run.
    *
    * @param task the queued task whose operation is to be retrieved.
    * @return The QueuedOperation object.
    * @throws ClassNotFoundException if the type value does not name a loadable class.
    * @throws InstantiationException if there is an error instantiating the QueuedOperation.
    * @throws IllegalAccessException if the QueuedOperation class or its constructor is not accessible.
    */
   private QueuedOperation getQueuedOperation(QueueTask task)
           throws ClassNotFoundException, InstantiationException, IllegalAccessException
   {
      Thread t = Thread.currentThread();
      ClassLoader cl = t.getContextClassLoader();
      // The task type's field name must be a fully qualified class name visible to the thread's
      // context class loader.
      Class<?> qco = cl.loadClass(task.getType().toFieldName());
      // Needs an accessible no-argument constructor; a class that does not implement
      // QueuedOperation fails with ClassCastException.
      QueuedOperation op = (QueuedOperation) qco.newInstance();
      op.init(task);
      return op;
   }


   /**
    * Moves the queued tasks of this server with the from status to the specified to status. When the new status is
    * final, the end date and results are also set and the user is notified.
    *
    * @param x The queued tasks current status.
    * @param y The status the queued tasks should be moved/changed into.
    */
   private void markXAsY(String machineName, QueueTask.Status x, QueueTask.Status y)
   {
      BbPersistenceManager bbPm = null;
      VirtualInstallation vInst = null;
      QueueTaskDbLoader loader = null;
      QueueTaskDbPersister persister = null;
      // Only COMPLETE and INCOMPLETE count as final; other target statuses just change the status.
      boolean bIsFinal = (y == QueueTask.Status.COMPLETE || y == QueueTask.Status.INCOMPLETE);

      Iterator<VirtualInstallation> iterator = _listVIs.iterator();
      while (iterator.hasNext())
      {
         try
         {
            // vInst is assigned inside the try so a failure in one installation is logged and the
            // loop moves to the next.
            vInst = iterator.next();
            bbPm = BbPersistenceManager.getInstance(vInst);
            loader = (QueueTaskDbLoader) bbPm.getLoader("QueueTaskDbLoader");
            persister = (QueueTaskDbPersister) bbPm.getPersister("QueueTaskDbPersister");
            List<QueueTask> list = loader.loadByEntryNodeAndStatus(machineName, x);

            Iterator<QueueTask> taskIterator = list.iterator();
            while (taskIterator.hasNext())
            {
               QueueTask task = taskIterator.next();
               task.setStatus(y);
               if (bIsFinal)
               {
                  task.setEndDate(Calendar.getInstance());
                  // The value is a bundle reference in "bundle|key" form, resolved per locale when
                  // the email is built.
                  task.setResults("platform|platform.queuetask.msg.incomplete");
               }

               // Each task is saved on its own, so one failure does not stop the others in the
               // list.
               try
               {
                  persister.persist(task);
                  if (bIsFinal)
                  {
                     // Notifying needs the operation's status text, so a task whose class cannot
                     // be loaded is still saved but logs an error instead of emailing.
                     notifyUser(new InternalQueueTask(vInst, task), getQueuedOperation(task));
                  }
               }
               catch (Exception e)
               {
                  _logService.logError("Unable to update queued task from " + x.toExternalString() + " to " + y.toExternalString() + ".", e);
               }
            }
         }
         catch (Exception e)
         {
            _logService.logError("Unable to perform markXasY processing.", e);
         }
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
   protected static String buildString(String locale, String bundle, String key) 
   {
      return BundleManagerFactory.getInstance().getBundle(bundle, locale).getString(key);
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
   protected static String buildString(String locale, String bundle, String key, Object[] args) 
   {
      return BundleManagerFactory.getInstance().getBundle(bundle, locale).getString(key, args);
   }
   
   
   /**
    * Creates an email message to be sent to the user indicating the task results returned via QueuedOperation
    * implementation and also any process results generated by QueuedTaskManager.
    *
    * @param intTask The internal task object container.
    * @param op      The QueuedOperation object wrapping the thread detail.
    */
   private void notifyUser(InternalQueueTask intTask, QueuedOperation op)
   {
      User user = null;
      User admin = null;
      String strEmail = null;
      QueueTask task = null;
      String szTitle = null;
      try
      {
         BbPersistenceManager bbPm = BbPersistenceManager.getInstance(intTask._vInst);
         UserDbLoader loader = (UserDbLoader) bbPm.getLoader("UserDbLoader");
         task = intTask._task;
         szTitle = task.getTitle();

         // Tasks with no initiator are finished without an email.
         if (!task.getInitiatorUserId().isSet())
         {
            _logService.logInfo("Skipping notification: no user associated with task: " + szTitle);
            return;
         }

         user = loader.loadById(task.getInitiatorUserId());
         // The sender is the user with id 1 in this installation.
         admin = loader.loadById(bbPm.generateId(User.DATA_TYPE, 1));

         strEmail = user.getEmailAddress();
         _logService.logInfo("Getting email address to send notification to userx: " + szTitle + " address: " + strEmail);

         // Users with no email address are skipped silently.
         if (strEmail == null || strEmail.length() == 0)
         {
            return;
         }
      }
      catch (Exception e)
      {
         _logService.logWarning("Failed to retrieve user email address for notification.", e);
         return;
      }

      try
      {
         String locale = user.getLocale();

         //from
         BbMail bbmail = new BbMail();
         bbmail.setFrom(admin);

         //to
         bbmail.addTo(strEmail);

         //subject
         bbmail.setSubject(op.getStatusSummary(locale));

         //message
         String name = LocaleManagerFactory.getInstance().getLocale().formatName(user, BbLocale.Name.SHORT);
         StringWriter buffer = new StringWriter();
         PrintWriter messageBody = new PrintWriter(buffer);
         // The greeting bundle string takes the user's short formatted name as its first
         // parameter.
         messageBody.println(buildString(locale, "platform", "platform.queuetask.notify.to", new Object[] { name }));
         messageBody.println();
         messageBody.println(op.getStatusDetail(locale));
         messageBody.println();
         messageBody.println(buildString(locale, "platform", "platform.queuetask.notify.results"));
         messageBody.println();
         // Stored results may hold an embedded bundle reference such as "platform|key", which is
         // resolved in the user's locale.
         messageBody.println(LocalizationUtil.getEmbeddedBundleString(task.getPersistentResults(), locale));
         bbmail.setBody(buffer.toString());

         // Both mail failures and bundle lookup failures only log a warning; the task's saved
         // state is not changed.
         bbmail.doNotBccSender();
         bbmail.send();
      }
      catch (Exception ioe)
      {
         _logService.logWarning("Unable to send email notification to user.", ioe);
      }
   }


   /**
    * Internal class pairing a queued task with its virtual installation.
    */
   public class InternalQueueTask
   {
      public VirtualInstallation _vInst = null;
      public QueueTask _task = null;

      public InternalQueueTask(VirtualInstallation vInst, QueueTask task)
      {
         _vInst = vInst;
         _task = task;
      }
   }


   /**
    * Runs the get_next_task stored procedure to retrieve the id of the next queued task for this server.
    */
   private class GetNextTaskQuery extends StoredProcedureQuery
   {
      /**
       * Stays unset when the procedure returns no task, which getNextTask treats as an empty
       * queue.
       */
      private Id _id = Id.UNSET_ID;

      public GetNextTaskQuery()
      {
         super("get_next_task");
         //input
         addInputParameter("node_name");
         //output
         addOutputParameter("pk1");
      }


      /**
       * Adds the input and output parameters to the callable statement.
       *
       * @param stmt a CallableStatement object.
       * @throws SQLException if an error occurs accessing the database.
       */
      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException
      {
         DbUtil.setString(stmt, getColumnPosition("node_name"), _strMachineName);
         // The output parameter is registered only when results come back as out parameters
         // instead of a result set.
         if (!getUseResultSet())
         {
            stmt.registerOutParameter(getColumnPosition("pk1"), Types.INTEGER);
         }
      }


      /**
       * Retrieves the queued tasks ID and sets this on the internal object Id property.
       *
       * @param stmt a CallableStatement object.
       * @throws SQLException if any database error occurs accessing the data.
       */
      @Override
      public void processResults(CallableStatement stmt) throws SQLException
      {
         _id = Bb5Util.unmarshallId(stmt, getColumnPosition("pk1"), QueueTask.DATA_TYPE, getContainer());
      }


      /**
       * Retrieves the queued tasks ID and sets this on the internal object Id property.
       *
       * @param rst a ResultSet object containing the data to be unmarshalled.
       * @throws SQLException if any database error occurs accessing the data.
       */
      @Override
      public void processResults(ResultSet rst) throws SQLException
      {
         _id = Bb5Util.unmarshallId(rst, "pk1", QueueTask.DATA_TYPE, getContainer());
      }


      public Id getTaskId()
      {
         return _id;
      }
   }


   /**
    * Executes the next executable queued task.
    */
   private class WorkerThread extends Thread
   {
      private int _nThreadNum = 1;
      private Random _random = null;

      public WorkerThread(int nThreadNum)
      {
         super("QueuedTaskManager Worker Thread #" + nThreadNum);
         _nThreadNum = nThreadNum;
         // Mixing the thread number into the seed gives threads started in the same millisecond
         // different sleep sequences.
         _random = new Random(System.currentTimeMillis() * _nThreadNum);
      }


      /**
       * Until interrupted, retrieves the next available queued task and processes it, or sleeps for the time given by
       * the getSleepInterval() method when no task is available.
       */
      @Override
      public void run()
      {
         try
         {
            // The interrupt flag is checked only between tasks, so a running task always finishes
            // before the thread exits.
            while (!isInterrupted())
            {
               InternalQueueTask task = QueuedTaskManager.this.getNextTask();
               if (task != null)
               {
                  processTask(task);
               }
               else
               {
                  sleep(getSleepInterval());
               }
            }
         }
         catch (InterruptedException ie)
         {
            //just exit
         }
      }


      /**
       * Returns the sleep interval taking into account a random variation to prevent the threads from all checking for a
       * new task at the same time.
       *
       * @return the time interval
       */
      private int getSleepInterval()
      {
         // With the defaults this gives 30000 to 89999 ms; a variation of zero gives exactly the
         // base interval, since nextInt needs a positive bound.
         return _nSleepInterval + (_nSleepVariation > 0 ? _random.nextInt(_nSleepVariation) : 0);
      }
   }
}
