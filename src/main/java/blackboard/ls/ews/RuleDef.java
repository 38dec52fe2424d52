package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;

import java.util.List;

/**
 * Represents concrete rules 
 *
 */
public abstract class RuleDef
{
	/**
	 * Creates concrete rules
	 * @param aNotificationRule
	 * @return
	 */
	public static RuleDef newRuleDef(NotificationRule aNotificationRule)
	{
		// Factory that picks the concrete definition from the rule type. A null rule type throws
		// NullPointerException in the else branch, not IllegalArgumentException.
		RuleDef aRuleDef = null;
		
		NotificationRule.RuleType aRuleType = aNotificationRule.getRuleType();
		
		if (aRuleType == NotificationRule.RuleType.CourseLastAccess)
		{
			aRuleDef = new CourseLastAccessRuleDef(aNotificationRule);
		} else if (aRuleType == NotificationRule.RuleType.GradebookItemDueDate)
		{
			aRuleDef = new GradebookItemDueDateRuleDef(aNotificationRule);
		} else if (aRuleType == NotificationRule.RuleType.GradebookItemGrade)
		{
			aRuleDef = new GradebookItemGradeRuleDef(aNotificationRule);
		} else
		{
			// Any rule type with no matching definition class ends here, so a new RuleType
			// constant needs its own branch.
			throw new IllegalArgumentException(aRuleType.toString());
		}
				
		return aRuleDef;
	}
	
	/**
	 * Default constructor
	 */
	public RuleDef() {};
	
	/**
	 * Constructor with notification rule
	 * @param aNotificationRule
	 */
	public RuleDef(NotificationRule aNotificationRule)
	{
		_notificationRule = aNotificationRule;
	}
		
	/**
	 * Gets rule operator
	 * @return
	 */
	public RuleOperator getRuleOperator()
	{
		// The operator is looked up once from the rule's comparator type and cached; after that,
		// changing the rule through setNotificationRule does not change the operator.
		if (_ruleOperator != null)
			return _ruleOperator;
		
		_ruleOperator = getRuleOperator(_notificationRule.getRuleComparatorType());
		
		return _ruleOperator;
	}
	
	/**
	 * Get rule type
	 * @return
	 */
	public NotificationRule.RuleType getRuleType()
	{
		return _notificationRule.getRuleType();
	}
	
	/**
	 * Get threshold value
	 * @return
	 */
	public Comparable<?> getThreshold()
	{
		// If no threshold was set, it is converted again on every call and the result is not
		// stored here.
		return (_threshold != null) ? _threshold : convertThreshold();
	}
	
	/**
	 * Set threshold value
	 * @param aValue
	 */
	protected void setThreshold(Comparable<?> aValue)
	{
		_threshold = aValue;
	}
	

	/**
	 * Convert threshold value
	 * @return
	 */
	protected abstract Comparable<?> convertThreshold();
		

	/**
	 * Get rule item
	 * @return
	 */
	public Id getRuleItemId()
	{
		// An item id set on this object takes priority over the one on the rule.
		return (_ruleItemId != null)
			? _ruleItemId : getNotificationRule().getRuleItemId();
	}
	
	/**
	 * Set rule item Id
	 * @param aRuleItemId
	 */
	protected void setRuleItemId(Id aRuleItemId)
	{
		_ruleItemId = aRuleItemId;
	}
	
	/**
	 * Gets notification rule object
	 * @return
	 */
	public NotificationRule getNotificationRule()
	{
		return _notificationRule;
	}
	
	/**
	 * Sets notification rule
	 * @param aNotificationRule
	 */
	public void setNotificationRule(NotificationRule aNotificationRule)
	{
		_notificationRule = aNotificationRule;
	}
	
	/**
	 * Gets rule operator
	 * @param aRuleComparatorType
	 * @return
	 */
	private RuleOperator getRuleOperator(NotificationRule.RuleComparatorType aRuleComparatorType)
	{
		if (_ruleOperator == null)
		{
			_ruleOperator = RuleOperator.getRuleOperator(aRuleComparatorType);
		}
		
		return _ruleOperator;
	}
	
	/**
	 * Gets cours id
	 * @return
	 */
	public Id getCourseId()
	{
		return _notificationRule.getCourseId();
	}
	
	/**
	 * Gets rule id
	 * @return
	 */
	public Id getRuleId()
	{
		return _notificationRule.getId();
	}

	/**
	 * Gets course membership list
	 * @return
	 */
	public List<CourseMembership> getCourseMembershipList() 
	{
		// The list must be set before it is read; this throws instead of returning null.
		if (null == _courseMembershipList)
			throw new NotificationSystemException("error.rule.coursemembership");
		
		return _courseMembershipList;
	}

	/**
	 * Sets course membership list
	 * @param courseMembershipList
	 */
	public void setCourseMembershipList(List<CourseMembership> courseMembershipList) 
	{
		_courseMembershipList = courseMembershipList;
	}
	
	/**
	 * Rule operator
	 */
	private RuleOperator _ruleOperator;
	
	/**
	 * Threshold
	 */
	private Comparable<?> _threshold;
	
	/**
	 * Rule item Id
	 */
	private Id _ruleItemId;
	
	/**
	 * List of course memberships
	 */
	private List<CourseMembership> _courseMembershipList;
	
	/**
	 * Notification rule
	 */
	private NotificationRule _notificationRule;
}
