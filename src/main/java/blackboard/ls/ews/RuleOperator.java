package blackboard.ls.ews;

import java.util.HashMap;
import java.util.Map;

/**
 * Rule operator class
 */
public abstract class RuleOperator
{
	/**
	 * Equal to
	 */
	public static final RuleOperator EQUALTO = 
		new RuleOperator(NotificationRule.RuleComparatorType.EQ)
 	{
		// Operators compare value against threshold with raw compareTo; mismatched types throw
		// ClassCastException.
		public boolean isSatisfied(Comparable value, Comparable threshold)
		{
			return 0 == value.compareTo(threshold);
		}
	};
	
	/**
	 * Less than
	 */
	public static final RuleOperator LESSTHAN = 
		new RuleOperator(NotificationRule.RuleComparatorType.LT)
	{
		public boolean isSatisfied(Comparable value, Comparable threshold)
		{
			// This only holds when compareTo returns exactly -1. Comparables that return other
			// negative numbers, such as String, never satisfy it.
			return -1 == value.compareTo(threshold);
		}
	};
	
	/**
	 * Greater than
	 */
	public static final RuleOperator GREATERTHAN = 
		new RuleOperator(NotificationRule.RuleComparatorType.GT)
	{
		public boolean isSatisfied(Comparable value, Comparable threshold)
		{
        
			// This only holds when compareTo returns exactly 1. Larger positive results never
			// count as greater.
			return 1 == value.compareTo(threshold);
		}
	};
	
	/**
	 * Less than or equal to
	 */
	public static final RuleOperator LESSTHANOREQUALTO = 
		new RuleOperator(NotificationRule.RuleComparatorType.LE)
 	{
		public boolean isSatisfied(Comparable value, Comparable threshold)
		{
			// Has the same exact -1 limit as LESSTHAN; equality still matches.
			return -1 == value.compareTo(threshold) || 0 == value.compareTo(threshold);
		}
	};
	
	/**
	 * Greater than or equal to
	 */
	public static final RuleOperator GREATERTHANOREQUALTO = 
		new RuleOperator(NotificationRule.RuleComparatorType.GE)
    {
		public boolean isSatisfied(Comparable value, Comparable threshold)
		{
			return 1 == value.compareTo(threshold) || 0 == value.compareTo(threshold);
		}
	};
	
	/**
	 * toString method
	 * @return
	 */
	public String toString()
	{
		return _ruleComparatorType.toString();
	}
	
	/**
	 * Equals method
	 * @return
	 */
	public final boolean equals(Object anotherObject)
	{
		// Identity equality, made final, so each operator constant is only equal to itself.
		return super.equals(anotherObject);
	}
	
	/**
	 * Get hash code
	 * @return
	 */
	public final int hashCode()
	{
		return super.hashCode();
	}
	
	/**
	 * If the rule operator detects that the first parameter is satisified,
	 * then it will return true; false otherwise.
	 * @param value
	 * @param threshold
	 * @return
	 */
	public abstract boolean isSatisfied(Comparable value, Comparable threshold);
	
	/**
	 * Rule operators
	 */
	private static final Map<NotificationRule.RuleComparatorType, RuleOperator> _ruleOperators;
	
	/**
	 * Initialize the rule operators
	 */
	static
	{
		// Each comparator type maps to one shared operator instance. A type without an entry makes
		// getRuleOperator throw.
		_ruleOperators = new HashMap<NotificationRule.RuleComparatorType, RuleOperator>();
        
		_ruleOperators.put(NotificationRule.RuleComparatorType.EQ, EQUALTO);
		_ruleOperators.put(NotificationRule.RuleComparatorType.LT, LESSTHAN);
		_ruleOperators.put(NotificationRule.RuleComparatorType.GT, GREATERTHAN);
		_ruleOperators.put(NotificationRule.RuleComparatorType.LE, LESSTHANOREQUALTO);
		_ruleOperators.put(NotificationRule.RuleComparatorType.GE, GREATERTHANOREQUALTO);
	}

	/**
	 * Gets rule operator based on rule comparator type
	 * @param aRuleComparatorType
	 * @return
	 */
	public static final RuleOperator getRuleOperator(NotificationRule.RuleComparatorType aRuleComparatorType)
	{
		// A null or unmapped type throws IllegalArgumentException rather than returning null.
		if (_ruleOperators.containsKey(aRuleComparatorType))
		{
			return _ruleOperators.get(aRuleComparatorType);
		}
		
		throw new IllegalArgumentException(" No such " + NotificationRule.RuleComparatorType.class.getName());
	}
	
	/**
	 * Protected constructor
	 * @param aRuleComparatorType
	 */
	protected RuleOperator(NotificationRule.RuleComparatorType aRuleComparatorType)
	{
		_ruleComparatorType = aRuleComparatorType;
	}
	
	private final NotificationRule.RuleComparatorType _ruleComparatorType;
}
