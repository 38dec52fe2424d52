package blackboard.platform.coursecontent;

import blackboard.data.ValidationException;
import blackboard.data.content.LessonPlan;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

/**
 * Loads, stores and deletes lesson plans and their components.
 */
public interface LessonPlanManager
{
  public LessonPlan getContentById(Id contentId)
    throws PersistenceException;

  public void persistContent(LessonPlan content)
    throws PersistenceException, ValidationException;

  public void deleteContentById(Id contentId)
    throws KeyNotFoundException, PersistenceException;

  public boolean hasDateCriteria(Id contentId);
}

