package blackboard.persist.content.impl;

import blackboard.data.ValidationException;
import blackboard.data.content.ContentStatus;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentStatusDbPersister;
import blackboard.persist.impl.NewBaseDbPersister;

import java.util.Calendar;

/**
 * Stores ContentStatus rows in course_contents_reviewed.
 */
public class ContentStatusDbPersisterImpl extends NewBaseDbPersister<ContentStatus> implements ContentStatusDbPersister
{
  /**
   * A completed item is stored with its review date; the date of the first save is used when the
   * status has none.
   */
  public void persist(ContentStatus contentStatus) throws ValidationException, PersistenceException
  {
    if (contentStatus.getState() == ContentStatus.State.Completed && contentStatus.getReviewedDate() == null)
    {
      contentStatus.setReviewedDate(Calendar.getInstance());
    }
    super.doPersist(ContentStatusDbMap.MAP, contentStatus, null);
  }
}
