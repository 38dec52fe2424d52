/*
 * A date-range criterion. It sets its rule type to DATE_RANGE when built and keeps a start
 * Calendar and an end Calendar under the StartDate and EndDate attributes, each set separately
 * from the other.
 */
package blackboard.data.content.avlrule;

import java.util.Calendar;

public class DateRangeCriteria extends AvailabilityCriteria {

	public DateRangeCriteria(){
		_bbAttributes.setBbEnum("RuleType", RuleType.DATE_RANGE);
	}
	
	public Calendar getStartDate() {
        return _bbAttributes.getCalendar("StartDate");
    }

    public void setStartDate(Calendar startDate) {
    	_bbAttributes.setCalendar("StartDate", startDate);
    }
    
    public Calendar getEndDate() {
        return _bbAttributes.getCalendar("EndDate");
    }

    public void setEndDate(Calendar endDate) {
    	_bbAttributes.setCalendar("EndDate", endDate);
    }
    
}
