package blackboard.persist.category;

import blackboard.data.category.OrgCategoryUID;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;

/**
 * A simple DAO class for the {@link OrgCategoryUID} object.
 */
public class OrgCategoryUIDDAO extends SimpleDAO<OrgCategoryUID>
{

  public OrgCategoryUIDDAO()
  {
    super(OrgCategoryUID.class);
  }

  /**
   * Loads the UID of the category membership.
   *
   * @throws KeyNotFoundException if the membership has no UID
   */
  public OrgCategoryUID loadByOrgCategoryMembershipId(Id membershipId) throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "ocuid");
    query.addWhere("orgCategoryMembershipId", membershipId);
    return getDAOSupport().load(query);
  }
}
