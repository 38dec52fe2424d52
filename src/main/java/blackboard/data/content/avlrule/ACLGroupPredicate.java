package blackboard.data.content.avlrule;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * One group granted access by an ACL criteria.
 */
public class ACLGroupPredicate extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ACLGroupPredicate.class);

  public ACLGroupPredicate()
  {
    _bbAttributes.setId("CriteriaId", Id.UNSET_ID);
    _bbAttributes.setId("GroupId", Id.UNSET_ID);
  }

  /**
   * @param criteriaId the id of the ACL criteria this predicate belongs to
   */
  public void setCriteriaId(Id criteriaId)
  {
    _bbAttributes.setId("CriteriaId", criteriaId);
  }

  public Id getGroupId()
  {
    return _bbAttributes.getSafeId("GroupId");
  }

  public void setGroupId(Id id)
  {
    _bbAttributes.setId("GroupId", id);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
