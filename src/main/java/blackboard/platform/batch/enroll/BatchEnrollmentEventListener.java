package blackboard.platform.batch.enroll;

import java.util.Set;

/**
 * The event listener implemented by the Batch Enrollment Infra users
 */
public interface BatchEnrollmentEventListener
{

  /**
   * String defining registered extension point
   */
  public static final String POST_BATCH_ENROLL_EXTENSION_POINT = "blackboard.platform.postBatchEnrollEventHandler";

  
  /**
   * Event handler method invoked after Batch Enrollment finishes
   *
   * @param   courseIdSet   Set of Course Ids affected by the enrollment
   * @param   sourceName    The part of UI through which the enroll process occurred
   * @param   isCommandLineRequest Boolean flag indicating whether this was a CommandLine Enroll request
   */
  public void batchEnrollCompleted(Set<String> courseIdSet, String sourceName, boolean isCommandLineRequest) throws Exception;

}
