/*
 * Runs the post-enrollment step as a queued task. createTask serializes a map holding the source
 * name, the command-line flag as a string, and the affected course IDs. When the task runs,
 * execute reads that map back through getArguments and calls each listener registered on the
 * post-batch-enroll extension point, one after another. It returns a pipe-prefixed message key
 * from the batch_tools bundle.
 */
package blackboard.platform.batch.enroll;

import blackboard.persist.PersistenceException;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.util.BundleUtil;
import blackboard.util.ObjectSerializer;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Performs the post enroll functionality of invoking registered eventhandlers.
 * 
 */
public class PostBatchEnrollOperation extends BaseQueuedOperation 
{
  private static final String SOURCE_NAME_ARG = "source.name";
  private static final String IS_COMMAND_LINE_ARG = "is.command.line";
  private static final String COURSE_IDS = "course.ids";
  
  private static final String TYPE_CODE = "B";
  
  public PostBatchEnrollOperation()
  {
    // The initial status is COMPLETE before execute ever runs.
    _status = QueueTask.Status.COMPLETE;
  }
    

  public String getTypeCode() 
  { 
    return TYPE_CODE;
  }
  
  
  public String getDisplayName()
  {
    return BundleUtil.getMessage("batch_tools", "post.enroll.users.title");
  }
  
  /**
   * Invokes the registered Event Handlers on the POST_BATCH_ENROLL_EXTENSION_POINT serially.
   * 
   */
  @SuppressWarnings("unchecked")
  public String execute() 
  {  
    // Execute the Operation
    String results = "post.enroll.users.msg.post.operation.successful";
    
    // Get enrollment information from arguments
    Map<String,?> argMap = getArguments(_task.getArguments());
    String sourceName = (String)argMap.get(SOURCE_NAME_ARG);
    // The flag is stored as a string by createTask. A missing value parses as false.
    boolean isCommandLineRequest = Boolean.parseBoolean((String)argMap.get(IS_COMMAND_LINE_ARG));
    // Null when the arguments could not be read back, and listeners receive it as is.
    Set<String> courseIdSet = (Set<String>)argMap.get(COURSE_IDS);
    
    // Invoke registered event handlers.
    Collection<BatchEnrollmentEventListener> listeners = ExtensionRegistryFactory.getInstance().getExtensions(BatchEnrollmentEventListener.POST_BATCH_ENROLL_EXTENSION_POINT);
    // Listeners run one at a time, in the order the registry returns them.
    for (BatchEnrollmentEventListener listener : listeners)
    {
      try 
      {
        listener.batchEnrollCompleted(courseIdSet, sourceName, isCommandLineRequest);
      }
      catch(Exception e)
      {
        /*
         * Allows continued processing of event handlers when an exception occurred.
         */
        LogServiceFactory.getInstance().logError("Error processing Batch Enrollment event handler:" + listener.getClass().getName(), e);
        // One failing listener switches the result to the error key, but the remaining listeners
        // still run.
        results = "post.enroll.users.msg.post.operation.error";
      }
    }
    
    // return message key in the batch_tools bundle
    return "batch_tools|" + results;
  }
  
  /**
   * @param courseIds the list of course ids
   * @throws PersistenceException
   * 
   */
  public static QueueTask createTask(Set<String> courseIds, boolean isCommandLine) throws PersistenceException
  {
    // The notification title is based on whether this is batch enroll or snapshot commandline enroll.
    String sourceNameKey = null;
    // Titles take the form bundle, key and argument separated by pipes.
    String taskTitle = null;
    if (isCommandLine)
    {
      sourceNameKey = "snapshot.enrollment.title";
      // For {"BIO101"} the title becomes "snapshot|snapshot.post.enroll.one.group.event|BIO101";
      // two or more IDs give the multiple-groups key with an empty argument.
      if (courseIds.size() == 1) 
      {
        taskTitle = "snapshot|snapshot.post.enroll.one.group.event|" + courseIds.iterator().next();
      }
      else 
      {
        taskTitle ="snapshot|snapshot.post.enroll.multiple.groups.event|";
      }
    }
    else
    {
      sourceNameKey = "batch.enrollment.title";
      taskTitle = "batch_tools|post.batch.enroll.users.title|";
    }
    
    // Both source names come from the snapshot bundle, even in the batch enrollment case.
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("snapshot");
    String sourceName = bundle.getString(sourceNameKey);
    
    //create queue task
    Map<String, Object> argMap = new HashMap<String, Object>();
    argMap.put(SOURCE_NAME_ARG, sourceName);
    argMap.put(IS_COMMAND_LINE_ARG, Boolean.toString(isCommandLine));
    // The course ID set goes into the serialized map as a Set, which is the type execute casts it
    // back to.
    argMap.put(COURSE_IDS, courseIds);
    //create the task
    QueueTask task = new QueueTask();
    task.setArguments(ObjectSerializer.serializeObject(argMap));
    task.setTitle(taskTitle);
    task.setType(QueueTask.Type.POST_BATCH_ENROLL_EVENT);
    return task;
  }
  
  @SuppressWarnings("unchecked")
  private Map<String, ?> getArguments(String args)
  {
    Map<String, ?> argMap = null;
    try
    {
      argMap = (Map<String, ?>)ObjectSerializer.deSerializeObject(args);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("Error deserializing post batch enroll task arguments", e);
      // Falls back to an empty map, so execute still runs its listeners, with a null source name,
      // null course IDs and a false flag.
      argMap = new HashMap<String, Object>();
    }
    return argMap;
  }
  
}
