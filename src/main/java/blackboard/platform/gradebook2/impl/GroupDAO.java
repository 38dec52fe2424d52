/*
 * Loads Groups rows for a course through the annotation mapping of Groups. getGroupsByCourse runs
 * a single select filtered on the course id. getGroupsByCourseWithMembers runs the same select and
 * then one GroupMembershipDAO query per returned group to fill its membership list.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.gradebook2.Groups;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

import java.util.List;

public class GroupDAO extends SimpleDAO<Groups>
{


  /**
   * Name passed with the mapping to every SimpleSelectQuery built here.
   */
  private static String GRADEBOOK_GROUP = "grp";

  public static GroupDAO get()
  {
    return new GroupDAO();
  }

  public GroupDAO()
  {
    super(Groups.class);
    getDAOSupport().setPermissionTarget("Groups");
  }

  private DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(Groups.class);
    return map;
  }


  public List<Groups> getGroupsByCourse(Id courseId) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_GROUP);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    // Filters on the mapped field name courseId, which the Groups mapping ties to column
    // crsmain_pk1.
    crit.add(activityBuilder.equal("courseId", courseId));

    return getDAOSupport().loadList(q);
  }
  
  public List<Groups> getGroupsByCourseWithMembers(Id courseId) throws PersistenceRuntimeException
  {
    SimpleSelectQuery q = new SimpleSelectQuery(getMap(), GRADEBOOK_GROUP);
    Criteria crit = q.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("courseId", courseId));

    List<Groups> groups = getDAOSupport().loadList(q);
    // An empty result skips creating the membership DAO. Otherwise a course with three groups
    // costs four queries: one for the groups and one per group.
    if(!groups.isEmpty())
    {
     GroupMembershipDAO dao =  GroupMembershipDAO.get();
     for(Groups group : groups)
     {
       group.setMembership(dao.getMembershipByGroupId(group.getId()));
     }
    }
    
    return groups;
  }
}
