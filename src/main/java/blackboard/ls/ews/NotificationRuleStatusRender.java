package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;

/**
 * Determines the rule status for a course membership.
 * Retrieves the item value (as Comparable<?>) and formats it to a String.
 *
 */
public abstract class NotificationRuleStatusRender {

	private RuleDef _ruleDef;
	private NotificationRule _notificationRule;
	private Comparable<?> _itemValue;
	private CourseMembership _courseMembership;

	/**
	 * Uses named arguments for clarity
	 * 
	 * @param aRuleDef
	 * @param cm
	 * @return the renderer created by the rule type's factory
	 */
	public static NotificationRuleStatusRender newRender(RuleDef aRuleDef, CourseMembership cm) {
		return  aRuleDef.getRuleType().getFactory().newRenderer(aRuleDef, cm);
	}
	
	public NotificationRuleStatusRender() {

	}
	public NotificationRuleStatusRender(NotificationRule aNotificationRule, CourseMembership cm) {//uses named args for clarity
		this();
		setNotificationRule(aNotificationRule);
		setCourseMembership(cm);
	}
	
	
	/**
	 * @param aRuleDef
	 * @param aCourseMembership
	 */
	public NotificationRuleStatusRender(RuleDef  aRuleDef, CourseMembership aCourseMembership) {//uses named args for clarity
		this();
		setRuleDef(aRuleDef);
		setCourseMembership(aCourseMembership);
	}

	public abstract CourseMembershipRuleStatus.RuleSatisfied getUserStatusType();
	
	
	
	/**
	 * Formats with the rule type's database formatter, so getRuleDef must be set whenever an item
	 * value is present; a null item value gives null.
	 */
	public String getItemValueAsString() {

	       String anItemValue = null;
	       if (getItemValue() != null) {
	           anItemValue = getRuleDef().getRuleType().getFactory().newDbFormatter().format(getItemValue());
	    }

	       return anItemValue;
	}


	 /**
     * @return the _itemValue
     */
    public Comparable<?> getItemValue() {
        return _itemValue;
    }


    /**
     * @param aItemValue the _itemValue to set
     */
    public void setItemValue(Comparable<?> aItemValue) {
        _itemValue = aItemValue;
    }
	public NotificationRule getNotificationRule() {
		return _notificationRule;
	}

	public void setNotificationRule(NotificationRule aNotificationRule) {
		_notificationRule = aNotificationRule;
	}

	public CourseMembership getCourseMembership() {
		return _courseMembership;
	}

	public void setCourseMembership(CourseMembership courseMembership) {
		_courseMembership = courseMembership;
	}

	public RuleDef getRuleDef() {
		return _ruleDef;
	}

	public void setRuleDef(RuleDef aRuleDef) {
		_ruleDef = aRuleDef;
	}
	
    /**
     * The rule type object built by the subclass compares the current item value; set the item
     * value before calling.
     */
    protected boolean isRuleTypeSatisfied() {
        NotificationRuleType aNotificationRuleType = newNotificationRuleType();
        aNotificationRuleType.setRuleValue(getItemValue());
        return aNotificationRuleType.isSatified();
    }
	
    
    protected abstract NotificationRuleType newNotificationRuleType();
}
