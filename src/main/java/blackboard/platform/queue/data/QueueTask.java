package blackboard.platform.queue.data;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Properties;

/**
 * Simple persistent wrapping class for task entries in the queue.
 */
public class QueueTask extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(QueueTask.class);

  static final String PROP_ENCODING = "ISO-8859-1";

  /**
   * Every attribute is registered up front, so typed getters find a slot before any setter runs.
   * Type and Status start from their enum defaults, and the other fields start null or unset.
   */
  public QueueTask()
  {
    _bbAttributes.setString(QueueTaskDef.TITLE, null);
    _bbAttributes.setBbEnum(QueueTaskDef.TYPE, Type.DEFAULT);
    _bbAttributes.setBbEnum(QueueTaskDef.STATUS, Status.DEFAULT);
    _bbAttributes.setId(QueueTaskDef.INITIATOR_USER_ID, Id.UNSET_ID);
    _bbAttributes.setString(QueueTaskDef.ENTRY_NODE, null);
    _bbAttributes.setString(QueueTaskDef.PROCESS_NODE, null);
    _bbAttributes.setCalendar(QueueTaskDef.START_DATE, null);
    _bbAttributes.setCalendar(QueueTaskDef.END_DATE, null);
    _bbAttributes.setString(QueueTaskDef.ARGUMENTS, null);
    _bbAttributes.setString(QueueTaskDef.RESULTS, null);
  }

  /**
   * This returns the raw stored value, which may be an embedded bundle key. getTitle resolves it
   * to display text.
   */
  public String getPersistentTitle()
  {
    return _bbAttributes.getSafeString(QueueTaskDef.TITLE);
  }

  public String getTitle()
  {
    // Resolves an embedded bundle reference in the stored title. The same rule applies to Results
    // through getResults.
    return LocalizationUtil.getEmbeddedBundleString(getPersistentTitle());
  }

  public String getTitle(String locale)
  {
    return LocalizationUtil.getEmbeddedBundleString(getPersistentTitle(), locale);
  }

  public void setTitle(String strTitle)
  {
    _bbAttributes.setString(QueueTaskDef.TITLE, strTitle);
  }

  /**
   * Retrieves the Type of this task.
   */
  public Type getType()
  {
    return (Type)_bbAttributes.getBbEnum(QueueTaskDef.TYPE);
  }

  /**
   * Sets the Type for this task.
   */
  public void setType(Type eType)
  {
    _bbAttributes.setBbEnum(QueueTaskDef.TYPE, eType);
  }

  /**
   * Retrieves the Status of this task.
   */
  public Status getStatus()
  {
    return (Status)_bbAttributes.getBbEnum(QueueTaskDef.STATUS);
  }

  /**
   * Sets the Status for this task.
   */
  public void setStatus(Status eStatus)
  {
    _bbAttributes.setBbEnum(QueueTaskDef.STATUS, eStatus);
  }

  /**
   * Retrieves the Id of the initiator user for this task.
   */
  public Id getInitiatorUserId()
  {
    return _bbAttributes.getSafeId(QueueTaskDef.INITIATOR_USER_ID);
  }

  /**
   * Sets the Id of the initiator user for this task.
   */
  public void setInitiatorUserId(Id iInitiatorUserId)
  {
    _bbAttributes.setId(QueueTaskDef.INITIATOR_USER_ID, iInitiatorUserId);
  }

  /**
   * Retrieves the EntryNode for this task.
   */
  public String getEntryNode()
  {
    return _bbAttributes.getSafeString(QueueTaskDef.ENTRY_NODE);
  }

  /**
   * Sets the EntryNode for this task.
   */
  public void setEntryNode(String strEntryNode)
  {
    _bbAttributes.setString(QueueTaskDef.ENTRY_NODE, strEntryNode);
  }

  /**
   * Retrieves the ProcessNode for this task.
   */
  public String getProcessNode()
  {
    return _bbAttributes.getSafeString(QueueTaskDef.PROCESS_NODE);
  }

  /**
   * Sets the ProcessNode for this task.
   */
  public void setProcessNode(String strProcessNode)
  {
    _bbAttributes.setString(QueueTaskDef.PROCESS_NODE, strProcessNode);
  }

  /**
   * Retrieves the StartDate for this task.
   */
  public Calendar getStartDate()
  {
    return _bbAttributes.getCalendar(QueueTaskDef.START_DATE);
  }

  /**
   * Sets the StartDate date and time for this task.
   */
  public void setStartDate(Calendar cStartDate)
  {
    _bbAttributes.setCalendar(QueueTaskDef.START_DATE, cStartDate);
  }

  /**
   * Retrieves the EndDate for this task.
   */
  public Calendar getEndDate()
  {
    return _bbAttributes.getCalendar(QueueTaskDef.END_DATE);
  }

  /**
   * Sets the EndDate for this task.
   */
  public void setEndDate(Calendar cEndDate)
  {
    _bbAttributes.setCalendar(QueueTaskDef.END_DATE, cEndDate);
  }

  public String getArguments()
  {
    return _bbAttributes.getSafeString(QueueTaskDef.ARGUMENTS);
  }

  public void setArguments(String strArguments)
  {
    _bbAttributes.setString(QueueTaskDef.ARGUMENTS, strArguments);
  }

  /**
   * Serializes the Properties to an XML string and stores it as the Arguments.
   */
  public void setArguments(Properties props)
  {
    String argString;
    try
    {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream ();
      // The same encoding must be used to write and to read back. ISO-8859-1 maps each char 0-255
      // to one byte, and the XML writer escapes characters that the encoding cannot hold.
      props.storeToXML (byteStream, null, PROP_ENCODING);
      argString = byteStream.toString (PROP_ENCODING);
    }
    catch (IOException ioe)
    {
      argString = "error";
    }
    setArguments(argString);
  }

  /**
   * De-serializes the Arguments property back into a Properties object.
   */
  public Properties getArgumentsAsProperties()
  {
    Properties props = new Properties();
    try
    {
      // getArguments never returns null, so an unset value reaches loadFromXML as an empty stream.
      // Any parse or encoding failure is swallowed, and the caller gets an empty Properties rather
      // than an exception.
      props.loadFromXML(new ByteArrayInputStream(getArguments().getBytes(PROP_ENCODING)));
    }
    catch (Exception e)
    {
    }
    return props;

  }

  /**
   * Gets the persistent Results for this task.
   */
  public String getPersistentResults()
  {
    return _bbAttributes.getSafeString(QueueTaskDef.RESULTS);
  }

  /**
   * Gets the localized Results for this task.
   */
  public String getResults()
  {
    return LocalizationUtil.getEmbeddedBundleString(getPersistentResults());
  }

  /**
   * Sets the Results for this task.
   */
  public void setResults(String strResults)
  {
    _bbAttributes.setString(QueueTaskDef.RESULTS, strResults);
  }

  /**
   * Returns a localized user-friendly String that describes the Type of the
   * Queue Task.
   */
  public String getDisplayableType()
  {
    Type type = getType();

    // Comparisons use identity (==), which relies on each BbEnum literal being a single shared
    // instance.
    if (type == Type.COURSE_COPY)
    {
      return buildMessage("platform|platform.queuetask.type.course-copy");
    }

    if (type == Type.CCWIZARD)
    {
      return buildMessage("platform|platform.queuetask.type.cc-wizard");
    }

    if (type == Type.CC_POST_EVENT)
    {
      return buildMessage("platform|platform.queuetask.type.cc-post-event");
    }

    if (type == Type.COURSE_CREATE)
    {
      return buildMessage("platform|platform.queuetask.type.course-create");
    }

    if (type == Type.CS_RECYCLEBIN)
    {
      return buildMessage("contentsystem|queue.task.type");
    }

    if (type == Type.CX_ACTION)
    {
      return buildMessage("copy|queue.task.type");
    }

    if (type == Type.POST_CX_IMPORT_EVENT)
    {
      return buildMessage("copy|post.import.event.type");
    }

    if (type == Type.EWS_RULE_REFRESH)
    {
      return buildMessage("platform|platform.queuetask.type.rule-refresh");
    }

    if (type == Type.SCHEDULED_REPORT)
    {
      return buildMessage("reporting|queued.task.type");
    }

    if (type == Type.SCHEDULED_WORKFLOW)
    {
      return buildMessage("workflow|queued.task.type");
    }

    if (type == Type.NG_CONVERT_USERS)
    {
      return buildMessage("integration|queued.user.task.type");
    }

    if (type == Type.NG_CONVERT_COURSES)
    {
      return buildMessage("integration|queued.course.task.type");
    }

    if (type == Type.LMS_REMOVE_INTEGRATION)
    {
      return buildMessage("integration|queued.delete.integration.task.type");
    }

    if (type == Type.POST_BATCH_ENROLL_EVENT)
    {
      return buildMessage("batch_tools|post.enroll.users.title");
    }
    
    if (type == Type.NAUTILUS_CONTENT_BLITZ)
    {
      return buildMessage("nautilus|nautilus.blitz.title");
    }
    
    return buildMessage("platform|platform.queuetask.type.unknown");
  }

  /**
   * Returns a localized user-friendly String that describes the Status of the
   * Queue Task.
   */
  public String getDisplayableStatus()
  {
    Status status = getStatus();

    if (status == Status.WAITING)
    {
      return buildMessage("platform|platform.queuetask.status.waiting");
    }

    if (status == Status.ASSIGNED)
    {
      return buildMessage("platform|platform.queuetask.status.assigned");
    }

    if (status == Status.RUNNING)
    {
      return buildMessage("platform|platform.queuetask.status.running");
    }

    if (status == Status.COMPLETE)
    {
      return buildMessage("platform|platform.queuetask.status.complete");
    }

    if (status == Status.INCOMPLETE)
    {
      return buildMessage("platform|platform.queuetask.status.incomplete");
    }
    
    if (status == Status.COMPLETE_ERRORS)
    {
      return buildMessage("platform|platform.queuetask.status.complete.errors");
    }

    return buildMessage("platform|platform.queuetask.status.unknown");
  }

  /**
   * Returns a user-friendly String that describes the created date of the Queue
   * Task.
   */
  public String getDisplayableCreatedDate()
  {
    return getDisplayableCalendar(getCreatedDate(), "");
  }

  /**
   * Returns a user-friendly String that describes the start date of the Queue
   * Task.
   */
  public String getDisplayableStartDate(String strIfNull)
  {
    return getDisplayableCalendar(getStartDate(), strIfNull);
  }

  /**
   * Returns a user-friendly String that describes the ending date of the Queue
   * Task.
   */
  public String getDisplayableEndDate(String strIfNull)
  {
    return getDisplayableCalendar(getEndDate(), strIfNull);
  }

  /**
   * Helper method
   */
  private String getDisplayableCalendar(Calendar cal, String strIfNull)
  {
    if (cal == null)
    {
      return strIfNull;
    }
    else
    {
      try
      {
        // Uses the current request locale's short date and short time formats. Any formatting
        // failure falls through to strIfNull.
        return LocaleManagerFactory.getInstance().getLocale().formatDateTime(cal.getTime(), BbLocale.Date.SHORT,
            BbLocale.Time.SHORT);
      }
      catch (Exception e)
      {
        // If exception occurs, do not rethrow, but delegate to
        // caller what the fallback is.
      }
      return strIfNull;
    }
  }

  /**
   * Predicate indicating whether or not the queue task is removable, based on
   * its status.
   */
  public boolean isRemovable()
  {
    // Only finished states count as removable. WAITING, ASSIGNED and RUNNING tasks are still owned
    // by a processing node and stay in the queue.
    if (getStatus() == Status.COMPLETE || getStatus() == Status.INCOMPLETE || getStatus() == Status.COMPLETE_ERRORS)
    {
      return true;
    }

    return false;
  }

  /**
   * Predicate indicating whether or not the queue task is visible, based on
   * its type.
   */
  public boolean isVisible()
  {
    // Throws NullPointerException if the Type was set to null.
    return getType().isVisible();
  }

  /**
   * Helper method to build message.
   * 
   * @param strMessageKey
   *          the key that maps to the message file.
   * @return The desired String.
   */
  private String buildMessage(String strMessageKey)
  {
    return LocalizationUtil.getEmbeddedBundleString(strMessageKey);
  }

  /**
   * @see blackboard.data.BbObject#getDataType()
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Overriden to validate that required fields are set.
   * Throws validation exception that includes one warning for each missing required field.
   */
  public void validate() throws ValidationException
  {
    ValidationException ve = new ValidationException ();

    // Ensure Title is set.
    if (getTitle() == null || getTitle().length() == 0)
    {
      ve.addWarning (new ValidationWarning ("Required field not set.", "Title value must be set."));
    }
    
    // Ensure EntryNode is set.
    if (getEntryNode() == null || getEntryNode().length() == 0)
    {
      ve.addWarning (new ValidationWarning ("Required field not set.", "EntryNode value must be set."));
    }
 
    // Throw all the collected warnings
    if(ve.getWarnings().size() > 0)
    {
    	throw ve;
    }
  }

  /**
   * The possible statuses of a task in the queue.
   */
  public static final class Status extends BbEnum
  {
    public static final Status WAITING             = new Status("WAITING");
    public static final Status ASSIGNED            = new Status("ASSIGNED");
    public static final Status RUNNING             = new Status("RUNNING");
    public static final Status COMPLETE            = new Status("COMPLETE");
    public static final Status COMPLETE_ERRORS     = new Status("COMPLETE_ERRORS");
    public static final Status INCOMPLETE          = new Status("INCOMPLETE");
    /**
     * A new task starts as WAITING because the constructor sets Status.DEFAULT.
     */
    public static final Status DEFAULT             = (Status)defineDefault(WAITING);

    public static Status fromExternalString(String s) throws IllegalArgumentException
    {
    	return (Status) BbEnum.fromExternalString(s, Status.class);
    }
    
    public static Status[] getValues()
    {
    	return (Status[])BbEnum.getValues(Status.class);
    }
    private Status(String enumFieldName)
    {
      // The string passed in here is the external form used by fromExternalString, so renaming it
      // breaks stored values.
      super(enumFieldName);
    }
  }

  /**
   * The types of tasks in the QueueSystem. Each literal is the name of the
   * operation class that handles the task.
   */
  public static final class Type extends BbEnum
  {
    /**
     * For course copy tasks
     */
    public static final Type          COURSE_COPY         = new Type("blackboard.admin.persist.course.impl.clone.QueuedCloneOperation");

    /**
     * For course copy task, from the course copy wizard.
     */
    public static final Type          CCWIZARD            = new Type("blackboard.wizard.coursecreation.QueuedWizardCloneOperation");

    /**
     * For post-course clone calls
     */
    public static final Type          CC_POST_EVENT       = new Type("blackboard.admin.persist.course.impl.clone.PostCourseCloneOperation");

    /**
     * For post-course create calls
     */
    public static final Type          COURSE_CREATE       = new Type("blackboard.admin.persist.course.impl.PostCourseCreateOperation");

    /**
     * For the recycle bin.
     */
    public static final Type          CS_RECYCLEBIN       = new Type("blackboard.cms.recyclebin.QueuedActivationOperation");

    /**
     * For course and organization export/import and merge operations.
     */
    public static final Type          CX_ACTION           = new Type("blackboard.apps.cx.CxQueuedOperation");

    /**
     * For post-import hook operations for course export/import.
     */
    public static final Type          POST_CX_IMPORT_EVENT = new Type("blackboard.apps.cx.PostCxImportOperation");

    /**
     * For enterprise work space enrollment rule refresh operations that are
     * executed via the queue system.
     */
    public static final Type          EWS_RULE_REFRESH    = new Type("blackboard.ls.ews.service.QueuedRuleRefreshOperation");

    /**
     * Background task that runs a report
     */
    public static final Type          SCHEDULED_REPORT    = new Type("blackboard.platform.reporting.service.ScheduledReportQueuedOperation");

    /**
     * Background task that runs a scheduled workflow.
     */
    public static final Type          SCHEDULED_WORKFLOW  = new Type("blackboard.cms.workflowengine.service.ScheduledWorkflowQueuedOperation");

    /**
     * For user event operations; not visible.
     */
    public static final Type          USER_LOGOUT  = new Type("blackboard.platform.user.event.UserEventQueuedOperation", false);
    
    /**
     * Converts user integration data.
     */
    public static final Type NG_CONVERT_USERS = new Type("blackboard.platform.integration.service.impl.QueuedUserConversionOperation");

    /**
     * Converts course integration data.
     */
    public static final Type NG_CONVERT_COURSES = new Type("blackboard.apps.cx.CxConversionOperation");

    /**
     * For removing an integration.
     */
    public static final Type LMS_REMOVE_INTEGRATION = new Type("blackboard.platform.integration.service.impl.QueuedRemoveIntegrationOperation");

    /**
     * For post batch enroll operations.
     */
    public static final Type POST_BATCH_ENROLL_EVENT = new Type("blackboard.platform.batch.enroll.PostBatchEnrollOperation");
    
    /**
     * For the content blitz operation.
     */
    public static final Type NAUTILUS_CONTENT_BLITZ = new Type("blackboard.platform.nautilus.service.impl.NautilusContentBlitzOperation");
        
    /**
     * The default type.
     */
    public static final Type          DEFAULT             = (Type)defineDefault(COURSE_COPY);

    public static Type fromExternalString(String s) throws IllegalArgumentException
    {
    	return (Type) BbEnum.fromExternalString(s, Type.class);
    }
    
    public static Type[] getValues()
    {
    	return (Type[])BbEnum.getValues(Type.class);
    }
    private Type(String enumFieldName)
    {
      // Types are visible unless they are built with the two-argument constructor.
      this(enumFieldName, true);
    }

    private Type(String enumFieldName, boolean visible)
    {
      super(enumFieldName);
      _isVisible = visible;
    }

    boolean isVisible()
    {
      return _isVisible;
    }

    private boolean _isVisible = true;
  }

  /**
   * For sorting queue tasks by local type
   */
  public static class TypeComparator implements Comparator<QueueTask>
  {
    /**
     * This compares localized labels, so the sort order depends on the current locale. It uses
     * plain String.compareTo, which is case-sensitive and not collation-aware.
     */
    public int compare(QueueTask qt1, QueueTask qt2)
    {
      String type1 = qt1.getDisplayableType();
      String type2 = qt2.getDisplayableType();

      // getDisplayableType may return null if a bundle key fails to resolve, and this line would
      // then throw NullPointerException.
      return type1.compareTo(type2);
    }
  }

  /**
   * For sorting queue tasks by status
   */
  public static class StatusComparator implements Comparator<QueueTask>
  {
    public int compare(QueueTask qt1, QueueTask qt2)
    {
      Integer status1 = getStatusSortValue(qt1);
      Integer status2 = getStatusSortValue(qt2);

      return status1.compareTo(status2);
    }

    /**
     * Ranks follow the lifecycle: WAITING=1, ASSIGNED=2, RUNNING=3, COMPLETE=4, INCOMPLETE=5.
     * COMPLETE_ERRORS and null have no rank, get 0, and so sort before WAITING.
     */
    private Integer getStatusSortValue(QueueTask qt)
    {
      if (qt.getStatus() == Status.WAITING)
      {
        return 1;
      }
      if (qt.getStatus() == Status.ASSIGNED)
      {
        return 2;
      }
      if (qt.getStatus() == Status.RUNNING)
      {
        return 3;
      }
      if (qt.getStatus() == Status.COMPLETE)
      {
        return 4;
      }
      if (qt.getStatus() == Status.INCOMPLETE)
      {
        return 5;
      }

      return 0;
    }
  }
}
