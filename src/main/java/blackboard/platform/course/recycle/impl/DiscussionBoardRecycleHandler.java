/*
 * Loads every conference of the course and runs the forum map's delete procedure once per
 * conference Id, then moves the course's db directory into the recycle area. A course with no
 * conferences runs no deletes but still has its directory moved. A failure on any conference stops
 * the loop before the directory move.
 */
package blackboard.platform.course.recycle.impl;

import blackboard.data.course.Course;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.datamanager.DiscussionBoardManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.discussionboard.impl.ForumDbMap;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.platform.filesystem.FileSystemException;

import java.io.IOException;
import java.util.List;

public class DiscussionBoardRecycleHandler extends AbstractRecycleHandler
{
  private static final String DISCUSSION_BOARD_DIR = "db";
  
  /**
   * Constructor.
   * 
   * @param course
   */
  public DiscussionBoardRecycleHandler(Course course)
  {
    super(course);
  }

  /**
   * {@inheritDoc}
   */
  public void execute()
  {
    try
    {
      List<Conference> conferences = DiscussionBoardManager.getConferenceManager().loadByCourseId(_course.getId());
      
      for (Conference conference : conferences)
      {      
        final DeleteProcedureQuery query = new DeleteProcedureQuery(ForumDbMap.MAP);
        // Forums are deleted per conference, so the procedure is keyed by the conference Id, not
        // the course Id.
        query.addParameter("ConferenceId", conference.getId());
        _persistenceManager.runDbQuery(query);
      }
      
      recycleDir(DISCUSSION_BOARD_DIR);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    catch (FileSystemException e)
    {
      throw new RuntimeException(e);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
  }

}
