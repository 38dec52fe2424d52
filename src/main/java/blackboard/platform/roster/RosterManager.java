/*
 * Declares the roster lookup: one course id string plus an optional name filter returns RosterUser
 * rows.
 */
package blackboard.platform.roster;

import blackboard.persist.PersistenceException;
import blackboard.platform.roster.dao.RosterUser;

import java.util.List;

public interface RosterManager
{
  public List<RosterUser> loadCourseRoster(String courseId, RosterFilter rosterFilter) throws PersistenceException;
}
