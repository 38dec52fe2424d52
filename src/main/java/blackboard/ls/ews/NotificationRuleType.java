package blackboard.ls.ews;

/**
 * Notification rule class
 */
public abstract class NotificationRuleType
{
	/**
	 * Default constructor
	 */
	public NotificationRuleType(){}
	
	/**
	 * Constructor with rule operator and threshold value
	 * @param aRuleOperator
	 * @param aValue
	 */
	public NotificationRuleType(RuleOperator aRuleOperator, Comparable<?> aValue)
	{
		// Operator and threshold are only stored here; the rule value comes from the subclass, so
		// isSatified can still fail until that value is set.
		setRuleOperator(aRuleOperator);
		setThreshold(aValue);
	}
	
	/**
	 * Whether the condition is satisfied or not
	 * @return
	 */
	public boolean isSatified()
	{
		// Rule value goes first and threshold second, so LESSTHAN means value below threshold. A
		// null operator or null rule value throws NullPointerException.
		return getRuleOperator().isSatisfied(getRuleValue(), getThreshold());
	}

	/**
	 * Get rule value
	 * @return
	 */
	public abstract Comparable<?> getRuleValue();
	
	/**
	 * Set rule value
	 * @param aValue
	 */
	public abstract void setRuleValue(Comparable<?> aValue);

	/**
	 * Get rule operator
	 * @return
	 */
	public RuleOperator getRuleOperator()
	{
		return _ruleOperator;
	}
	
	/**
	 * Set rule operator
	 * @param aRuleOperator
	 */
	public void setRuleOperator(RuleOperator aRuleOperator)
	{
		_ruleOperator = aRuleOperator;
	}

	/**
	 * Get threshold value
	 * @return
	 */
	public Comparable<?> getThreshold()
	{
		return _threshold;
	}
	
	/**
	 * Set threshold value
	 * @param aThreshold
	 */
	public void setThreshold(Comparable<?> aThreshold)
	{
		_threshold = aThreshold;
	}

	/**
	 * Rule operator
	 */
	private RuleOperator _ruleOperator;
	
	/**
	 * Threshold
	 */
	private Comparable<?> _threshold;
}
