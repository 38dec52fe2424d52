package blackboard.platform.listmanager.service;

import blackboard.platform.listmanager.AdvancedListDefinition;

import java.sql.Connection;

/**
 * Definition of manager for advanced Materialized List members (members of Materialized Lists that are
 * derived from Advanced List Definitions). This interface defines methods for deriving members from
 * a list definition (creating), counting how many members match the list definition, and loading members
 * that have been recorded.
 */
public interface AdvancedMLMemberManager extends MaterializedListMemberManager
{
  /**
   * This method will record infomation for members who match the criteria set in the list definition.
   *
   * @param listDef the list definition from which to derive members
   * @param con optional external database connection
   */
  public void createMembers(AdvancedListDefinition listDef, Connection con);

  /**
   * Returns the total count of records that match the given criteria.
   * 
   * @param ald the list defn for which we must identify the members.
   * @param con optional external database connection.
   * @return Count of records.
   */
  public int countMembers(AdvancedListDefinition ald, Connection con);

}
