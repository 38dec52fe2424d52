package blackboard.data.content.avlrule;

import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * One user granted access by an ACL criteria.
 */
public class ACLUserPredicate extends BbObject
{
  public static final DataType DATA_TYPE = new DataType(ACLUserPredicate.class);

  public ACLUserPredicate()
  {
    _bbAttributes.setId("CriteriaId", Id.UNSET_ID);
    _bbAttributes.setId("UserId", Id.UNSET_ID);
  }

  /**
   * @param criteriaId the id of the ACL criteria this predicate belongs to
   */
  public void setCriteriaId(Id criteriaId)
  {
    _bbAttributes.setId("CriteriaId", criteriaId);
  }

  public Id getUserId()
  {
    return _bbAttributes.getSafeId("UserId");
  }

  public void setUserId(Id id)
  {
    _bbAttributes.setId("UserId", id);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
}
