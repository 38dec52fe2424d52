package blackboard.platform.listmanager.service;

import blackboard.persist.Id;

import java.sql.Connection;
import java.util.List;

/**
 * Interface for manager for e-mail Materialized List members. This interface defines methods for
 * creating members from e-mail addresses and loading members that have been recorded.
 * 
 */
public interface EMailMLMemberManager extends MaterializedListMemberManager
{

  /**
   * This method will record infomation for members with the given e-mail addresses in the materialized list.
   *
   * @param materializedListId   the id of the materialized list the emails will be added to
   * @param emailAddresses   list of <code>String</code>'s with the email addresses to add to the materialized list
   * @param con optional external database connection
   */
  public void createMembers(Id materializedListId, List<String> emailAddresses, Connection con);
}
