/*
 * Holds one criterion of an availability rule as named attributes in the inherited attribute map.
 * The constructor seeds every key, so each getter finds its key, and the rule type starts at
 * DEFAULT, which is PRE_CONTENT_COMPLETED.
 */
package blackboard.data.content.avlrule;

import blackboard.base.BbEnum;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * One criterion of an availability rule; the subclasses hold the data of each rule type.
 */
public class AvailabilityCriteria extends BbObject
{
  /**
   * getDataType returns this constant to identify the class to the persistence layer.
   */
  public static final DataType DATA_TYPE = new DataType(AvailabilityCriteria.class);

  public AvailabilityCriteria()
  {
    // The accessors read and write these keys by string, so the spelling here and in the getters
    // and setters must match exactly.
    _bbAttributes.setId("RuleId", Id.UNSET_ID);
    _bbAttributes.setBbEnum("RuleType", RuleType.DEFAULT);
    _bbAttributes.setCalendar("StartDate", null);
    _bbAttributes.setCalendar("EndDate", null);
    // The reviewed content and outcome definition ids start unset, and there are no accessors for
    // them here.
    _bbAttributes.setId("ReviewedContentId", Id.UNSET_ID);
    _bbAttributes.setId("OutcomeDefinitionId", Id.UNSET_ID);
  }

  /**
   * @return the id of the availability rule this criterion belongs to
   */
  public Id getRuleId()
  {
    return _bbAttributes.getSafeId("RuleId");
  }

  public void setRuleId(Id ruleId)
  {
    _bbAttributes.setId("RuleId", ruleId);
  }

  public RuleType getRuleType()
  {
    // The cast holds as long as only RuleType values are stored under "RuleType", as the
    // constructor does.
    return (RuleType) _bbAttributes.getBbEnum("RuleType");
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * The kinds of criteria; each subclass sets its own.
   */
  public static final class RuleType extends BbEnum
  {
    public static final RuleType ACL = new RuleType("ACL");
    public static final RuleType CONTENT_REVIEWED = new RuleType("CONTENT_REVIEWED");
    public static final RuleType DATE_RANGE = new RuleType("DATE_RANGE");
    public static final RuleType GRADE_COMPLETED = new RuleType("GRADE_COMPLETED");
    public static final RuleType GRADE_RANGE = new RuleType("GRADE_RANGE");
    public static final RuleType PRE_CONTENT_COMPLETED = new RuleType("PRE_CONTENT_COMPLETED");
    /**
     * defineDefault marks PRE_CONTENT_COMPLETED as the default, and the value it returns is cast
     * back to RuleType.
     */
    public static final RuleType DEFAULT = (RuleType) defineDefault(PRE_CONTENT_COMPLETED);

    private RuleType(String name)
    {
      super(name);
    }
  }
}
