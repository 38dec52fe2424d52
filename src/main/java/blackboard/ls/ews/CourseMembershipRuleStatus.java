/*
 * Holds the status of one notification rule for one course membership, meant for persistence
 * through its DATA_TYPE. It links a membership id to a rule id, along with whether the rule is
 * satisfied, a status value, and the date the member was last notified. A new instance starts with
 * unset ids and NOT_APPLICABLE.
 */
package blackboard.ls.ews;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.EnumValueMapping;

import java.util.Calendar;

public class CourseMembershipRuleStatus implements Identifiable {
	
	/**
	 * Shared DataType that getDataType returns for every instance.
	 */
	public static final DataType DATA_TYPE = new DataType(CourseMembershipRuleStatus.class);

	protected Id id;

	protected Id courseMembershipId;
	
	protected Id ruleId;
	
	protected Calendar lastNotifiedDate;
	
	/**
	 * A new status starts as NOT_APPLICABLE until something sets it.
	 */
	protected RuleSatisfied ruleSatisfied = CourseMembershipRuleStatus.RuleSatisfied.NOT_APPLICABLE;

    /**
     * Free-form text that stays null until set.
     */
    protected String statusValue;
	
	public CourseMembershipRuleStatus() {
		
		// The Id, course membership Id and rule Id are initially unset
		id = Id.UNSET_ID;
		// UNSET_ID rather than null, so code reading these ids before they are assigned gets a
		// non-null placeholder.
		courseMembershipId = Id.UNSET_ID;
		ruleId = Id.UNSET_ID;
		
	}

	public Id getCourseMembershipId() {
		return courseMembershipId;
	}

	public void setCourseMembershipId(Id courseMembershipId) {
		this.courseMembershipId = courseMembershipId;
	}

	public Id getId() {
		return id;
	}

	public void setId(Id id) {
		this.id = id;
	}
	
	/**
	 * @return Last Notified date, or null if none has been set
	 */
	public Calendar getLastNotifiedDate() {
		return lastNotifiedDate;
	}
	
	public void setLastNotifiedDate(Calendar aRuleNotificationDate) {
		this.lastNotifiedDate=aRuleNotificationDate;
	}

	public Id getRuleId() {
		return ruleId;
	}

	public void setRuleId(Id ruleId) {
		this.ruleId = ruleId;
	}

	public RuleSatisfied getRuleSatisfied() {
		return ruleSatisfied;
	}

	public void setRuleSatisfied(RuleSatisfied ruleSatisfied) {
		this.ruleSatisfied = ruleSatisfied;
	}
	
	public String getStatusValue() {
		return statusValue;
	}

	public void setStatusValue(String statusValue) {
		this.statusValue = statusValue;
	}


  public DataType getDataType()
  {
    return DATA_TYPE;
  }
	
	/**
	 * Status of a rule for a member
	 * Stored as Satisfied(Y), Not satisfied(N), Not Applicable(-)
	 */
	@EnumValueMapping(values={"Y","N","-"})
	public enum RuleSatisfied {
		// The order of the constants must match the Y, N and - values listed in the mapping
		// annotation.
		YES, NO, NOT_APPLICABLE;
	};

}
