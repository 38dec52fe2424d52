/*
 * Implements GroupSubmissionManager by handing each call straight to GroupAttemptFileDAO. It holds
 * no state, so each new instance the factory returns behaves the same.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.persist.Id;
import blackboard.platform.coursecontent.GroupSubmissionManager;
import blackboard.platform.gradebook2.AttemptFileType;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.gradebook2.impl.GroupAttemptFileDAO;

import java.util.Collection;

/**
 * Reads group submissions through the group attempt DAOs.
 */
public class GroupSubmissionManagerImpl implements GroupSubmissionManager
{
  public Collection<GroupAttemptFile> loadGroupAttemptFilesByFileType(Id groupAttemptId, AttemptFileType fileType)
  {
    // The filtering by group attempt and by file type is done in the DAO's query, not here.
    return GroupAttemptFileDAO.get().loadByGroupAttemptIdAndFileType(groupAttemptId, fileType);
  }
}
