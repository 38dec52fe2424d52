package blackboard.platform.impl.services.task;

import blackboard.base.InitializationException;
import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.db.BbDatabase;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.PersistenceException;
import blackboard.persist.registry.AdminSystemRegistryEntryDbLoader;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.CalendarUtil;
import blackboard.util.StringUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * TaskManagerService provides a generic facility for scheduling timer tasks.
 * Tasks are declaratively defined in the file configured by
 * <em>blackboard.service.taskmanager.param.config</em>, which is read in
 * {@link #serviceInit(ConfigurationService)}.
 *
 */
public class TaskManagerService implements CorePlatformService, SingletonService {

	public static final String SYSTEM_REGISTERED_DELAY = "db.registered.delay";
	public static final String SYSTEM_REGISTERED_PERIOD = "db.registered.period";
	public static final String XML_REGISTERED_DELAY = "xml.registered.delay";
	public static final String XML_REGISTERED_PERIOD = "xml.registered.period";

	/** timer instances */
	private static Map<String, Timer> _timerByKey;

	private static Map<String, Calendar> _lastStartedByKey;
	private static Map<String, Calendar> _lastCompletedByKey;

	private static Calendar _serviceStarted;

	private Map<String, TaskDescriptor> _taskTable;

	public void serviceInit(ConfigurationService config) throws InitializationException {
		// initialize members
		_taskTable = new Hashtable<String, TaskDescriptor>();
		_timerByKey = new HashMap<String, Timer>();
		_lastStartedByKey = Collections.synchronizedMap(new HashMap<String, Calendar>());
		_lastCompletedByKey = Collections.synchronizedMap(new HashMap<String, Calendar>());
		_serviceStarted = Calendar.getInstance();

		// retrieve config file
		File taskConfig = config.getConfiguredFile("blackboard.service.taskmanager.param.config", true);

		// get the vector from parsing
		Vector<TaskDescriptor> v = TaskDescriptor.parseConfigFile(taskConfig);

		// register tasks
		try {
			registerTimerTasks(v);
		}
		catch (TaskException exc) {
			throw new InitializationException("Failed to initialize TaskManagerService.", exc);
		}
	}

	private void registerTimerTasks(Vector<TaskDescriptor> taskList) throws TaskException {
		Enumeration<TaskDescriptor> tasks = taskList.elements();

		while (tasks.hasMoreElements()) {
			registerTask(tasks.nextElement());
		}
	}

	public void registerTask(TaskDescriptor t) throws TaskException {
		// Only this key ignores re-registration; any other key replaces its table entry and its
		// schedule.
		if (t.getKey().equals("bb.portal.emailnotification")) {
			if (_taskTable.containsKey(t.getKey())) {
				return;
			}
		}

		unRegisterTask(t.getKey());
		_taskTable.put(t.getKey(), t);

		try {
			Properties props = t.getTaskProperties();

			// check registry
			if (props.containsKey(SYSTEM_REGISTERED_DELAY) || props.containsKey(SYSTEM_REGISTERED_PERIOD)) {
				// Database settings win; XML schedule properties are ignored when either db key is
				// present.
				reviewDbScheduleProperties(t);
			}
			else if (props.containsKey(XML_REGISTERED_DELAY) || props.containsKey(XML_REGISTERED_PERIOD)) {
				reviewXmlScheduleProperties(t);
			}

			// The proxy records start and completion times under the task key.
			TimerTask task = new TimerTaskProxy(t.getTimerTask(), t);
			scheduleTask(t, task);

		}
		catch (Exception exc) {
			// Any failure, including a reflection or parse error, is wrapped, so during
			// serviceInit one bad task stops the rest.
			throw new TaskException(exc);
		}
	}

	private void reviewDbScheduleProperties(TaskDescriptor td) throws PersistenceException {
		DatabaseContainer container = DatabaseContainer.getNamedInstance(BbDatabase.SYSTEM_ADMIN_DATABASE);

		// create loader
		BbPersistenceManager dbPm = null;

		try {
			dbPm = BbPersistenceManager.getInstance(container);
		}
		catch (InitializationException ie) {
			throw new PersistenceException("Failed to retrieve PersistenceManager", ie);
		}

		AdminSystemRegistryEntryDbLoader loader = (AdminSystemRegistryEntryDbLoader) dbPm.getLoader("AdminSystemRegistryEntryDbLoader");
		Properties props = td.getTaskProperties();
		AdminSystemRegistryEntry entry = null;
		String value = null;

		if (props.containsKey(SYSTEM_REGISTERED_PERIOD)) {
			value = props.getProperty(SYSTEM_REGISTERED_PERIOD);
			// The property holds a registry key, not the value; the registry value is in hours,
			// e.g. 24 becomes 86400000 ms.
			entry = loader.loadByKey(value);
			// A missing registry entry gives null here and a NullPointerException on this line.
			value = entry.getValue();
			if (StringUtil.isEmpty(value)) {
				td.setPeriod(null);
			}
			else {
				// convert hours to milliseconds
				td.setPeriod(Long.parseLong(value) * 60 * 60 * 1000);
			}
		}
		if (props.containsKey(SYSTEM_REGISTERED_DELAY)) {
			value = props.getProperty(SYSTEM_REGISTERED_DELAY);
			entry = loader.loadByKey(value);
			value = entry.getValue();

			if (StringUtil.isEmpty(value)) {
				td.setDelay(null);
			}
			else {
				// The delay value is a time of day such as "2:30", put on today's date, then moved
				// ahead by whole days of the period: a 48-hour period runs it first two days from
				// today at 2:30.
				Calendar now = Calendar.getInstance();
				// the value is a time of day
				Calendar cal = CalendarUtil.stringToCalendar(value, "H:mm");
				// put the time on today's date
				cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
				cal.set(Calendar.MONTH, now.get(Calendar.MONTH));
				cal.set(Calendar.DATE, now.get(Calendar.DATE));

				// so we increase the cal by the number of days added by the period.
				Integer days = (int) ((td.getPeriod() == null ? 0 : td.getPeriod()/1000/60/60/24));
				cal.add(Calendar.DAY_OF_YEAR, days);

				// set the calendar to the one computed
				td.setCalendar(cal);
			}
		}
	}

	private void reviewXmlScheduleProperties(TaskDescriptor td) {
		Properties props = td.getTaskProperties();
		String value = null;

		if (props.containsKey(XML_REGISTERED_PERIOD)) {
			value = props.getProperty(XML_REGISTERED_PERIOD);
			if (value == null || value.length() == 0) {
				td.setPeriod(null);
			}
			else {
				// convert hours to milliseconds
				td.setPeriod(Long.parseLong(value) * 60 * 60 * 1000);
			}
		}
		if (props.containsKey(XML_REGISTERED_DELAY)) {
			value = props.getProperty(XML_REGISTERED_DELAY);
			if (value == null || value.length() == 0) {
				td.setDelay(null);
			}
			else {
				Calendar now = Calendar.getInstance();
				// the value is a time of day
				Calendar cal = CalendarUtil.stringToCalendar(value, "H:mm");
				// put the time on today's date
				cal.set(Calendar.YEAR, now.get(Calendar.YEAR));
				cal.set(Calendar.MONTH, now.get(Calendar.MONTH));
				cal.set(Calendar.DATE, now.get(Calendar.DATE));

				// so we increase the cal by the number of days added by the period.
				Integer days = (int) ((td.getPeriod() == null ? 0 : td.getPeriod()/1000/60/60/24));
				cal.add(Calendar.DAY_OF_YEAR, days);

				// set the calendar to the one computed
				td.setCalendar(cal);

			}
		}
	}

	private void scheduleTask(TaskDescriptor td, TimerTask task) {
		// check we need to schedule the task
		if (td.getPeriod() != null && td.getPeriod() < 0) {
			return;
		}

		Timer timer = getTimerByKey(td.getKey());

		// The calendar, when set, takes priority over the delay.
		if (td.getCalendar() != null && td.getPeriod() == null) { // not repeat
			timer.schedule(task, td.getCalendar().getTime());
		}
		else if (td.getCalendar() != null && td.getPeriod() != null) {
			timer.schedule(task, td.getCalendar().getTime(), td.getPeriod().longValue());
		}
		else if (td.getPeriod() == null) { // indicates a one time schedule
			// assume a delay
			timer.schedule(task, td.getDelay() == null ? 0L : td.getDelay());
		}
		else { // assume a delay followed by repeated period
			timer.schedule(task, td.getDelay() == null ? 0L : td.getDelay(), td.getPeriod());
		}
	}

	private Timer getTimerByKey(String key) {
		Timer timer = _timerByKey.get(key);
		if (timer == null) {
			// One daemon timer per key, so a slow task only delays itself, and timers do not keep
			// the JVM alive.
			timer = new Timer(true);
			_timerByKey.put(key, timer);
		}
		return timer;
	}

	public Class<?> getServiceInterface() {
		return TaskManagerService.class;
	}

	public void serviceShutdown() {
		Iterator<Timer> itr = _timerByKey.values().iterator();
		while (itr.hasNext()) {
			Timer timer = itr.next();
			// Cancelled timers cannot be reused; forcing a run after shutdown throws
			// IllegalStateException, while registering again replaces the timer.
			timer.cancel();
		}
	}

	public void serviceStartup() {
	}

	public Calendar getLastStartedByKey(String key) {
		return _lastStartedByKey.get(key);
	}

	public Calendar getLastCompletedByKey(String key) {
		return _lastCompletedByKey.get(key);
	}

	public Calendar getServiceStarted() {
		return _serviceStarted;
	}

	/**
	 * Retrieves the current set of registered timer tasks.
	 *
	 * @return
	 */
	public Collection<TaskDescriptor> getRegisteredTasks() {
		return _taskTable.values();
	}

	/**
	 * @return the descriptor of the task registered under the key, or null when there is none
	 */
	public TaskDescriptor getTaskDescriptor(String key) {
		return _taskTable.get(key);
	}

	/**
	 * Runs the registered task once now, besides its schedule.
	 */
	public void forceRunTask(String key) throws TaskException {
		TaskDescriptor td = _taskTable.get(key);
		if (td == null) {
			throw new TaskException("Task " + key + " is not registered.");
		}
		getTimerByKey(key).schedule(new TimerTaskProxy(td.getTimerTask(), td), 0);
	}

	/**
	 * Removes the task and stops its schedule; a run in progress is allowed to finish.
	 */
	public void unRegisterTask(String key) {
		_taskTable.remove(key);
		Timer timer = _timerByKey.remove(key);
		if (timer != null) {
			timer.cancel();
		}
	}

	//
	// private classes

	/**
	 *
	 *
	 * Provides a convenient interface for setting time stamps
	 */
	private static class TimerTaskProxy extends TimerTask {

		TimerTask _task;
		TaskDescriptor _td;

		private TimerTaskProxy(TimerTask task, TaskDescriptor td) {
			_task = task;
			_td = td;
		}

		@Override
        public void run() {
			try {
				// These static maps are synchronized, as each timer's thread writes them.
				_lastStartedByKey.put(_td.getKey(), Calendar.getInstance());
				_task.run();
			}
			catch (Throwable t) {
				// task failures are logged; the timer keeps running
				LogServiceFactory.getInstance().logError("Task failure: " + _td.getKey(), t);
			}
			finally {
				_lastCompletedByKey.put(_td.getKey(), Calendar.getInstance());
			}
		}
	}

}
