/*
 * Records one user's progress on one task by linking a task id to a user id, with a Status and a
 * Task.Priority of its own. The constructor sets both ids unset, the status to NOT_STARTED and the
 * priority to NORMAL, and validate rejects a record unless both ids are set. Status ranks its
 * constants 1 to 3 and compares them in reverse of that order.
 */
package blackboard.data.task;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

public class TaskProgress extends BbObject
  {
    
    public static final class Status extends BbEnum { 
      public static final Status NOT_STARTED = new Status("NOT_STARTED", 1);
      public static final Status IN_PROGRESS =  new Status("IN_PROGRESS", 2);
      public static final Status COMPLETED = new Status("COMPLETED", 3);
      /**
       * Ranks NOT_STARTED 1, IN_PROGRESS 2, COMPLETED 3; only compareTo reads it.
       */
      private int order;
      
      /**
       * A new TaskProgress starts NOT_STARTED.
       */
      public static final Status DEFAULT = (Status) defineDefault(NOT_STARTED);      
      private Status(String enumFieldName, int order) {
        super(enumFieldName);
        this.order = order;        
      }
      
      public static Status[] getValues()
      {
        return (Status[])BbEnum.getValues(Status.class);
      }
            
      public String getName(){
        return super.toFieldName();
      }
      
      public static Status fromName(String name){
        return (Status)BbEnum.fromFieldName(name, Status.class);
      }
      
      @Override
      public int compareTo(Object other) {
        // Subtracts in reverse, so later stages sort first: COMPLETED compared with NOT_STARTED is
        // 1 - 3 = -2. The cast has no check, so a non-Status argument throws ClassCastException.
        return ((Status)other).order-order;
      }
      
      public static Status fromExternalString(String externalString) throws IllegalArgumentException {
        return (Status) BbEnum.fromExternalString(externalString, Status.class);
      }
    }

    /**
     * Members
     */
    public static final DataType DATA_TYPE = new DataType(TaskProgress.class);

    /**
     * Constructor
     */
    public TaskProgress()
    {
        // Ids start as Id.UNSET_ID so that validate can detect them with isSet.
        _bbAttributes.setId(TaskProgressDef.TASK_ID, Id.UNSET_ID);
        _bbAttributes.setId(TaskProgressDef.USER_ID, Id.UNSET_ID);
        _bbAttributes.setBbEnum(TaskProgressDef.STATUS, Status.DEFAULT);
        // Takes the shared Task.Priority default, not the priority of any Task.
        _bbAttributes.setBbEnum(TaskProgressDef.PRIORITY, Task.Priority.DEFAULT);
    }
    
    
    /**
     * Getter/Setter Methods
     */
    public Id getTaskId()
    {
        return _bbAttributes.getSafeId(TaskProgressDef.TASK_ID);
    }

    public void setTaskId(Id iTaskId)
    {
        _bbAttributes.setId(TaskProgressDef.TASK_ID, iTaskId);
    }

    public Id getUserId()
    {
        return _bbAttributes.getSafeId(TaskProgressDef.USER_ID);
    }

    public void setUserId(Id iUserId)
    {
        _bbAttributes.setId(TaskProgressDef.USER_ID, iUserId);
    }

    public Task.Priority getPriority()
    {
      return (Task.Priority) _bbAttributes.getBbEnum(TaskProgressDef.PRIORITY);
    }
    
    public void setPriority(Task.Priority ePriority)
    {
      _bbAttributes.setBbEnum(TaskProgressDef.PRIORITY, ePriority);
    }

    public Status getStatus()
    {
      return (Status)_bbAttributes.getBbEnum(TaskProgressDef.STATUS);
    }
    
    public void setStatus(Status eStatus)
    {
      _bbAttributes.setBbEnum(TaskProgressDef.STATUS, eStatus);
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
      // Both id checks run before any throw, so a record missing both ids reports two warnings.
      ValidationException ve = new ValidationException();
      
      if (!getTaskId().isSet())
        ve.addWarning(new ValidationWarning(resourceBundle.getString("tasks.validation.warning.fieldNotSet"), resourceBundle.getString("tasks.validation.warning4")));
      
      if (!getUserId().isSet())
        ve.addWarning(new ValidationWarning(resourceBundle.getString("tasks.validation.warning.fieldNotSet"), resourceBundle.getString("tasks.validation.warning5")));

      // Throws only if a check failed.
      if (ve.getWarnings().size() > 0)
          throw ve;
    }

}
