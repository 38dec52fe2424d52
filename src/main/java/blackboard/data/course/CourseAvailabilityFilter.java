package blackboard.data.course;

import blackboard.data.AvailabilityFilter;

import java.util.Calendar;

/**
 * 
 * Custom filter for Course objects and their derivatives. Works like AvailabilityFilter, but when
 * constructed with checkDateRange set to true, a course only passes if it also lies within its
 * start and end date.
 *
 */
public class CourseAvailabilityFilter extends AvailabilityFilter {
	private boolean _checkDateRange = false;
	
	/**
	 * Construct filter.  To let start dates and end dates filter in the determination of availability,
	 * set checkDateRange to true.  Otherwise, this works exactly like regular AvailabilityFilter.
	 * 
	 * @param targetAvailability
	 * @param checkDateRange
	 */
	public CourseAvailabilityFilter(boolean targetAvailability, boolean checkDateRange) {
		super(targetAvailability);
		_checkDateRange = checkDateRange;
	}

	@Override
	protected boolean passesFilter(Object obj) {
		boolean avail = super.passesFilter(obj);
		// The date check applies only to Course instances. Other objects get only the base
		// availability result.
		if(_checkDateRange && obj instanceof Course){
			avail = avail && isInDateRange((Course)obj);
		}
		return avail;
	}
	
	/**
	 * Both bounds are exclusive against the current time. A missing bound is treated as open, and
	 * both missing means always in range.
	 */
	private boolean isInDateRange(Course crs){
		Calendar now = Calendar.getInstance();
		if(crs.getStartDate() != null && crs.getEndDate() != null){
			if(crs.getStartDate().before(now) && crs.getEndDate().after(now)){
				return true;
			}
		} else if (crs.getStartDate() == null && crs.getEndDate() == null){
			return true;
		} else if (crs.getStartDate() == null && crs.getEndDate().after(now)){
			return true;
		} else if (crs.getStartDate() != null && crs.getStartDate().before(now) && crs.getEndDate() == null){
			return true;
		}
		
		return false;
	}
}
