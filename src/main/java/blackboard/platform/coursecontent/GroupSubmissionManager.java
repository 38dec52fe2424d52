package blackboard.platform.coursecontent;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.GroupAttemptFile;

import java.util.Collection;

/**
 * Gives access to what groups hand in for group assignments.
 */
public interface GroupSubmissionManager
{
  /**
   * @return the files of the given kind attached to a group attempt
   */
  public Collection<GroupAttemptFile> loadGroupAttemptFilesByFileType(Id groupAttemptId, AttemptFileType fileType);
}
