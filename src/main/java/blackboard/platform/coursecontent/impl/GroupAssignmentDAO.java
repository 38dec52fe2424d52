/*
 * Data access for records that link a group to a piece of course content. Lookups can go by group
 * and content pair, by id, by content (optionally only assigned rows), by group, or by course
 * through a join to content; there are also two raw SQL statements for renaming groups and
 * counting open attempts. Each query is built against this DAO's mapping and run through its DAO
 * support. Single-record finders turn a missing key into null instead of an exception, and get()
 * builds a new instance on every call.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.impl.ContentDbMap;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;

import java.util.List;

public class GroupAssignmentDAO extends SimpleDAO<GroupAssignment>
{
  private GroupAssignmentDAO(Class<GroupAssignment> groupAssignmentCls)
  {
    super(groupAssignmentCls);
  }

  public static GroupAssignmentDAO get()
  {
    return new GroupAssignmentDAO(GroupAssignment.class);
  }

  /**
   * The parameters are content first, then group; when no row matches both, the
   * KeyNotFoundException is swallowed and null is returned.
   */
  public GroupAssignment loadByGroupAndContent(Id contentId, Id groupId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("groupId", groupId);
    q.addWhere("contentId", contentId);
    try {
      return getDAOSupport().load(q);
    }
    catch (KeyNotFoundException e) {
    }return null;
  }

  @Override
  public GroupAssignment loadById(Id groupAssignmentId)
  {
    // A missing key gives null, matching loadByGroupAndContent; other persistence runtime failures
    // are rethrown wrapped in a plain RuntimeException.
    try
    {
      return super.loadById(groupAssignmentId);
    }
    catch (KeyNotFoundException e) {
      return null;
    }
    catch (PersistenceRuntimeException e) {
      throw new RuntimeException(e);
    }
  }

  public List<GroupAssignment> loadByContent(Id contentId, boolean includeUnassigned)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("contentId", contentId);
    // With includeUnassigned false, rows whose assigned flag is false are filtered out, so the
    // result holds only active assignments.
    if (!includeUnassigned)
      q.addWhere("assigned", Boolean.valueOf(true));
    return getDAOSupport().loadList(q);
  }

  public List<GroupAssignment> loadByGroup(Id courseGroupId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("groupId", courseGroupId);
    return getDAOSupport().loadList(q);
  }

  public List<GroupAssignment> loadByContent(Id courseContentId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("contentId", courseContentId);
    return getDAOSupport().loadList(q);
  }

  public List<GroupAssignment> loadByCourse(Id courseId)
  {
    SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "ga");
    // Single-object mode makes each joined row produce only the group assignment, not the joined
    // content.
    q.setSingleObject(true);

    // The inner join matches content id to the assignment's contentId, so assignments whose
    // content row is gone are dropped, and the course filter is applied on the content side.
    SimpleJoinQuery.Join contentJoin = q.addJoin(SimpleJoinQuery.JoinType.Inner, ContentDbMap.MAP, "c", "id", "contentId", false);

    contentJoin.getCriteria().add(contentJoin.getCriteria().equal("CourseId", courseId));

    return getDAOSupport().loadList(q);
  }

  public void syncGroupName(Id courseGroupId, String title)
  {
    // A null or empty title leaves the stored group names unchanged.
    if ((title == null) || (title.length() == 0))
      return;
    JdbcQueryHelper update = new JdbcQueryHelper("update course_content_group set group_name = ? where groups_pk1 = ?");
    update.setNString(1, title);
    update.setId(2, courseGroupId);
    update.executeUpdate();
  }

  public boolean hasAttemptInProgress(Id groupAssignmentId)
  {
    // Counts this assignment's group attempts whose status is neither 6 nor 7; any count above
    // zero gives true.
    JdbcQueryHelper query = new JdbcQueryHelper("select count(1) from group_attempt where course_content_group_pk1=? and status<>6 and status<>7");
    query.setId(1, groupAssignmentId);
    try {
      query.executeQuery();
      query.next();
      return query.getInt(1).intValue() > 0;
    } finally {
      // Closed in finally so the statement is released even when next or getInt throws.
      query.close();
    }
  }
}
