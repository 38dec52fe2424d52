package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.platform.reporting.ParameterizedReport;
import blackboard.platform.reporting.Report;
import blackboard.platform.reporting.ReportingException;

import java.util.Calendar;

/**
 * The report scheduler class stores a pending queue of reports to be run and
 * schedules them when report execution is allowed.
 * 
 * <p>
 * The scheduler also keeps track of the allowable execution windows and
 * indicates whether the current time is within one of the windows (at which
 * point reports can be executed).
 * 
 * 
 */
public interface ReportScheduler
{
 
  /**
   * Creates a scheduled report based on the default data source parameters for
   * the associated report definition.
   * <p>
   * This method will not persist the report, but will only return the built
   * report.
   * 
   * @param parameterizedReport
   *          The report to create a scheduled report for.
   * @return Report A Report object generated for data source parameters with
   *         nulls replaced by data source defaults as needed.
   * @throws ReportingException
   *           The report engine cannot generate the report.
   */
  public Report createScheduledReport(final ParameterizedReport parameterizedReport) throws ReportingException;


  /**
   * Executes a given paramterized report. In the process it creates a scheduled clone of the
   * given parameterized report.
   * <br />
   * Please check Parameterizer to create the ParameterizedReport.
   * 
   * <p>
   * In order to produce a report each data source parameter value must be
   * explicitly assigned.
   * 
   * @param parameterizedReport
   *          The ParameterizedReport.
   * @return Report A Report object generated for data source parameters with
   *         nulls replaced by data source defaults as needed.
   * @throws ReportingException
   *           The report engine cannot generate the report.
   * @see ReportParameterizer#parameterize
   */
  public Report schedule(final ParameterizedReport parameterizedReport) throws ReportingException;

  /**
   * Executes the report with the given id without cloning it.
   * 
   * <p>
   * In order to produce a report each data source parameter value must be
   * explicitly assigned.
   * 
   * @param reportId
   *          The id of the report to execute.
   * @return Report A Report object generated for data source parameters with
   *         nulls replaced by data source defaults as needed.
   * @throws ReportingException
   *           The report engine cannot generate the report.
   * @see ReportParameterizer#parameterize
   */
  public Report execute(final Id reportId) throws ReportingException;

  /**
   * Loads the allowable execution window.
   * 
   * @return ExecutionWindow The allowable execution window.
   * @throws ReportingException
   */
  public ExecutionWindow getExecutionWindow() throws ReportingException;

  /**
   * Sets the allowable execution window.
   * 
   * @param session
   *          ExecutionWindow to be stored.
   * @throws ReportingException
   */
  public void setExecutionWindow(final ExecutionWindow session) throws ReportingException;

  /**
   * The allowable execution window within a day.
   */
  public class ExecutionWindow
  {
    /**
     * Holds only the time of day; normalizeDate clears every date field, so this is never a full
     * timestamp.
     */
    private Calendar _startTime = null;
    /**
     * Capped at MAX_DURATION by the constructor. A negative value is not rejected, and it leaves
     * the window empty.
     */
    private long _duration = 0; // milliseconds
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int.
     */
    public final static long MAX_DURATION = 24 * 60 * 60 * 1000;

    /**
     * The start's date part is dropped, and the duration is clamped, so 30 hours is stored as 24
     * hours.
     */
    public ExecutionWindow(final Calendar startTime, final long durationMillis)
    {
      _startTime = normalizeDate(startTime);
      _duration = Math.min(durationMillis, MAX_DURATION);
    }

    /**
     * Returns the start time within a 24-hour window in which reports can be
     * executed.
     */
    public Calendar getStartTime()
    {
      return _startTime;
    }

    /**
     * Returns the duration in milliseconds within a 24-hour window in which
     * reports can be executed.
     */
    public long getDuration()
    {
      return _duration;
    }

    /**
     * Returns true if the current time is within the scheduler execution
     * window.
     */
    public final static boolean isNowInWindow() throws ReportingException
    {
      // The scheduler factory returns a new instance, so every call reloads the stored window.
      ExecutionWindow window = ReportSchedulerFactory.getInstance().getExecutionWindow();

      // Reduces the current time to its time of day so it can be compared with the start on the
      // same cleared base date.
      long now = normalizeDate(Calendar.getInstance()).getTimeInMillis();

      // Both values are measured from the same cleared base date, so only the time of day decides
      // the result.
      long startTime = window.getStartTime().getTimeInMillis();
      long duration = window.getDuration();

      // The bounds are exclusive, so the exact start second does not count. The current time is
      // also checked one day later, so a window starting at 22:00 for 4 hours matches times after
      // midnight, such as 01:00.
      if ((now > startTime && now < (startTime + duration))
          || (now + MAX_DURATION > startTime && now + MAX_DURATION < (startTime + duration)))
      {
        return (true);
      }

      return (false);
    }

    private final static Calendar normalizeDate(Calendar cal)
    {
      // Returns a new Calendar and leaves the caller's object untouched.
      Calendar newCal = Calendar.getInstance();
      // Clearing resets the date fields to the calendar's base date, so any two normalized values
      // differ only by time of day.
      newCal.clear(); // clear everything!
      newCal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY));
      newCal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE));
      // Milliseconds are not copied, so times are compared at one-second precision.
      newCal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
      return (newCal);
    }
  }
}
