package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.base.BbLabeledEnum;

import java.util.Calendar;

/**
 * An interface which defines the methods for a JVM-wide attempt bean
 *
 */
public interface IAttempt
{

  /**
   * Returns the score represented as a percentage of its points possible. (e.g. 3/4 is .75)
   *
   * @return The score.
   * @see blackboard.data.gradebook.impl.Attempt#getScore()
   */
  public float getScore();


  /**
   * Sets the score represented as a percentage of its points possible.
   *
   * @param score  Score worth a number between 0 and 1.
   * @see blackboard.data.gradebook.impl.Attempt#setScore(float)
   */
  public void setScore(float score);


  /**
   * Returns the date the submission was made.
   *
   * @return The date and time this attempt was made.
   * @see blackboard.data.gradebook.impl.Attempt#getAttemptedDate()
   */
  public Calendar getAttemptedDate();


  /**
   * Sets the date the submission was made.
   *
   * @param attemptedDate  Date for this submission.
   * @see blackboard.data.gradebook.impl.Attempt#setAttemptedDate(java.util.Calendar)
   */
  public void setAttemptedDate(Calendar attemptedDate);


  /**
   * Returns the status of the Attempt.
   *
   * @return The attempt status.
   */
  public Status getStatus();


  /**
   * Sets the status of the Attempt.
   *
   * @param status  Attempt status.
   */
  public void setStatus(Status status);

  /**
   * Type-safe enum of attempt states; labels come from the "gradebook" bundle through the display
   * keys.
   */
  public final class Status
    extends BbLabeledEnum
  {
    private String _bundleName = "gradebook";

    // Define unique values for type-safe enum
    private Status(String fieldName, String displayKey)
    {
      super(fieldName, displayKey);
    }

    @Override
    protected String getBundleName()
    {
      return _bundleName;
    }

    public static Status[] getValues()
    {
      // The cast relies on BbEnum returning an array created for Status.
      return (Status[])BbEnum.getValues(Status.class);
    }

    /**
     * Returns the type-safe enum constant for the given name. If the name does not represent a constant
     * in the enumeration, an IllegalArgumentException is thrown.
     *
     * @param fieldName  The given enum name
     * @return Status type specific to the given name
     * @throws IllegalArgumentException if the name does not represent a constant
     *                                  in the enumeration.
     */
    public static Status fromFieldName(String fieldName)
        throws IllegalArgumentException
    {
      return ((Status)BbEnum.fromFieldName(fieldName, Status.class));
    }

    /**
     * The first argument is the field name that fromFieldName matches, including the spaces.
     */
    public static final Status NOT_ATTEMPTED = new Status("Not Attempted", "status.not_attempted");
    public static final Status ABANDONED = new Status("Abandoned", "status.abandoned");
    public static final Status IN_PROGRESS = new Status("In Progress", "status.in_progress");
    public static final Status SUSPENDED = new Status("Suspended", "status.suspended");
    public static final Status CANCELED = new Status("Canceled", "status.canceled");
    public static final Status NEEDS_GRADING = new Status("Needs Grading", "status.needs_grading");
    public static final Status COMPLETED = new Status("Completed", "status.completed");
    public static final Status SAVED = new Status("Saved", "status.saved");

    /**
     * Must come after NOT_ATTEMPTED is built, because static fields are initialized in the order
     * they are written.
     */
    public static final Status DEFAULT = (Status)defineDefault(Status.NOT_ATTEMPTED);
  }
}
