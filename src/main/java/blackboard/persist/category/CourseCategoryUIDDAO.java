package blackboard.persist.category;

import blackboard.data.category.CourseCategoryUID;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;

/**
 * A simple DAO class for the {@link CourseCategoryUID} object.
 */
public class CourseCategoryUIDDAO extends SimpleDAO<CourseCategoryUID>
{

  public CourseCategoryUIDDAO()
  {
    super(CourseCategoryUID.class);
  }

  /**
   * Loads the UID of the category membership.
   *
   * @throws KeyNotFoundException if the membership has no UID
   */
  public CourseCategoryUID loadByCourseCatMembershipId(Id membershipId) throws KeyNotFoundException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "ccuid");
    query.addWhere("courseCatMembershipId", membershipId);
    return getDAOSupport().load(query);
  }
}
