package blackboard.platform.queue.data;

import blackboard.data.BbObjectDef;

/**
 * Attribute names used as keys in the _bbAttributes map of QueueTask. Changing a value here
 * changes which slot the getters and setters read and write.
 */
public interface QueueTaskDef extends BbObjectDef
{
  /**
   * The Queue task's title
   */
  String TITLE = "Title";

  /**
   * The Queue task's Type
   */
  String TYPE = "Type";

  /**
   * The Queue task's Status
   */
  String STATUS = "Status";

  /**
   * The Id of the initiator user for this task.
   */
  String INITIATOR_USER_ID = "InitiatorUserId";

  /**
   * The EntryNode of this task
   */
  String ENTRY_NODE = "EntryNode";

  /**
   * The process node of this task
   */
  String PROCESS_NODE = "ProcessNode";

  /**
   * The StartDate of this task
   */
  String START_DATE = "StartDate";

  /**
   * The end date of this task
   */
  String END_DATE = "EndDate";
  
  /**
   * The Arguments that are serialized for this task
   */
  String ARGUMENTS = "Arguments";
  
  /**
   * The Results of this task
   */
  String RESULTS = "Results";

}
