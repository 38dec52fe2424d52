package blackboard.platform.listmanager.service;

import blackboard.persist.Id;
import blackboard.platform.listmanager.MaterializedListMember;

import java.sql.Connection;
import java.util.List;

/**
 * Definition of managers for materialized list membership. This interface defines
 * methods for loading information on membership in a materialized list.
 * 
 */
public interface MaterializedListMemberManager
{
  
  /**
   * Loads all {@link MaterializedListMember}s from the database for the Materialized List.
   *
   * @param mlId the Id of the materialized list that members belong to
   * @param con optional external database connection
   * @return List of subclasses of <code>MaterializedListMember</code>.
   */
  List<? extends MaterializedListMember> loadByMLId(Id mlId, Connection con);
  
}
