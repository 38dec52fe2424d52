/*
 * Column names of the dead_node table, shared by the DeadNode field mappings and the DAO's where
 * clauses.
 */
package blackboard.platform.appserver.dao;

import blackboard.data.BbObjectDef;

public interface DeadNodeDef extends BbObjectDef
{
  public static final String MACHINE_NAME = "machinename";
  public static final String FULL_HOSTNAME = "fullhostname";
  public static final String DESCRIPTION = "description";
  public static final String NODE_ADDRESS = "node_address";
}
