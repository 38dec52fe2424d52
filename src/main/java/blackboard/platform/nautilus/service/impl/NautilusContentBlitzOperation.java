/*
 * Runs a notification blitz as a queued background task. createTask serializes a
 * NautilusBlitzConfig into a new QueueTask and sets its title. When the queue runs the task,
 * execute deserializes that config, stamps it with the task's id, hands it to the discovery
 * manager, and records COMPLETE or COMPLETE_ERRORS in _status. getStatusSummary and
 * getStatusDetail read that status to choose localized messages. logForCommandLine echoes progress
 * to a logger only for configs flagged as command-line requests.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.data.course.Course;
import blackboard.db.ConnectionManager;
import blackboard.persist.PersistenceException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.nautilus.internal.NautilusBlitzConfig;
import blackboard.platform.nautilus.service.internal.InternalDiscoveryManagerFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.BundleUtil;
import blackboard.util.ILogger;
import blackboard.util.ObjectSerializer;
import blackboard.util.StringUtil;

public class NautilusContentBlitzOperation extends BaseQueuedOperation
{
	/**
	 * Set by execute from the task arguments; logForCommandLine does nothing while it is null.
	 */
	private NautilusBlitzConfig _config;

	/**
	 * Resolved on the first command-line log call and reused for later calls.
	 */
	private ILogger _logger;
	
	private static final String TYPE_CODE = "A";  

	public NautilusContentBlitzOperation()
	{
	}

	public String getTypeCode()
	{
		return TYPE_CODE;
	}

	public String getDisplayName()
	{
		return (BundleUtil.getMessage("nautilus", "nautilus.blitz.title"));	
	}
	
	/**
	 * Platform bundle that supplies the command-line start, done and failure messages.
	 */
	private final BbResourceBundle _bundle = BundleManagerFactory.getInstance().getBundle("platform");

	@Override
	public String execute() 
	{
	    // Starts as the success key and switches to the error key only in the catch; the return
	    // adds the bundle prefix, giving e.g. "nautilus|nautilus.blitz.msg.operation.success".
	    String results = "nautilus.blitz.msg.operation.success";
		try 
		{
		  _config = (NautilusBlitzConfig) ObjectSerializer.deSerializeObject(_task.getArguments());
		  // args is built before setTaskId runs, so both log messages show the task id stored in
		  // the serialized config, not the queue task's own id.
		  String[] args = {_config.getTaskTitle(), _config.getTaskId()};
		  logForCommandLine(_bundle.getString("platform.queuetask.notify.start.nautilus-blitz", args), false, null);
			_config.setTaskId(_task.getId().toExternalString());
      // Any exception from deserializing or processing lands in the catch below, so execute
      // reports failure through its result and status rather than by throwing.
      InternalDiscoveryManagerFactory.getInstance().processNotificationBlitz(_config);
			logForCommandLine(_bundle.getString("platform.queuetask.notify.message.nautilus-blitz", args), false, null);
		  _status = QueueTask.Status.COMPLETE;
    } catch (Exception e)
    {
      // _config is still null if deserialization failed, hence the guard.
      NautilusToolbox.logError("Error in processing Blitz for: " + (_config != null ? _config.getAllCourseIds() : null), e);
      results = "nautilus.blitz.msg.operation.error";
      _status = QueueTask.Status.COMPLETE_ERRORS;
      logForCommandLine(_bundle.getString("platform.queuetask.notify.subject.failed.nautilus-blitz"), true, e);
    }
		return ("nautilus|" + results);
	}

	/* Static Methods */

	public static QueueTask createTask(NautilusBlitzConfig blitzConfig, Course course) throws PersistenceException 
	{
		QueueTask task = new QueueTask();
		String title = getBlitzTaskTitle(blitzConfig, course);
		task.setTitle(title);

		task.setType(QueueTask.Type.NAUTILUS_CONTENT_BLITZ);
		// getBlitzTaskTitle has already set the formatted title on the config, so the serialized
		// arguments carry it for execute to read back.
		task.setArguments(ObjectSerializer.serializeObject(blitzConfig));
		return task;
	}

	/**
	 * Picks one of four embedded bundle strings of the form bundle|key|arguments, depending on
	 * whether a source name and a course are present. For example, source "X" with course id "C1"
	 * gives "nautilus|nautilus.blitz.title.with.source.and.course|X,C1". The localized text is
	 * stored on the config as its task title, while the raw string is returned for the QueueTask
	 * title.
	 */
	private static String getBlitzTaskTitle(NautilusBlitzConfig blitzConfig, Course course)
	{
		String title = "";
		String sourceName = blitzConfig.getSourceName();
		if (StringUtil.notEmpty(sourceName) && course != null)
		{
			title = "nautilus|nautilus.blitz.title.with.source.and.course|" + sourceName + "," + course.getCourseId();
		}
		else if ((StringUtil.notEmpty(sourceName)))
		{
			title = "nautilus|nautilus.blitz.title.with.source|" + sourceName ;
		}
		else if (course != null)
		{
			title = "nautilus|nautilus.blitz.title.with.course|" + course.getCourseId();
		}
		else
		{
			title = "nautilus|nautilus.blitz.title|";
		}
    String formattedTitle = LocalizationUtil.getEmbeddedBundleString(title);
    blitzConfig.setTaskTitle(formattedTitle);  
		
		return title;
	}

	/* This method logs on the command line only when asked to do this  */
	private void logForCommandLine(String message, boolean error, Exception exception)
	{
		// Nothing is logged unless a config is loaded and it asks for command-line output.
		if (_config != null && _config.getIsCommandLineRequest())
		{
			if (_logger == null)
			{
				if (_config.getLoggerFactory() != null)
				{
					_logger = _config.getLoggerFactory().getLogger();
				}
				// Falls back to NautilusToolbox, whose ILogger methods write to the nautilus log,
				// when there is no factory or it yields no logger.
				if (_logger == null)
				{
					_logger = new NautilusToolbox();
				}
			}
			if (!error)
			{
				_logger.logMsg(message);
			}
			else
			{
				_logger.logErr(message, exception);
			}
		}
	}
	
	@Override
	public String getStatusSummary(String strLocale)
	{
		String message = null;

		// Both statuses that execute can set select the regular subject key; any other status
		// selects the failed key.
		if (_status == QueueTask.Status.COMPLETE || 	_status == QueueTask.Status.COMPLETE_ERRORS)
			message = buildString(strLocale, "platform", "platform.queuetask.notify.subject.nautilus-blitz");
		else
			message = buildString(strLocale, "platform", "platform.queuetask.notify.subject.failed.nautilus-blitz");

		return message;
	}

	@Override
	public String getStatusDetail(String strLocale)
	{
		String title = _task.getTitle(strLocale);
		String result = "";

		if (_status == QueueTask.Status.COMPLETE || 	_status == QueueTask.Status.COMPLETE_ERRORS)
			result = buildString(strLocale, "platform", "platform.queuetask.notify.message.nautilus-blitz", new Object[] { title });
		else
			result = buildString(strLocale, "platform", "platform.queuetask.notify.message.failed.nautilus-blitz", new Object[] { title });

		return result;
	}

	public ConnectionManager.Priority getDatabasePriority()
	{
		return ConnectionManager.Priority.LOW;
	}
}
