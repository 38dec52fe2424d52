/*
 * Carries one rule's settings and counts for display and turns them into localized labels. Plain
 * setters fill the fields; the label methods then combine them with keys in the "ews" resource
 * bundle. getCriterion builds a key from the rule type, the comparator and, for due-date rules,
 * the attempt selection. It fills that key with the value label and an outcome definition name
 * looked up through NotificationHelper. getRuleTypeLabel depends on the course in the current
 * context.
 */
package blackboard.ls.ews;

import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocaleManagerFactory;

import java.util.Calendar;

/**
 * A data transfer Object which is used in the UI to display rules for having parsed results
 *
 */

public class NotificationRuleDisplay {

	public static final DataType DATA_TYPE = new DataType(NotificationRuleDisplay.class);

	private Id _id;
	private String _ruleName;
	private NotificationRule.RuleType _ruleType;
	private NotificationRule.RuleComparatorType _ruleComparatorType;
	private String _ruleValue;
	private boolean _isAvailable;
	private Id _courseId;
	private Calendar _lastRefreshDate;
	private Integer _studentCount;
	private Integer _warnedCount;
	private Integer _ruleItemId;
	private NotificationRule.AttemptSelection _attemptSelection;
	
	/**
	 * Loaded once, when the class is first initialized, and shared by all instances for the count
	 * ratio, criterion and rule type labels.
	 */
	private static BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("ews");

	public Id getCourseId() {
		return _courseId;
	}

	public void setCourseId(Id courseId) {
		_courseId = courseId;
	}

	public Id getId() {
		return _id;
	}

	public void setId(Id id) {
		_id = id;
	}
	/**
	 * Needs the id to be set; with a null id this throws a NullPointerException.
	 */
	public String getPkString() {
		return getId().toExternalString();
	}
	public boolean isAvailable() {
		return _isAvailable;
	}

	public void setAvailable(boolean isAvailable) {
		_isAvailable = isAvailable;
	}

	public NotificationRule.AttemptSelection getAttemptSelection() {
		return _attemptSelection;
	}

	public void setAttemptSelection(NotificationRule.AttemptSelection selection) {
		_attemptSelection = selection;
	}

	public Calendar getLastRefreshDate() {
		return _lastRefreshDate;
	}
	
	/**
	 * A rule that has never been refreshed shows the "status.never" text from the "common" bundle.
	 * Otherwise the date is formatted in the current locale as a medium date with a short time.
	 */
	public String getLastRefreshDateLabel() {
		
		String out ="";
		if (null==getLastRefreshDate()) {
			BbResourceBundle cBundle = BundleManagerFactory.getInstance().getBundle("common");
			return cBundle.getString("status.never");
		}
		out = LocaleManagerFactory.getInstance().getLocale().formatDateTime( getLastRefreshDate().getTime() ,BbLocale.Date.MEDIUM, BbLocale.Time.SHORT);
		
		return out;
	}

	public void setLastRefreshDate(Calendar lastRefreshDate) {
		_lastRefreshDate = lastRefreshDate;
	}

	public NotificationRule.RuleComparatorType getRuleComparatorType() {
		return _ruleComparatorType;
	}

	public void setRuleComparatorType(NotificationRule.RuleComparatorType ruleComparatorType) {
		_ruleComparatorType = ruleComparatorType;
	}

	public String getRuleName() {
		return _ruleName;
	}

	public void setRuleName(String ruleName) {
		_ruleName = ruleName;
	}

	public Integer getRuleItemId() {
		return _ruleItemId;
	}

	public void setRuleItemId(Integer itemId) {
		_ruleItemId = itemId;
	}

	public NotificationRule.RuleType getRuleType() {
		return _ruleType;
	}

	public void setRuleType(NotificationRule.RuleType ruleType) {
		_ruleType = ruleType;
	}

	public String getRuleValue() {
		return _ruleValue;
	}
	/**
	 * Due-date rules get their label from NotificationHelper, looked up by this rule's id instead
	 * of the stored value. Every other rule type shows the raw value string.
	 */
	public String getRuleValueLabel() {
		if (getRuleType()==NotificationRule.RuleType.GradebookItemDueDate) {
			return NotificationHelper.getOffsetDateLabel(getId());
		} 
		return getRuleValue();
	}

	public void setRuleValue(String ruleValue) {
		_ruleValue = ruleValue;
	}

	public Integer getStudentCount() {
		return _studentCount;
	}

	public void setStudentCount(Integer studentCount) {
		// A null count is stored as 0, so a count set through this setter never appears as "null"
		// in the ratio.
		_studentCount = (studentCount == null) ? 0 : studentCount;
	}

	public Integer getWarnedCount() {
		return _warnedCount;
	}

	public void setWarnedCount(Integer warnedCount) {
		_warnedCount = (warnedCount == null) ? 0 : warnedCount;
	}

	public String getCountRatio() {
		// The counts become strings before lookup: 3 warned out of 20 students passes "3" and "20"
		// to "rule.ratio". A count whose setter was never called is still null and passes "null".
		String out = bundle.getString("rule.ratio", getWarnedCount() + "", getStudentCount() + "");
		return out;
	}
	
	public String getCriterion() {
		// rule.value.CourseLastAccess.GT
		StringBuffer valueKey = new StringBuffer("rule.value.");
		// Requires the rule type and comparator type to be set; a null value throws a
		// NullPointerException.
		valueKey.append(getRuleType().name());
		valueKey.append(".").append(getRuleComparatorType().name());
		// Due-date keys gain a third part, giving
		// "rule.value.GradebookItemDueDate.<comparator>.<selection>". The attempt selection must
		// be set for these rules.
		if (getRuleType()==NotificationRule.RuleType.GradebookItemDueDate) {
			valueKey.append(".").append(getAttemptSelection().name());
		}
		// Stays null when the rule has no item id, and is then passed to the bundle as the second
		// argument.
		String gbName = null;
		if (null!=getRuleItemId()) {
			gbName = NotificationHelper.getOutcomeDefinitionName(getRuleItemId().intValue());
		}
		
		String out = bundle.getString(valueKey.toString(), getRuleValueLabel(), gbName);
		return out;
	}

	/**
	 * 
	 * @return the label looked up by a key such as "ews.rule_type.CourseLastAccess.course"
	 */
	public String getRuleTypeLabel() {
		
		// Needs a course in the current context; the community service level picks the
		// "organization" wording.
		Course.ServiceLevel serviceLevel = ContextManagerFactory.getInstance().getContext().getCourse().getServiceLevelType();
		String _serviceKey;
		if (serviceLevel==Course.ServiceLevel.COMMUNITY) {
			_serviceKey= "organization";
		} else
			_serviceKey= "course";
		// For example, a CourseLastAccess rule in a community gives
		// "ews.rule_type.CourseLastAccess.organization".
		String key = "ews.rule_type." + getRuleType().name() + "." +  _serviceKey;
		
		return bundle.getString(key);
	}
}
