package blackboard.platform.course;

import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.ActivityCountColumnDef;
import blackboard.platform.gradebook2.GradableItem;

import java.util.List;

/**
 * An interface for defining a single grade score provider per group.
 *
 *
 */
public interface CourseGroupToolSingleGradeHandler
{
  /**
   * The tool to which this handler is tied
   * @return
   */
  public String getToolHandle();

  /**
   * This is the score provider handle that implements this single grade handler
   * @return
   */
  public String getScoreProviderHandle();

  /**
   * Provides a GradableItem representing this single grade. This grade
   * is for the specified group. If it doesn't exist it must be created.
   * This method should NOT make any changes to the database.
   *
   * @param group - the group that we're continuing
   *
   * @return GradableItem for the single grade for this group
   *
   */
  public GradableItem getGradableItem(Group group);

  /**
   * Persists whatever grade we're keeping for this group. Please DO NOT
   * make changes to the database the first time this method is called
   * as it might be called for bogus reasons (file gets corrupt
   * on course import)!
   *
   * @param option1 - Extra info that the score provider may need to know about
   * @param group - the group that we're saving the score for
   * @param score - the score for this single grade
   */
  public Id updateGradableItem(List<ActivityCountColumnDef> option1, Group group, Double score);
}
