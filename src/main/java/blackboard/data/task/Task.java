/*
 * A task record whose fields live in the attribute map inherited from BbObject, each stored under
 * a TaskDef key. The constructor seeds every key with a default, the getters and setters read and
 * write those entries, and validate checks the result before it is used. Nested Type and Priority
 * enums give the allowed values, and PriorityComparator orders tasks with the highest priority
 * first. createCourseIdFilter builds a list filter that keeps tasks whose course id equals a given
 * id.
 */
package blackboard.data.task;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.base.GenericFieldFilter;
import blackboard.base.ListFilter;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

import java.util.Calendar;
import java.util.Comparator;

public class Task extends BbObject
{
  /**
   * Constants
   */
  public static final class Type extends BbEnum
  {
    private static final long serialVersionUID = 5975867772744877806L;
    public static final Type GROUP = new Type("GROUP");
    public static final Type COURSE = new Type("COURSE");
    public static final Type PERSONAL = new Type("PERSONAL");
    /**
     * PERSONAL is the type the constructor assigns, so a new task, whose course id starts unset,
     * passes the course check in validate.
     */
    public static final Type DEFAULT = (Type) defineDefault(Type.PERSONAL);

    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static Type[] getValues()
    {
      return (Type[]) BbEnum.getValues(Type.class);
    }

    public static Type fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Type) BbEnum.fromExternalString(externalString, Type.class);
    }
  }

  public static final class Priority extends BbEnum
  {
    public static final Priority LOW = new Priority("LOW", 1);
    public static final Priority NORMAL = new Priority("NORMAL", 2);
    public static final Priority HIGH = new Priority("HIGH", 3);
    
    /**
     * NORMAL is the starting priority for both Task and TaskProgress.
     */
    public static final Priority DEFAULT = (Priority) defineDefault(Priority.NORMAL);
    
    /**
     * Ranks the constants LOW 1, NORMAL 2, HIGH 3; only compareTo reads it.
     */
    private int order;
    private Priority(String enumFieldName, int order){
      super(enumFieldName);
      this.order = order;
    }

    public String getName()
    {
      return super.toFieldName();
    }

    public static Priority getFromName(String name)
    {
      return (Priority) fromFieldName(name, Priority.class);
    }

    public static Priority[] getValues()
    {
      return (Priority[]) BbEnum.getValues(Priority.class);
    }

    public static Priority fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Priority) BbEnum.fromExternalString(externalString, Priority.class);
    }

    @Override
    public int compareTo(Object obj)
    {
      // A non-Priority argument ties with 0 rather than throwing.
      if (!(obj instanceof Priority))
        return 0;
      // The difference of ranks gives the sign, for example HIGH against LOW is 3 - 1 = 2, so HIGH
      // sorts after LOW in natural order.
      return order - ((Priority) obj).order;
    }
  }
  
  public static class PriorityComparator implements Comparator<Task>{
    public int compare(Task o1, Task o2) {
      // Negating the natural order sorts descending: compare(highTask, lowTask) is -(3 - 1) = -2,
      // so the HIGH task comes first; a null priority on o1 throws NullPointerException.
      return -o1.getPriority().compareTo(o2.getPriority());
    }
  }

  /**
   * Members
   */
  public static final DataType DATA_TYPE = new DataType(Task.class);

  /**
   * Constructor
   */
  public Task()
  {
    // Id keys start as Id.UNSET_ID so that validate can test them with isSet.
    _bbAttributes.setId(TaskDef.CREATOR_USER_ID, Id.UNSET_ID);
    _bbAttributes.setId(TaskDef.COURSE_ID, Id.UNSET_ID);
    _bbAttributes.setCalendar(TaskDef.DUE_DATE, null);
    _bbAttributes.setFormattedText(TaskDef.DESCRIPTION, new FormattedText());
    _bbAttributes.setId(TaskDef.GROUP_ID, Id.UNSET_ID);
    _bbAttributes.setBbEnum(TaskDef.PRIORITY, Priority.DEFAULT);
    // Status starts null here, unlike TaskProgress, which starts at NOT_STARTED.
    _bbAttributes.setBbEnum(TaskDef.STATUS, null);
    _bbAttributes.setBbEnum(TaskDef.TYPE, Type.DEFAULT);
    _bbAttributes.setString(TaskDef.TITLE, null);
    // The updater starts null rather than Id.UNSET_ID; reads go through getSafeId.
    _bbAttributes.setId(TaskDef.UPDATER_USER_ID, null);
  }

  /**
   * Getter/Setter Methods
   */
  public Id getCreatorUserId()
  {
    return _bbAttributes.getSafeId(TaskDef.CREATOR_USER_ID);
  }
  
  public void setCreatorUserId(Id iCreatorUserId)
  {
    _bbAttributes.setId(TaskDef.CREATOR_USER_ID, iCreatorUserId);
  }
  
  public void setUpdaterUserId(Id updaterUserId)
  {
  	_bbAttributes.setId(TaskDef.UPDATER_USER_ID, updaterUserId);
  }
  
  public Id getUpdaterUserId()
  {
  	return _bbAttributes.getSafeId(TaskDef.UPDATER_USER_ID);
  }

  public Id getCourseId()
  {
    return _bbAttributes.getSafeId(TaskDef.COURSE_ID);
  }

  public void setCourseId(Id iCourseId)
  {
    _bbAttributes.setId(TaskDef.COURSE_ID, iCourseId);
  }

  public Id getGroupId()
  {
    return _bbAttributes.getSafeId(TaskDef.GROUP_ID);
  }

  public void setGroupId(Id groupId)
  {
    _bbAttributes.setId(TaskDef.GROUP_ID, groupId);
  }

  public Priority getPriority()
  {
    return (Priority) _bbAttributes.getBbEnum(TaskDef.PRIORITY);
  }
  
  public void setStatus(TaskProgress.Status status)
  {
    _bbAttributes.setBbEnum(TaskDef.STATUS, status);
  }
  
  public TaskProgress.Status getStatus()
  {
    return (TaskProgress.Status) ( _bbAttributes.getBbEnum(TaskDef.STATUS));
  }

  public void setPriority(Priority ePriority)
  {
    _bbAttributes.setBbEnum(TaskDef.PRIORITY, ePriority);
  }

  public Type getType()
  {
    return (Type) _bbAttributes.getBbEnum(TaskDef.TYPE);
  }

  public void setType(Type eType)
  {
    _bbAttributes.setBbEnum(TaskDef.TYPE, eType);
  }

  public String getTitle()
  {
    return _bbAttributes.getSafeString(TaskDef.TITLE);
  }

  public void setTitle(String strTitle)
  {
    _bbAttributes.setString(TaskDef.TITLE, strTitle);
  }

  public Calendar getDueDate()
  {
    return _bbAttributes.getCalendar(TaskDef.DUE_DATE);
  }

  public void setDueDate(Calendar cDueDate)
  {
    _bbAttributes.setCalendar(TaskDef.DUE_DATE, cDueDate);
  }

  public FormattedText getDescription()
  {
    return _bbAttributes.getSafeFormattedText(TaskDef.DESCRIPTION);
  }

  public void setDescription(FormattedText desc)
  {
    _bbAttributes.setFormattedText(TaskDef.DESCRIPTION, desc);
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Validate method.
   */
  @Override
  public void validate() throws ValidationException
  {
    BundleManager bundleManager = BundleManagerFactory.getInstance();
    BbResourceBundle resourceBundle = bundleManager.getBundle("tasks");
    // Warnings are collected first and thrown together at the end, so a caller sees every problem
    // at once.
    ValidationException ve = new ValidationException();

    if (!getCreatorUserId().isSet())
      ve.addWarning(new ValidationWarning(resourceBundle.getString("tasks.validation.warning.fieldNotSet"), resourceBundle
          .getString("tasks.validation.warning1")));

    // A COURSE task must carry a course id, and any other type must not; for example, a PERSONAL
    // task with a course id set and no creator gets two warnings.
    if (this.getType() == Type.COURSE) {
      if (!getCourseId().isSet())
        ve.addWarning(new ValidationWarning(resourceBundle.getString("tasks.validation.warning.fieldNotSet"), resourceBundle
            .getString("tasks.validation.warning2")));
    } else {
      if (getCourseId().isSet())
        ve.addWarning(new ValidationWarning(resourceBundle.getString("tasks.validation.warning.invalidField"), resourceBundle
            .getString("tasks.validation.warning3")));
    }

    // Throws only when at least one check failed; otherwise returns normally.
    if (ve.getWarnings().size() > 0)
      throw ve;
  }
  
  public static final ListFilter createCourseIdFilter(Id targetCourseId)
  {
  	// The getter is named by a string, which the compiler does not check against Task, so it must
  	// stay in step with getCourseId.
  	return new GenericFieldFilter("getCourseId", Task.class, targetCourseId, ListFilter.Comparison.EQUALS);
  }

}
