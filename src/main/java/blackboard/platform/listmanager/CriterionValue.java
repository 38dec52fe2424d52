package blackboard.platform.listmanager;

import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Value for a criteria. Could be persistent or transient.
 *
 */
public class CriterionValue
{

  /**
   * Data type used by the persistence layer to identify criterion value objects.
   */
  public static final DataType DATA_TYPE = new DataType(CriterionValue.class);
  
  /**
   * Unique Id for database persistence purposes
   */
  Id _id;
  
  /**
   * Value for a criterion.
   */
  String _value;

  /**
   * Unique Id for the list criterion definition for the list definition
   */
  Id _listCriterionId;
  
  public Id getId()
  {
    return _id;
  }
  public void setId(Id id)
  {
    _id = id;
  }
  public String getValue()
  {
    return _value;
  }
  public void setValue(String value)
  {
    _value = value;
  }
  public Id getListCriterionId()
  {
    return _listCriterionId;
  }
  public void setListCriterionId(Id listCriterionId)
  {
    _listCriterionId = listCriterionId;
  }

}
