/*
 * Reads organization category memberships from community_course_categories through
 * OrganizationCategoryMembershipDbMap. It selects them by membership id, by organization, by
 * organization and category together, or by batch uid. The membership map has no batch uid column,
 * so the batch uid lookup joins the OrgCategoryUID mapping and then writes the matched uid back
 * onto the result.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.OrganizationCategoryMembership;
import blackboard.data.category.OrgCategoryUID;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.OrganizationCategoryMembershipDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleJoinQuery.JoinType;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class OrganizationCategoryMembershipDbLoaderImpl extends NewBaseDbLoader<OrganizationCategoryMembership>
  implements OrganizationCategoryMembershipDbLoader
{
  public OrganizationCategoryMembership loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Filters on the map's "id" mapping and expects a single row through loadObject.
   */
  public OrganizationCategoryMembership loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryMembershipDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public List<OrganizationCategoryMembership> loadByOrganizationId(Id crsId) throws KeyNotFoundException, PersistenceException {
    return loadByOrganizationId(crsId, null);
  }

  /**
   * The organization id is matched against the map's "CourseId" mapping, stored in crsmain_pk1,
   * and the matches come back as a list.
   */
  public List<OrganizationCategoryMembership> loadByOrganizationId(Id orgId, Connection con) throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryMembershipDbMap.MAP);
    query.addWhere("CourseId", orgId);
    return super.loadList(query, con);
  }

  /**
   * Both filters go into one query that runs through loadObject with a null connection; this
   * lookup has no overload taking a Connection.
   */
  public OrganizationCategoryMembership loadByCourseAndCategory(Id orgId, Id catId) throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryMembershipDbMap.MAP);
    query.addWhere("CourseId", orgId);
    query.addWhere("CategoryId", catId);
    return super.loadObject(query, null);
  }

  /**
   * Loads the membership whose uid row holds the given batch uid.
   *
   * @throws KeyNotFoundException if no membership has that batch uid
   */
  public OrganizationCategoryMembership loadByBatchUID(String batchUid) throws KeyNotFoundException, PersistenceException
  {
    // The membership map is aliased "m" and the uid map "ocuid"; the criterion below must use
    // "ocuid" because batchUID belongs to the joined map.
    SimpleJoinQuery query = new SimpleJoinQuery(OrganizationCategoryMembershipDbMap.MAP, "m");
    // An inner join on orgCategoryMembershipId and id, so a membership without a matching uid row
    // cannot be returned.
    query.addJoin(JoinType.Inner, AnnotationMappingFactory.getMap(OrgCategoryUID.class), "ocuid", "orgCategoryMembershipId", "id", false);
    Criteria c = query.getCriteria();
    c.add(c.createBuilder("ocuid").equal("batchUID", batchUid));

    OrganizationCategoryMembership membership = super.loadObject(query, null);
    // No mapping in the membership map reads a batch uid, so the searched value is set on the
    // loaded object before it is returned.
    membership.setBatchUID(batchUid);
    return membership;
  }
}
