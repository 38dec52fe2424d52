/*
 * Attempt-file transfer object built from a group attempt file rather than an individual one. It
 * reuses the parent's fields and overrides setupAccessUrls so that the assignment manager resolves
 * the URLs for the group file.
 */
package blackboard.platform.rest.attempt;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.gradebook2.GroupAttemptFile;
import blackboard.platform.rest.util.IdTORest;
import blackboard.platform.rest.util.RawText;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.plugin.assignment.api.AssignmentManager;
import blackboard.plugin.assignment.api.AttemptFileInlineView;

public class GroupAttemptFileTORest extends AttemptFileTORest
{
  private GroupAttemptFile _groupAttemptFile;

  private GroupAttemptFileTORest()
  {
  }

  public GroupAttemptFileTORest(GroupAttemptFile file)
  {
    _groupAttemptFile = file;
    this.initId(new IdTORest(file.getId()));
    // Maps the group file's type to AttemptFile.FileType by passing its enum constant name to
    // fromFieldName.
    this.setFileType(AttemptFile.FileType.fromFieldName(file.getFileType().name()));
    this.setName(new RawText(file.getName()));
    this.setLinkName(new RawText(file.getLinkName()));
  }
  
  @Override
  public void setupAccessUrls() throws BbSecurityException
  {

    Course course = ContextManagerFactory.getInstance().getContext().getCourse();

    // The parent's _attemptFile is never set here, because only the group constructor assigns a
    // source file, which is why this override passes _groupAttemptFile instead.
    AttemptFileInlineView urls = AssignmentManager.Factory.getInstance().processInlineView(_groupAttemptFile,  course);
    
    _viewUrl = new RawText(urls.getViewUrl());

    _downloadUrl = new RawText(urls.getDownloadUrl());

    _estimatedTimeToView = urls.getTimeEstimate();
  }

}
