package blackboard.platform.nautilus.service.internal;

import blackboard.db.ConnectionManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.NamedThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DiscoveryQueueService
{
	/**
	 * Used both as the executor's core thread count and as the number of workers, so each worker
	 * can have a thread of its own.
	 */
	private static final int POOL_SIZE = 10;
	/**
	 * With these two values each worker first runs 30 seconds after init and then every 10
	 * seconds: at 30 s, 40 s, 50 s and so on.
	 */
	private static final int INITIAL_DELAY = 30000; // in milliseconds
	private static final int PERIOD = 10000; // in milliseconds
	private static ScheduledExecutorService _scheduleExecutor = null;

	private static final DiscoveryQueueManager _queueManager = DiscoveryQueueManagerFactory.getInstance();
	/**
	 * Filled once by initializeScheduleExecutor; worker number i sits at list index i - 1.
	 */
	private static final ArrayList<WorkerThread> _workerThreads = new ArrayList<>();

	/**
	 * This creates a limited number of worker (queue processing) threads.
	 * <p>
	 * The idea is that we can limit the number of worker threads that are running at any one time,
	 * limiting the impact this service has on the server while still processing queue messages at a
	 * reasonable pace.
	 */
	public static class WorkerThread implements Runnable
	{
		private final int _index;
		private final String _name;
		private WorkerThreadStatus _status;

		public WorkerThread(int index)
		{
			_index = index;
			_status = WorkerThreadStatus.QUIESCENT;
			_name = "Worker " + index + "";
		}

		@Override
		public void run()
		{
			try
			{
				_status = WorkerThreadStatus.RUNNING;
				// A fixed-rate task never overlaps itself, so each worker handles at most one
				// notification at a time; a run longer than the period delays that worker's next
				// start.
				_queueManager.processNextNotification();
				_status = WorkerThreadStatus.QUIESCENT;
			}
			catch (Exception e)
			{
				// Don't let an exception out of this thread. Otherwise, the exception gets swallowed up and no further tasks are
				// executed for this thread.
				_status = WorkerThreadStatus.FAILED;
				String msg = getLocalizedString("nautilus.add.notification.queue.generic.error", new String[] { String.valueOf(_index) });
				LogServiceFactory.getInstance().logError(msg, e);
			}
		}

		public int getIndex()
		{
			return _index;
		}

		public WorkerThreadStatus getStatus()
		{
			return _status;
		}

		public String getName()
		{
			return _name;
		}
	}

	private static String getLocalizedString(final String msgKey, final String[] args)
	{
		BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("nautilus");
		return bundle.getString(msgKey, args);
	}

	/**
	 * This provides a ScheduledThreadPoolExecutor that resets the connection to the db before each task runs.
	 * Handling it in the executor means it also happens for any other task submitted to the pool.
	 */
	private static class TxnAwareScheduledThreadPoolExecutor extends ScheduledThreadPoolExecutor
	{
		public TxnAwareScheduledThreadPoolExecutor(int corePoolSize)
		{
			super(corePoolSize, new NamedThreadFactory("DiscoveryQueueService"));
		}

		@Override
		protected void beforeExecute(Thread t, Runnable r)
		{
			super.beforeExecute(t, r);
			ConnectionManager.getDefaultInstance().resetConnection();
		}
	}

	private DiscoveryQueueService()
	{
		super();
	}

	/**
	 * This method initializes and creates our queue manager service. If one is not already running,
	 * it will lazily create and initialize a scheduled executor service and schedule the
	 * {@link WorkerThreadStatus#QUIESCENT} workers on it.
	 */
	public static void init()
	{
		if (_scheduleExecutor == null)
		{
			initializeScheduleExecutor();
		}
	}

	/**
	 * This method creates a scheduled executor service, and assigns {@link #POOL_SIZE} number of
	 * {@link DiscoveryQueueService.WorkerThread WorkerThreads} to this service, each run at a fixed rate.
	 */
	private static synchronized void initializeScheduleExecutor()
	{
		// Rechecked under the class lock so that two concurrent init calls create only one
		// executor and one set of workers.
		if (_scheduleExecutor == null)
		{
			// Uses our extended ScheduledExecutorService that resets the connection.
			_scheduleExecutor = new TxnAwareScheduledThreadPoolExecutor(POOL_SIZE);
			// Create our initial worker threads and submit
			for (int i = 0; i < POOL_SIZE; i++)
			{
				_workerThreads.add(new WorkerThread(i + 1));
				// The worker was just appended at index i, so get(i) is the instance whose status
				// this schedule updates.
				_scheduleExecutor.scheduleAtFixedRate(_workerThreads.get(i), INITIAL_DELAY, PERIOD, TimeUnit.MILLISECONDS);
			}
		}
	}

	/**
	 * Returns the {@link DiscoveryQueueService.WorkerThread Worker Threads} that are
	 * performing the queue processing.
	 *
	 * @return the worker threads processing the queue
	 */
	public static List<WorkerThread> getWorkerThreads()
	{
		// Returns the shared list itself, not a copy; callers see the status changes made by the
		// pool threads.
		return _workerThreads;
	}

	/**
	 * Attempts to stop all actively executing tasks, halts the processing of waiting tasks, and returns a list of the tasks that were
	 * awaiting execution. These tasks are drained (removed) from the task queue upon return from this method.
	 * <p>
	 * There are no guarantees beyond best-effort attempts to stop processing actively executing tasks. For example, typical implementations
	 * will cancel via Thread.interrupt(), so any task that fails to respond to interrupts may never terminate.
	 *
	 * @return list of tasks that never commenced execution, or null if the service was never initialized
	 */
	@SuppressWarnings("PMD.ReturnEmptyArrayRatherThanNull")
	public static List<Runnable> shutdownNow()
	{
		List<Runnable> waitingTasksList = null;

		if (_scheduleExecutor != null)
		{
			// The field is not cleared here or in shutdown, so a later init call does not create a
			// new executor.
			waitingTasksList = _scheduleExecutor.shutdownNow();
		}

		return waitingTasksList;
	}

	/**
	 * Initiates an orderly shutdown in which previously submitted tasks are executed, but no new tasks will be accepted. Invocation has no
	 * additional effect if already shut down.
	 * <p>
	 * This method does not wait for previously submitted tasks to complete execution. Use awaitTermination to do that.
	 */
	public static void shutdown()
	{
		if (_scheduleExecutor != null)
		{
			_scheduleExecutor.shutdown();
		}
	}

	/**
	 * WorkerThreadStatus specifies the 3 possible states of the worker threads.
	 */
	public enum WorkerThreadStatus
	{
		/** QUIESCENT indicates that the worker thread is currently idle, waiting for its next scheduled run. */
		QUIESCENT,
		/** RUNNING indicates that the worker thread is currently running, and is processing queue data. */
		RUNNING,
		/** FAILED indicates that the worker thread has experienced an error. */
		FAILED;
	}

}
