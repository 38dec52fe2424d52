/*
 * Ties one portal role to an ACL criteria by two ids, CriteriaId and PortalRoleId, both of which a
 * new predicate starts with unset.
 */
package blackboard.data.content.avlrule;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * One portal role granted access by an ACL criteria.
 */
public class ACLPortalRolePredicate extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ACLPortalRolePredicate.class);

  public ACLPortalRolePredicate()
  {
    _bbAttributes.setId("CriteriaId", Id.UNSET_ID);
    _bbAttributes.setId("PortalRoleId", Id.UNSET_ID);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
