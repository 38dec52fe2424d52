package blackboard.plugin.assignment.api;

import blackboard.data.course.Course;
import blackboard.data.gradebook.impl.AttemptFile;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.gradebook2.GroupAttemptFile;

/**
 * The API the assignment plug-in offers to the core: the inline view of submitted files. The
 * plug-in registers its implementation as the extension {@link #EXTENSION_ID}.
 */
public interface AssignmentManager
{
  public static final String EXTENSION_ID = "blackboard.plugin.assignment.api.assignmentManager";

  public AttemptFileInlineView processInlineView(AttemptFile attemptFile, Course course);

  public AttemptFileInlineView processInlineView(GroupAttemptFile groupAttemptFile, Course course);

  public static final class Factory
  {
    /**
     * @throws IllegalStateException If the assignment plug-in has registered no implementation.
     */
    public static AssignmentManager getInstance()
    {
      AssignmentManager manager = ExtensionRegistryFactory.getInstance().getExtension(EXTENSION_ID);
      if (manager == null)
      {
        throw new IllegalStateException("No assignment manager is registered as " + EXTENSION_ID);
      }
      return manager;
    }
  }
}
