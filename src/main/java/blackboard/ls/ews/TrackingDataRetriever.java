/*
 * Computes how many local calendar days have passed since a course membership was last accessed.
 * It returns null when there is no last-access date or when the lookup fails.
 */
package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;

import java.util.Calendar;

public class TrackingDataRetriever implements NotificationRuleDataRetriever
{
    /**
     * 86,400,000 milliseconds; this is computed in int arithmetic and fits below
     * Integer.MAX_VALUE.
     */
    private static final long oneDay = 1000*60*60*24;

    /**
     * getRuleData never reads this, so setting it does not change the computed result.
     */
    private Integer _daysSinceLastAccess;

    private CourseMembership _courseMembership;

    /**
     * Leaves the membership null, so setCourseMembership must be called before getRuleData.
     */
    public TrackingDataRetriever()
    {
        super();
    }

    public TrackingDataRetriever(CourseMembership cm)
    {
        setCourseMembership(cm);
    }

    @Override
    public Comparable<?> getRuleData()
    {
        Calendar aLastAccessDate = getCourseUserLastAccess();

        if(null == aLastAccessDate){
            return null;
        }

        // Convert the MS from 1/1/1970 into days
        Calendar now = Calendar.getInstance();
        long lastAccessMillis = aLastAccessDate.getTimeInMillis();
        // Adding the zone offset at that instant makes the division break at local midnight rather
        // than UTC midnight. For example, a last access at 23:00 yesterday and a current time of
        // 01:00 today give 1 day, even though only 2 hours passed.
        long daysToLastAccessDate = (lastAccessMillis + now.getTimeZone().getOffset(lastAccessMillis)) / oneDay ;

        long nowMillis = now.getTimeInMillis();
        long daysToNow = (nowMillis + now.getTimeZone().getOffset(nowMillis)) / oneDay; //to days

        // Comes out negative if the last-access date is later than now.
        Integer daysSinceLastAccess = (int) (daysToNow - daysToLastAccessDate);

        return daysSinceLastAccess;
    }

    public Integer getDaysSinceLastAccess()
    {
        return _daysSinceLastAccess;
    }

    public void setDaysSinceLastAccess(Integer aDaysSinceLastAccess)
    {
        _daysSinceLastAccess = aDaysSinceLastAccess;
    }

    /**
     * Turns a NotificationSystemException from the membership lookup into null, which getRuleData
     * passes on as a null result.
     */
    private Calendar getCourseUserLastAccess()
    {
        try {
            CourseMembership aCourseMembership = getCourseMembership();
            return aCourseMembership.getLastAccessDate();
        } catch (NotificationSystemException nse){
            // Ignored if we couldn't find the course users information.
        }
        return null;
    }

    public CourseMembership getCourseMembership()
    {
        return _courseMembership;
    }

    public void setCourseMembership(CourseMembership courseMembership)
    {
        _courseMembership = courseMembership;
    }
}
