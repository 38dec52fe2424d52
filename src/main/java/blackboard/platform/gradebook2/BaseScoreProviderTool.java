package blackboard.platform.gradebook2;

import blackboard.base.NameValue;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.platform.rest.attempt.ToolAttemptDetailProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Base of the score provider tools. A tool that counts no activities, supports none of the
 * optional grading features, has no pages of its own for grading questions or viewing attempts
 * and sends no needs-grading notice of its own need not say so: these are the answers given
 * here. Each tool still names its handle, type and edit url and checks its content.
 */
public abstract class BaseScoreProviderTool implements ScoreProviderTool
{
  public Collection<NameValue> getActivityTypes()
  {
    return Collections.emptyList();
  }

  public Set<String> getActivityTypesSet()
  {
    return Collections.emptySet();
  }

  public boolean supportsResetAll()
  {
    return false;
  }

  public boolean supportsViewAllActivity()
  {
    return false;
  }

  public boolean supportsAnonymousGrading()
  {
    return false;
  }

  /**
   * Whether the attempts of a column can be viewed one after another directly.
   */
  public boolean supportsViewMultipleAttemptsDirectly()
  {
    return false;
  }

  /**
   * No page of its own for grading questions: null.
   */
  public String getGradeQuestionsUrl(String itemId, String courseId)
  {
    return null;
  }

  /**
   * No page of its own for viewing attempts: null.
   */
  public String getViewAttemptsUrl(String itemId, String courseId)
  {
    return null;
  }

  /**
   * The tool sends no needs-grading notice of its own; the gradebook's own one stands.
   */
  public void handleNeedsGrading(OutcomeDefinition outcomeDefinition, AttemptDetail attempt, CourseMembership courseMembership)
  {
  }

  public List<String> getUnsupportedActionNames(GradableItemInfo gradableItem)
  {
    return Collections.emptyList();
  }

  /**
   * No attempt detail of its own: null.
   */
  public ToolAttemptDetailProvider getToolAttemptDetailProvider()
  {
    return null;
  }
}
