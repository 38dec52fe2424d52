package blackboard.data.gradebook;

import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.PlatformUtil;

import java.util.Calendar;

/**
 * Wrapper over an Outcome: every getter and setter reads or writes the wrapped Outcome or the
 * Attempt it picks by its aggregation model, so two Scores built on the same Outcome see each
 * other's changes.
 */
public class Score extends BbObject
{
  private Outcome _outcome = null;
  /**
   * Cached location of the attempt id; getAttemptLocation refreshes it from the attempt, and
   * getAttemptId reads it through getAttemptLocation.
   */
  private AttemptLocation _attemptLocation = AttemptLocation.UNSET;

	private static BundleManager _bundleManager = BundleManagerFactory.getInstance();

  public static final DataType SCORE_DATA_TYPE = new DataType(Score.class);

	/**
	 * Constructor for Score. Also calls BbObject constructor.
	 */
	public Score()
	{
    _outcome = new Outcome();
	}

	/**
	 * Constructor that sets up this wrapper to point to a particular Outcome
	 *
	 * @param outcome the actual persistence object to wrap
	 */
	public Score(Outcome outcome)
	{
    // The Outcome is kept by reference and not checked; a null here makes every later call throw
    // NullPointerException.
    _outcome = outcome;
	}

	/**
	 * The id of this object, either unset or real if it already exists in the system
	 *
	 * @return the object's Id
	 */
  public Id getId()
  {
    return _outcome.getId();
  }
  
  /**
   * This method will return a reference to the actual persistence object this class
   * wraps.  This is a special method used by the persistence framework.
   * 
   * @return the persistence object this class wraps directly.
   */
  public Outcome getOutcome()
  {
    return _outcome;
  }
	/**
	 * Returns the CourseMembership Id of this score for the student who received this result.
	 *
	 * @return The CourseMembership Id of this score for the student in the class
	 */
	public Id getCourseMembershipId()
	{
    return _outcome.getCourseMembershipId();
	}

	/**
	 * Sets the CourseMembership Id of this score for the student who received this result.
	 *
	 * @param id The CourseMembership Id of this score for the student in the class
	 */
	public void setCourseMembershipId(Id id)
	{
    _outcome.setCourseMembershipId(id);
	}

	/**
	 * Returns the Id of the Line Item associated with this score.
	 *
	 * @return The Id of the Line Item associated with this score
	 */
	public Id getLineitemId()
	{
    return _outcome.getOutcomeDefinitionId();
	}

	/**
	 * Sets the Id of the Line Item associated with this score.
	 *
	 * @param id The Id of the Line Item associated with this score
	 */
	public void setLineitemId(Id id)
	{
    _outcome.setOutcomeDefinitionId(id);
	}

	/**
	 * Returns the Id of the Attempt record associated with this object.
	 *
	 * @return The Id of the Attempt record associated with this score
	 */
	public Object getAttemptId()
	{
		// If the attempt is not set yet, return null
		Attempt attempt = _outcome.getAttemptBasedOnAggregationModel();
		// No attempt yet means no id, whatever the cached location says.
		if(null == attempt)
		{
			return null;
		}
    
		// The returned type depends on the location: a String link reference for EXTERNAL, the
		// external string form of an Id for INTERNAL, and null for UNSET.
		AttemptLocation location = getAttemptLocation();
		if(location == AttemptLocation.EXTERNAL)
		{
      return attempt.getLinkRefId();
    }
    else if(location == AttemptLocation.INTERNAL && null != attempt.getResultObjectId())
    {
      return attempt.getResultObjectId().toExternalString();
    }

    return null;
	}

	/**
	 * Sets the attempt id of this object to the attempt id indicated by the passed in id
	 *
	 * @param id the id of the attempt.
   * @param location the location of the object indicated by the id.
   * @throws IllegalArgumentException in the case that the location passed in cannot represent the id passed in.
	 */
	public void setAttemptId(Object id, AttemptLocation location)
	{
    // The id's runtime type must match the location: String for EXTERNAL, Id for INTERNAL. UNSET,
    // null or a mismatched type falls to the error branch.
    if(location == AttemptLocation.EXTERNAL && id instanceof String)
		{
      setExternalAttemptId((String) id);
    }
    else if(location == AttemptLocation.INTERNAL && id instanceof Id)
    {
      setInternalAttemptId((Id) id);
    }
    else
    {
      // The attempt id is cleared before throwing, so a bad call still leaves the Score with an
      // UNSET location and no stored ids, and it may add a new attempt.
      clearAttemptId();
      throw new IllegalArgumentException("The ID passed in does not conform to the standard required for the attempt location supplied.");
    }
	}


  /**
   * Sets both the attempt location and the attempt id within the contained results
   * 
   * @param id the internal result object id
   */
  protected void setInternalAttemptId(Id id)
  {
    // Grab the standard last attempt, or the first visible attempt, depending on gradebook setup
		Attempt attempt = _outcome.getAttemptBasedOnAggregationModel();
		// Same creation step as in setGrade: an Outcome with no attempt gets a new COMPLETED one,
		// so this setter can grow the attempt list.
		if(null == attempt)
		{
      // In this case, we need to make a new attempt
      attempt = new Attempt();
      attempt.setOutcomeId(_outcome.getId());
      attempt.setStatus(IAttempt.Status.COMPLETED);
			_outcome.addAttempt(attempt);
		}

		// Only one of the two ids is kept; the link reference is nulled so getAttemptLocation,
		// which checks the result object id first, reports INTERNAL.
		attempt.setResultObjectId(id);
    attempt.setLinkRefId(null);
    setAttemptLocation(AttemptLocation.INTERNAL);
  }

  /**
   * Sets both the attempt location and the attempt id within the contained results
   * 
   * @param id the external link reference id
   */
  protected void setExternalAttemptId(String id)
  {
    // Grab the standard last attempt, or the first visible attempt, depending on gradebook setup
		Attempt attempt = _outcome.getAttemptBasedOnAggregationModel();
		if(null == attempt)
		{
      // In this case, we need to make a new attempt
      attempt = new Attempt();
      attempt.setOutcomeId(_outcome.getId());
      attempt.setStatus(IAttempt.Status.COMPLETED);
			_outcome.addAttempt(attempt);
		}

		// The result object id is nulled so that getAttemptLocation falls through to the link
		// reference and reports EXTERNAL.
		attempt.setResultObjectId(null);
    attempt.setLinkRefId(id);
    setAttemptLocation(AttemptLocation.EXTERNAL);
  }

  /**
   * Clears the attempt id within the contained results and resets the attempt location
   */
  protected void clearAttemptId()
  {
    // Grab the standard last attempt, or the first visible attempt, depending on gradebook setup
		Attempt attempt = _outcome.getAttemptBasedOnAggregationModel();
		// Clearing still creates an attempt when none exists, so calling it on an empty Outcome is
		// not free of side effects.
		if(null == attempt)
		{
      // In this case, we need to make a new attempt
      attempt = new Attempt();
      attempt.setOutcomeId(_outcome.getId());
      attempt.setStatus(IAttempt.Status.COMPLETED);
			_outcome.addAttempt(attempt);
		}

		attempt.setResultObjectId(null);
    attempt.setLinkRefId(null);
    setAttemptLocation(AttemptLocation.UNSET);
  }

  /**
   * Returns the location of this object enumerated by AttemptLocation
   * 
   * @return the location of this object enumerated by AttemptLocation
   */
  public AttemptLocation getAttemptLocation()
  {
		Attempt attempt = _outcome.getAttemptBasedOnAggregationModel();
		// The location is derived from the stored ids, result object id first; if the attempt has
		// neither id, the cached value is left as it was.
		if(null == attempt)
		{
      setAttemptLocation(AttemptLocation.UNSET);
		}
    else if(null != attempt.getResultObjectId())
    {
    
      setAttemptLocation(AttemptLocation.INTERNAL);
    }
    else if(null != attempt.getLinkRefId())
    {
      setAttemptLocation(AttemptLocation.EXTERNAL);
    }

    return _attemptLocation;
  }

  /**
   * Sets the value of the location enumeration for this object
   * 
   * @param attemptLocation the location enumeration
   */
  protected void setAttemptLocation(AttemptLocation attemptLocation)
  {
    _attemptLocation = attemptLocation;
  }
  
	/**
	 * Returns the 'grade' associated with this object, if it is set.
	 *
	 * @return The grade associated with this object
	 */
	public String getGrade()
	{
		return _outcome.getGrade();
	}

	/**
	 * Sets the grade associated with this object, if it is set.
	 *
	 * @param strGrade The grade associated with this object
	 */
	public void setGrade(String strGrade)
	{
		// Grab the standard last attempt, or the first visible attempt, depending on gradebook setup
		Attempt attempt = _outcome.getAttemptBasedOnAggregationModel();
		// A grade needs an attempt to hold it; a COMPLETED status is used so that Attempt.getGrade
		// returns the stored grade string and not null.
		if(null == attempt)
		{
      // In this case, we need to make a new attempt
      attempt = new Attempt();
      attempt.setOutcomeId(_outcome.getId());
      attempt.setStatus(IAttempt.Status.COMPLETED);
			_outcome.addAttempt(attempt);
		}

		// Software Drivers are required to pass us a real grade string in order for this record
    // to be viewable in the gradebook.
    attempt.setGrade(strGrade);
		// The numeric score follows the grade: "85.5" gives a score of 85.5, while a non-numeric
		// grade such as a letter, or a null grade, gives 0.
		try
		{
			float score = Float.parseFloat(String.valueOf(strGrade));
			attempt.setScore(score);
		}
		catch(NumberFormatException nfe)
		{
			// It's not a decimal grade, maybe they gave us a baselex(Insufficient, Sufficient, Excellent)
      // so we will just set it to 0.
			// FIXME: See if we can get data about the possible value from the mean
			attempt.setScore(0);
		}
	}
  /**
   * Flag indicating when this outcome was added to the system.
   * @return calendar instance
   */
  public Calendar getDateAdded()
  {
    // Dates live on the chosen attempt, so with no attempt the getters return null and the setters
    // do nothing; unlike setGrade they never create one.
    Attempt lastAttempt = _outcome.getAttemptBasedOnAggregationModel();
    if(lastAttempt != null)
      return lastAttempt.getDateCreated();
    return null;
  }

  /**
   * Sets the flag indicating when this outcome was added. Sets to the right NOW
   */
  public void setDateAdded()
  {
    setDateAdded(Calendar.getInstance());
  }

  /**
   * Sets the flag indicating when this outcome was added.
   * @param cDateAdded
   */
  public void setDateAdded(Calendar cDateAdded)
  {
    Attempt lastAttempt = _outcome.getAttemptBasedOnAggregationModel();
    if(lastAttempt != null) 
      lastAttempt.setDateCreated(cDateAdded);
  }

  /**
   * Flag indicating when this outcome was last changed
   * @return calendar instance
   */
  public Calendar getDateChanged()
  {
    Attempt lastAttempt = _outcome.getAttemptBasedOnAggregationModel();
    if(lastAttempt != null)
      return lastAttempt.getDateModified();
    return null;
  }

  /**
   * Sets the flag indicating when this outcome was last changed. Sets the date to NOW
   */
  public void setDateChanged()
  {
    setDateChanged(Calendar.getInstance());
  }

  /**
   * Sets the flag indicating when this outcome was last changed.
   * @param cDateChanged
   */
  public void setDateChanged(Calendar cDateChanged)
  {
    Attempt lastAttempt = _outcome.getAttemptBasedOnAggregationModel();
    if(lastAttempt != null) 
      lastAttempt.setDateModified(cDateChanged);
  }

  /**
	 * Returns the data type for this object
	 *
	 * @return The data type for this object
	 */
  public DataType getDataType()
  {
    return SCORE_DATA_TYPE;
  }
  
	/**
	 * Returns a string representation of this object
	 *
	 * @return String the object output as a string
	 */
	@Override
  public String toString()
	{
		BbResourceBundle bundle = _bundleManager.getBundle("gradebook");
		String cmemberLabel = bundle.getString("Outcome.Score.courseMembership");
		String itemLabel = bundle.getString("Outcome.Score.lineItem");
		String attemptLabel = bundle.getString("Outcome.Score.attempt");
		String gradeLabel = bundle.getString("Outcome.Grade");

		StringBuffer strMessage = new StringBuffer(super.toString());
		String strLineSep = PlatformUtil.EOL();
		strMessage.append(cmemberLabel + ": " + getCourseMembershipId() + strLineSep);
		strMessage.append(itemLabel + ": " + getLineitemId() + strLineSep);
		strMessage.append(attemptLabel + ": " + getAttemptId() + strLineSep);
		strMessage.append(gradeLabel + ": " + getGrade() + strLineSep);

		return strMessage.toString();
	}

	/**
	 * Validates this object, to make sure it's good for persistence
	 *
	 * @throws ValidationException if anything's not right :)
	 *
	 * @see blackboard.data.ValidationException
	 */
  @Override
  public void validate() throws ValidationException
	{
		ValidationException ve = new ValidationException();

		BbResourceBundle bundle = _bundleManager.getBundle("gradebook");

		//Exception - Must have a course membership value
		if(!getCourseMembershipId().isSet())
		{
			ValidationWarning warning = new ValidationWarning(bundle.getString("Outcome.Score.validationWarning"), bundle.getString("Outcome.Score.cMember.validation"));
			ve.addWarning(warning);
		}

		//Exception - Must have a line item associated with this score
		if(!getLineitemId().isSet())
		{
			ValidationWarning warning = new ValidationWarning(bundle.getString("Outcome.Score.validationWarning"), bundle.getString("Outcome.Score.lineItem.validation"));
			ve.addWarning(warning);
		}

		// All missing fields are collected as warnings before throwing, so the caller sees every
		// problem at once.
		if(ve.getWarnings().size() > 0) throw ve;
	}

  public static final class AttemptLocation
  {
    private AttemptLocation(){}

    /**
     * Identity-compared constants with a private constructor, so == comparisons in this class are
     * sound.
     */
    public static final AttemptLocation EXTERNAL = new AttemptLocation();
    public static final AttemptLocation INTERNAL = new AttemptLocation();
    public static final AttemptLocation UNSET = new AttemptLocation();
  }
}
