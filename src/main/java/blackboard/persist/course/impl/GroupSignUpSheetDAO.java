/*
 * Loads and deletes the sign-up sheet stored for a group, using a map-driven select query to load
 * and raw SQL against group_signup_sheet to delete.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.GroupSignUpSheet;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;

public class GroupSignUpSheetDAO extends SimpleDAO<GroupSignUpSheet>
{
  private GroupSignUpSheetDAO()
  {
    super(GroupSignUpSheet.class);
  }//constructor

  public static GroupSignUpSheetDAO get()
  {
      return new GroupSignUpSheetDAO();
  }//get

  public GroupSignUpSheet loadByGroupId(Id groupId){
    SimpleSelectQuery q = new SimpleSelectQuery(getDAOSupport().getMap());
    q.addWhere("groupId", groupId);
    try{
        // A missing sheet is returned as null instead of raising KeyNotFoundException, so callers
        // must check for null.
        return (GroupSignUpSheet)getDAOSupport().load(q);
    }catch(KeyNotFoundException e){
        return null;
    }
  }//loadByGroupId

  public void deleteByGroupId(Id groupId) {
    // Deletes by the group foreign key directly, so every matching row is removed; a group with no
    // sheet deletes nothing.
    JdbcQueryHelper delete = new JdbcQueryHelper("delete from group_signup_sheet where groups_pk1 = ?");
    delete.setId(1, groupId);
    delete.executeUpdate();
  }//deleteByGroupId
}//GroupSignUpSheetDAO
