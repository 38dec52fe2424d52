/*
 * Runs the queries on course-to-integration links through the DAO support inherited from
 * SimpleDAO, building each query on the support's object map. Single-row loads turn
 * KeyNotFoundException into null. The two join queries filter each side by its alias. One shared
 * instance is reached through get().
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.impl.CourseDbMap;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.query.Criteria;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the links between courses and integrations (course_lms_integrations).
 */
public class CourseLmsIntegrationDAO extends SimpleDAO<CourseLmsIntegration>
{
  /**
   * The instance callers share through get(). The constructor is public, so other instances can
   * still be made.
   */
  private static final CourseLmsIntegrationDAO INSTANCE = new CourseLmsIntegrationDAO(CourseLmsIntegration.class);

  public CourseLmsIntegrationDAO(Class<CourseLmsIntegration> cls)
  {
    super(cls);
  }

  public static CourseLmsIntegrationDAO get()
  {
    return INSTANCE;
  }

  public List<CourseLmsIntegration> loadByIntegrationId(Id integrationId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("lmsIntegrationId", integrationId);
    return getDAOSupport().loadList(query);
  }

  /**
   * @return the link of the course, or null if the course has none
   */
  public CourseLmsIntegration loadByCourseId(Id courseId)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    query.addWhere("courseId", courseId);
    try
    {
      // A course with no link makes load throw KeyNotFoundException, which becomes null here. The
      // manager treats that null as not integrated.
      return getDAOSupport().load(query);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
  }

  /**
   * @return the link with the given sourced id and source, or null if there is none
   */
  public CourseLmsIntegration loadBySourcedIdSourcedName(String sourcedId, String sourcedSource)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
    // The sourced id and the source must both match.
    query.addWhere("sourcedidId", sourcedId);
    query.addWhere("sourcedidSource", sourcedSource);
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
   * Collects the ids of the disabled courses (row status 2) linked to the integration.
   */
  public List<Id> getDisabledIntegrationCourses(Id integrationId)
  {
    // The link map is the root under alias cli. The course map is joined as c, on its id and the
    // link's courseId, so only links whose course row matches the filter below remain.
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "cli");
    query.setSingleObject(true);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, CourseDbMap.MAP, "c", "id", "courseId", false);
    Criteria c = query.getCriteria();
    c.add(c.createBuilder("c").equal("RowStatus", Integer.valueOf(2)));
    c.add(c.createBuilder("cli").equal("lmsIntegrationId", integrationId));

    List<Id> courses = new ArrayList<Id>();
    // Only the course ids of the loaded links are kept.
    for (CourseLmsIntegration courseLmsInt : getDAOSupport().loadList(query))
    {
      courses.add(courseLmsInt.getCourseId());
    }
    return courses;
  }

  /**
   * Loads the memberships of the user in the courses linked to the integration.
   */
  @SuppressWarnings("unchecked")
  public List<CourseMembership> loadByIntegrationAndUserId(Id integrationId, Id userId)
  {
    // Here the root is the course membership map under alias cm. The link map is joined as cli on
    // its courseId and the membership CourseId, which limits the result to memberships in courses
    // linked to the integration.
    SimpleJoinQuery query = new SimpleJoinQuery(CourseMembershipDbMap.MAP, "cm");
    query.setSingleObject(true);
    query.addJoin(SimpleJoinQuery.JoinType.Inner, getDAOSupport().getMap(), "cli", "courseId", "CourseId", false);
    Criteria c = query.getCriteria();
    c.add(c.createBuilder("cm").equal("UserId", userId));
    c.add(c.createBuilder("cli").equal("lmsIntegrationId", integrationId));
    // The DAO support types loadList to links, so the rows are recast through List<?>; that
    // unchecked cast is the reason for the annotation.
    return (List<CourseMembership>) (List<?>) getDAOSupport().loadList(query);
  }
}
