package blackboard.persist.course.impl;

import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.DAOSupport;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;
import blackboard.platform.query.Criteria;

import java.util.List;

/**
 * Data access for the blackboard.data.course.AvailableGroupTool data bean
 *
 */
public class AvailableGroupToolDAO extends SimpleDAO<AvailableGroupTool>
{
  /**
   * Constructor
   */
  private AvailableGroupToolDAO()
  {
    super(AvailableGroupTool.class);
  }

  /**
   * Gets an instance of this class
   *
   * @return instance of AvailableGroupToolDAO
   */
  public static AvailableGroupToolDAO get()
  {
    // Every call builds a new instance, so callers do not share DAO state through this method.
    return new AvailableGroupToolDAO();
  }

  /**
   * Gets the available group tool table rows for the specified group
   *
   * @param groupId Id of the group for which to retrieve available tools
   * @return List of available tools
   */
  public List<AvailableGroupTool> loadByGroupId(Id groupId)
  {
    // An unknown or null group id gives an empty list here, not an exception.
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("groupId", groupId);
    return getDAOSupport().loadList(query);
  }

  /**
   * Deletes group available tool table rows for the specified group.
   *
   * @param groupId Id of the group for which to delete available tools
   */
  public void deleteByGroupId(Id groupId)
  {
    DeleteQuery deleteByGroupId = new DeleteQuery(getDAOSupport().getMap());
    Criteria c = deleteByGroupId.getCriteria();
    c.add(c.createBuilder().equal("groupId", groupId));
    getDAOSupport().delete(deleteByGroupId);
  }

  /**
   * Loads the row of the given tool for the group.
   *
   * @param groupId Id of the group
   * @param applicationHandle Application handle identifying the tool
   * @return The available tool, or null when the tool is not available to the group
   */
  public AvailableGroupTool loadByGroupIdAndApplication(Id groupId, String applicationHandle)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("groupId", groupId);
    query.addWhere("applicationHandle", applicationHandle);
    try
    {
      return getDAOSupport().load(query);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * Deletes the row of the given tool for the group.
   *
   * @param groupId Id of the group
   * @param applicationHandle Application handle identifying the tool
   */
  public void deleteByGroupIdAndApplication(Id groupId, String applicationHandle)
  {
    DeleteQuery delete = new DeleteQuery(getDAOSupport().getMap());
    Criteria c = delete.getCriteria();
    c.add(c.createBuilder().equal("groupId", groupId));
    c.add(c.createBuilder().equal("applicationHandle", applicationHandle));
    getDAOSupport().delete(delete);
  }

  /**
   * Determines if the specified tool is available for the group
   *
   * @param groupId Id of the group to be tested
   * @param applicationToken Application token identifying the tool
   * @return True if the group has access to the tool; false otherwise
   */
  public boolean isAvailableToGroup(Id groupId, String applicationToken)
  {
    // Only whether a row exists matters; the selected pk1 is never read.
    JdbcQueryHelper isAvailable = new JdbcQueryHelper("select pk1 from group_application where groups_pk1=? and application=?");
    try
    {
      isAvailable.setId(1,groupId);
      isAvailable.setString(2,applicationToken);
      isAvailable.executeQuery();
      // True when at least one row matches; duplicate rows still give true.
      return isAvailable.next();
    }
    finally
    {
      // The helper is closed on every path, including when binding or executing throws.
      isAvailable.close();
    }
  }

  /**
   * Loads all the group available tool relationships in the given course
   *
   * @param courseId The course id to load available tools for
   * @return List of available tools
   */
  public List<AvailableGroupTool> loadByCourseId(Id courseId)
  {
    // The alias "ga" names the available tool table, and the group join below is aliased "g".
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "ga");
    query.setSingleObject(true); // we just want the available tool to be returned

    // join the available tool and group
    DbObjectMap groupMap = new DAOSupport<Group>(Group.class).getMap();
    // make sure we filter out broken available tools by using an inner join
    SimpleJoinQuery.Join groupJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, groupMap, "g", "id", "groupId", false);
    // The course filter sits on the group join, since the course is reached only through the row's
    // group.
    groupJoin.getCriteria().add(groupJoin.getCriteria().equal("courseId", courseId));

    return getDAOSupport().loadList(query);
  }
}
