package blackboard.ls.ews;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Calendar;

/**
 * A representation of a rule status (returned by the guide)
 * that is ready for display. It is typically used in
 * combination with an NotificationRuleDisplay; 
 * many properties are joined from the rule.
 *
 */
public class RuleStatusDisplay 
{
	/**
	 * Newdata type for NotificationRuleDisplay
	 */
	public static final DataType DATA_TYPE = new DataType(NotificationRuleDisplay.class);
	

	/**
	 * Device whether or not the underlying rule is still available (used for filtering)
	 * 
	 * @return true if the rule is available
	 */
	public boolean isAvailable()
	{
		// Filter flag; it is set by the caller and never derived here.
		return _available;
	}

	/** 
	 * Set flag to indicate whether or not rule needs to exit for the rule status to show up
	 */
	public void setAvailable(boolean available) {
		_available = available;
	}
	
	
	/** 
	 * Get label (localized) for the availability of the rule associated with this status.
	 */
	public String getAvailabilityLabel() {
		// Turns the availability flag into the localized yes or no filter label.
		return eBundle.getString(isAvailable() ? "rule.filter.Y" : "rule.filter.N");
	}
	
	
	/**
	 * Get the attempt selection criteria (used only for the GradebookItemDueDate rule)
	 * @return the AttemptSelection
	 */
	public NotificationRule.AttemptSelection getAttemptSelection() {
		return _attemptSelection;
	}
	
	/**
	 * Sets the attempt selection criteria 
	 * @param selection the AttemptSelection
	 */
	public void setAttemptSelection(NotificationRule.AttemptSelection selection) {
		_attemptSelection = selection;
	}
	/**
	 * Gets the Id of the course associated with the underlying rule
	 * @return the course Id
	 */
	public Id getCourseId() {
		return _courseId;
	}
	
	/**
	 * Sets the course Id
	 * @param courseId the course id
	 */
	public void setCourseId(Id courseId) {
		_courseId = courseId;
	}
	
	/**
	 * Gets the course membership identifier.
	 * @return the course membership Id.
	 */
	public Id getCourseMembershipId() {
	  return _courseMembershipId;
	}

	/**
	 * Get the course membership PK1
	 * @return PK1 value
	 */
	public int getCourseMembershipPk1() {
		// Assumes the id is a PkId; another Id type throws ClassCastException, and a null id
		// throws NullPointerException.
		PkId id = (PkId)getCourseMembershipId();
		return id.getPk1();
	}
	
	/**
	 * Sets the course membership id.
	 * @param courseMembershipId the course membership Id
	 */
	public void setCourseMembershipId(Id courseMembershipId) {
	  _courseMembershipId = courseMembershipId;
	}

	/**
	 * Gets the first name of the user assocated with the rule
	 * @return the first name of the course member
	 */
	public String getFirstName() {
		return _firstName;
	}

	/**
	 * Sets the first name
	 * @param firstName the first name of the user assigned to this course
	 */
	public void setFirstName(String firstName) {
		_firstName = firstName;
	}

	/**
	 * Gets the last name of the user
	 * @return the last name
	 */
	public String getLastName() {
		return _lastName;
	}

	/**
	 * Sets the last name
	 * @param lastName the last name
	 */
	public void setLastName(String lastName) {
		_lastName = lastName;
	}

	/**
	 * Gets the date when a notification was last sent
	 * @return
	 */
	public Calendar getLastNotifiedDate() 
	{
		return _lastNotifiedDate;
	}
	
	/**
	 * Get the date as a formatted, localizied string.
	 * @return the date
	 */
	public String getLastNotifiedDateLabel()
	{
		// With no notification yet, this returns the localized "never" text instead of a date.
		if (null == getLastNotifiedDate()) 
		{
			final BbResourceBundle cBundle = BundleManagerFactory.getInstance().getBundle("common");
			return cBundle.getString("status.never");
		}
		
		// Formatted in the current locale with a medium date and a short time.
		return LocaleManagerFactory.getInstance().getLocale().formatDateTime(getLastNotifiedDate().getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.SHORT);
	}

	/**
	 * Sets the date when an notification is triggered
	 * @param lastNotifiedDate
	 */
	public void setLastNotifiedDate(Calendar lastNotifiedDate) 
	{
		_lastNotifiedDate = lastNotifiedDate;
	}

	/**
	 * Gets the Id of the rule (PK of the NotificationRule)
	 * @return the rule Id
	 */
	public Id getRuleId() {
		return _ruleId;
	}
	
	/**
	 * Right now PK1 for NotificationRule will correspond to
	 * its Id.
	 * @return
	 */
	public int getRulePk1()
	{
		// Same cast assumption as getCourseMembershipPk1: the id must be a non-null PkId.
		PkId id = (PkId) getRuleId();
		return id.getPk1();
	}
	
	/**
	 * Sets the rule id of the NotificationRule
	 * @param ruleId id from <code>NotificationRule</code>
	 */
	public void setRuleId(Id ruleId) {
		_ruleId = ruleId;
	}
	
	/**
	 * Gets the rule item id associated with this rule. Available for all rule
	 * types except CourseLastAccess.
	 * @return the rule item id
	 */
	public Integer getRuleItemId() {
		return _ruleItemId;
	}

	/**
	 * Sets the rule item id (if appropriate)
	 * @param itemId the item id
	 */
	public void setRuleItemId(Integer itemId) {
		_ruleItemId = itemId;
	}

	/**
	 * Gets the user-friendly name of the rule
	 * @return the rule name
	 */
	public String getRuleName() {
		return _ruleName;
	}
	
	/**
	 * Sets the name of the rule
	 * @param ruleName the rule name
	 */
	public void setRuleName(String ruleName) {
		_ruleName = ruleName;
	}
	
	
	/**
	 * Gets the Id of the rule status
	 * @return Id
	 */
	public Id getRuleStatusId() {
		return _ruleStatusId;
	}
	
	/**
	 * Sets the status Id 
	 * @param ruleStatusId the status Id
	 */
	public void setRuleStatusId(Id ruleStatusId) {
		_ruleStatusId = ruleStatusId;
	}
	
	/**
	 * Get the text indicator that the Status is satisfied
	 * @return "Y", "N", or null
	 */
	public String getRuleStatusInd()
	{
		return _ruleStatusInd;
	}
	
	/**
	 * Set the text indicator signifying whether the status is satisfied 
	 * @param ruleStatusInd "Y", "N", or null
	 */
	public void setRuleStatusInd(String ruleStatusInd)
	{
		_ruleStatusInd = ruleStatusInd;
	}

	/**
	 * Gets the string representation of the associated user's rule status.
	 * @return the rule status value 
	 */
	public String getRuleStatusValue() {
		return _ruleStatusValue;
	}
	
	/**
	 * Gets a formatted string representation of the associated user's rule status.
	 * @return A properly formatted string
	 */
	public String getFormattedRuleStatusValue()
	{
		// A missing status value shows as the hyphen placeholder; otherwise the rule type's page
		// formatter formats it.
		Comparable<?> value = getComparableRuleStatusValue();
		return (value == null) ? _notApplicableLabel :
			getRuleType().getFactory().newPageFormatter().format(value);
	}
	
	/**
	 * Gets the value as parsed from its text value
	 * @return a Comparable object
	 */
	public Comparable<?> getComparableRuleStatusValue()
	{
		// Parses the stored text with the rule type's database formatter, so the rule type must be
		// set whenever a value exists.
		String strValue = getRuleStatusValue();
		return (strValue == null) 
			? null 
		    : (Comparable<?>)getRuleType().getFactory().newDbFormatter().parse(strValue);
	}
	

	/**
	 * Sets the rule status value 
	 * @param ruleStatusValue the rule's status
	 */
	public void setRuleStatusValue(String ruleStatusValue) {
		_ruleStatusValue = ruleStatusValue;
	}
	
	/**
	 * Gets the user name
	 * @return the user name
	 */
	public String getUserName() {
		return _userName;
	}

	/**
	 * Sets the user name
	 * @param userName the user name to set
	 */
	public void setUserName(String userName) {
		_userName = userName;
	}
	
	/**
	 * Maps the indicator to a label: "Y" becomes yes, "N" becomes no, and null or any other text
	 * becomes a hyphen.
	 */
	public String getSatisfiedLabel()
	{
		BbResourceBundle cBundle = BundleManagerFactory.getInstance().getBundle("common");

		if (null == getRuleStatusInd()) 
		{
			return cBundle.getString("separator.hyphen");
		}
		
		if (getRuleStatusInd().equals("Y"))
		{
			return cBundle.getString("common.boolean.yes");
		}
		
		if (getRuleStatusInd().equals("N"))
		{
			return cBundle.getString("common.boolean.no");
		}
		
		return cBundle.getString("separator.hyphen");
		
	}

	/**
	 * Get the rule comparison type
	 * @return
	 */
	public NotificationRule.RuleComparatorType getRuleComparatorType()
	{
		return _ruleComparatorType;
	}
	
	/**
	 * Set the rule comparison type
	 * @param comparatorType
	 */
	public void setRuleComparatorType(NotificationRule.RuleComparatorType comparatorType)
	{
		_ruleComparatorType = comparatorType;
	}
	
	/**
	 * The rule type associated with this status.
	 * @return the rule type
	 */
	public NotificationRule.RuleType getRuleType()
	{
		return _ruleType;
	}
	
	/**
	 * Sets the rule type associated with this status
	 * @param type the rule type
	 */
	public void setRuleType(NotificationRule.RuleType type)
	{
		_ruleType = type;
	}
	
	/**
	 * Gets the rule value (raw representation)
	 * @return the raw rule value
	 */
	public String getRuleValue() {
		return _ruleValue;
	}
	
	/**
	 * Gets the formatted rule value. 
	 * @return a nicely formatted value
	 */
	public String getRuleValueLabel()
	{
		// Due date rules show an offset label looked up by rule id; other rule types show the raw
		// value.
		if (getRuleType() == NotificationRule.RuleType.GradebookItemDueDate)
		{
			return (getDueDateValueLabel());
		}
		else
		{
			return getRuleValue();
		}
	}

	/**
	 * Sets the rule value. 
	 * @param value the rule value
	 */
	public void setRuleValue(String value) {
		_ruleValue = value;
	}
	
	/**
	 * Gets a formatted detail string suitable for display. 
	 * @return a string
	 */
	public String getRuleDetailLabel()
	{
		// The key is built as prefix plus rule type plus comparator, for example
		// "users.byrule.detail.GradebookItemGrade.LT". Due date rules add the attempt selection at
		// the end, so that value must not be null for them.
		StringBuffer resourceKey = new StringBuffer(_RULE_DETAIL_KEY + getRuleType().name());
		resourceKey.append("." + getRuleComparatorType().name());
		
		if (getRuleType() == NotificationRule.RuleType.GradebookItemDueDate)
		{
			resourceKey.append("." + getAttemptSelection().name());
		}
		
		String gbName = null;
    
        // Without an item id, the gradebook name passed to the message stays null.
        if (getRuleItemId() != null)
        {
        	// The item id is unboxed to an int for the name lookup.
        	gbName = NotificationHelper.getOutcomeDefinitionName(getRuleItemId().intValue());
        }
        
		return eBundle.getString(resourceKey.toString(), getRuleValueLabel(), gbName);
	}
	
	/**
	 * Gets a formatted detail string suitable for display. 
	 * @return a string
	 */
	public String getRuleStatusDetailLabel()
	{
		// Without a status value, the placeholder is returned and no bundle lookup happens.
		if (null == getRuleStatusValue()) return _notApplicableLabel;
		
		String statusValueKey = _RULE_STATUS_VALUE_KEY + getRuleType().name();
		
		return eBundle.getString(statusValueKey, new String[] 
		                             { getFormattedRuleStatusValue() });
	}

	
	/**
	 * Gets a formatted string for the type of rule suitable for display. 
	 * @return a string
	 */
	public String getRuleTypeLabel() {
		
		// The key adds the service key, for example "ews.rule_type.CourseLastAccess." followed by
		// that key.
		String key = _RULE_TYPE_RESOURCE_KEY + getRuleType().name() + "." + getServiceKey();
		return eBundle.getString(key);
	}
	
	
	/**
	 * Gets the offset date label of the due date rule
	 * @return a string
	 */
	public String getDueDateValueLabel()
	{
		return NotificationHelper.getOffsetDateLabel(getRuleId());
	}

	/// TODO cache this value. 
	private String getServiceKey()
	{
		return NotificationHelper.getServiceKey();
	}

	/**
	 * Whether the underlying rule is still available
	 */
	private boolean _available;
	
	/**
	 * Attempt selection criteria
	 */
	private NotificationRule.AttemptSelection _attemptSelection;
	
	/**
	 * Course Id
	 */
	private Id _courseId;
	
	/**
	 * Course membership Id
	 */
	private Id _courseMembershipId;
	
	/**
	 * First name
	 */
	private String _firstName;
	/**
	 * Last name
	 */
	private String _lastName;
	
	/**
	 * Rule Id
	 */
	private Id _ruleId;
	/**
	 * Rule name
	 */
	private String _ruleName;
	/**
	 * Rule item Id
	 */
	private Integer _ruleItemId;
	
	/**
	 * Rule status Id
	 */
	private Id _ruleStatusId;
	/**
	 * String representation of whether this status satisfied its associated rule.
	 */
	private String _ruleStatusInd;
	/**
	 * Rule status value
	 */
	private String _ruleStatusValue;
	/**
	 * Last notified date
	 */
	private Calendar _lastNotifiedDate;

	
	/**
	 * Rule type
	 */
	private NotificationRule.RuleType _ruleType;
	
	/**
	 * Rule comparison operator
	 */
	private NotificationRule.RuleComparatorType _ruleComparatorType;
	
	
	/**
	 * Rule value
	 */
	private String _ruleValue;
	/**
	 * User name
	 */
	private String _userName;

	
	
	/**
	 * Resource bundle for the early warning system
	 */
	private static final BbResourceBundle eBundle = 
		BundleManagerFactory.getInstance().getBundle("ews");

	/**
	 * Both the placeholder text and the bundle are fixed when the class loads.
	 */
	private static final String _notApplicableLabel =  BundleManagerFactory.getInstance()
								.getBundle("common")
								.getString("separator.hyphen");
	
	private static final String _RULE_TYPE_RESOURCE_KEY = "ews.rule_type.";
	
	private static final String _RULE_DETAIL_KEY = "users.byrule.detail.";
	private static final String _RULE_STATUS_VALUE_KEY = "users.byrule.status.";
	
	
}
