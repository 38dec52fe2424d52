package blackboard.data.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * Represents an Attempt record in Gradebook
 *
 */
public class Attempt extends BbObject implements IAttempt
{
  public static final DataType DATA_TYPE = new DataType(Attempt.class);

  /**
   * Codes for choosing which attempt stands for an outcome. Each constant is an anonymous subclass
   * because the class is abstract.
   */
  public abstract static class AttemptType extends BbEnum
  {
    private AttemptType(String strFieldName)
    {
      super(strFieldName);
    }

    public static AttemptType[] getValues()
    {
      return (AttemptType[]) BbEnum.getValues(AttemptType.class);
    }

    public static final AttemptType LASTATTEMPT = new AttemptType("L") {};
    public static final AttemptType FIRSTATTEMPT = new AttemptType("F") {};
    public static final AttemptType HIGHESTATTEMPT = new AttemptType("H") {};
    public static final AttemptType LOWESTATTEMPT = new AttemptType("W") {};
    public static final AttemptType BYDATE = new AttemptType("D") {};
  }

	/**
	 * Constructor for Attempt. Also calls BbObject constructor.
	 */
	public Attempt()
	{
    // One Calendar instance is shared by the attempted, created and modified dates, so they start
    // out equal.
    Calendar now = Calendar.getInstance();
	               _bbAttributes.setId("outcomeId", Id.UNSET_ID);
                 _bbAttributes.setId("resultObjectId", Id.UNSET_ID);
                 _bbAttributes.setCalendar("dateAttempted", now);
                 _bbAttributes.setCalendar("dateCreated", now);
                 _bbAttributes.setCalendar("dateModified", now);
                 _bbAttributes.setFloat("score", 0f);
                 _bbAttributes.setString("grade", null);
                 // New attempts start with the DEFAULT status; Score sets COMPLETED on the
                 // attempts it creates so their grades can be seen.
                 _bbAttributes.setBbEnum("status", IAttempt.Status.DEFAULT);
                 _bbAttributes.setString(AttemptDef.S_COMMENTS, null);
                 _bbAttributes.setFormattedText(AttemptDef.S_SUMISSION, null);
                 _bbAttributes.setString(AttemptDef.I_COMMENTS, null);
                 _bbAttributes.setBoolean("commentIsPublic", true);
                 _bbAttributes.setString(AttemptDef.I_NOTES, null);
                 _bbAttributes.setString(AttemptDef.LINK_REF_ID, null);
	}

  /**
   * Returns the data type for the Attempt class.
   *
   * @return data type
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

	/**
	 * Returns the id of the outcome that this record is associated wtih.
	 *
	 * @return id of the associated outcome
	 */
	public Id getOutcomeId()
	{
		return _bbAttributes.getId("outcomeId");
	}

	/**
	 * Sets the outcome id that this record is associated with.
	 *
	 * @param outcomeId id of the outcome to be associated
	 */
	public void setOutcomeId(Id outcomeId)
	{
    _bbAttributes.setId("outcomeId", outcomeId);
	}

	/**
   * Returns the Id of the ASI Result object (stored in content system)
	 *
   * @return Id of ASI result object
	 */
  public Id getResultObjectId()
  {
    return _bbAttributes.getId("resultObjectId");
  }

  /**
   * Sets the Id of the ASI Result object (stored in content system) that this attempt is linked
   * to.
   * 
   * @param resultObjectId
   */
  public void setResultObjectId(Id resultObjectId)
  {
    _bbAttributes.setId("resultObjectId", resultObjectId);
  }

	/**
	 * Returns the numeric score of this attempt
	 *
	 * @return the raw score
	 */
	public float getScore()
	{
		// A missing score reads as a safe default and not as null, so this never fails on an unset
		// score.
		return _bbAttributes.getSafeFloat("score");
	}

	/**
	 * Sets the Numeric score of this attempt
	 *
	 * @param score the score for this attempt
	 */
	public void setScore(float score)
	{
    _bbAttributes.setFloat("score", score);
	}

	/**
	 * Returns the string representation of the grade, if set.
	 *
	 * @return the attempit grade
	 */
	public String getGrade()
	{
		/* FIXME: Actually return a default grade. we have access to the OD and so on(FULL), OR
		   they are storing this in the operation that fetches it.
		 */
		// This differs from UNDONE only in that they know you have tried.
		if(IAttempt.Status.NOT_ATTEMPTED == getStatus())
		{
			return null;
		}
		if(IAttempt.Status.ABANDONED == getStatus())
		{
			return null;
		}
		// If the attempt is not locked, and has not been completed, and has not been canceled, the
    // user is in the middle of taking it.
		if(IAttempt.Status.IN_PROGRESS == getStatus())
		{
      return null;
    }
		if(IAttempt.Status.SUSPENDED == getStatus())
		{
			return null;
		}
		// If the attempt was canceled, we don't show a grade.  only done for undone if you
    // showed up at all.
		if(IAttempt.Status.CANCELED == getStatus())
		{
			return null;
		}
		if(IAttempt.Status.NEEDS_GRADING == getStatus())
		{
			// A marker for ungraded work is returned in place of any stored grade.
			return "!";
		}
		if(IAttempt.Status.COMPLETED == getStatus())
		{
			// COMPLETED and any other remaining status return the stored grade through the safe
			// getter.
			return _bbAttributes.getSafeString("grade");
		}
		//FIXME: FInish this logic.
		// otherwise, the final status is ATTEMPTED
		return _bbAttributes.getSafeString("grade");
	}

	/**
	 * Sets the grade of this attempt, and overrides the grade derived from the score.
   *
	 * @param grade the output grade of this attempt
	 */
	public void setGrade(String grade)
	{
    _bbAttributes.setString("grade", grade);
	}

	/**
	 * Returns the start date of the attempt being taken for gradebook purposes, null if not set. It may
   * not be set if the attempt without a school-assigned date
	 *
	 * @return the start date
	 */
	public Calendar getAttemptedDate()
	{
    return _bbAttributes.getCalendar("dateAttempted");
	}

	/**
	 * Sets the start date for this attempt within gradebook. It may be null if it does not have
   * a school-assigned date.
	 *
	 * @param attemptedDate the date of the attempt
	 */
	public void setAttemptedDate(Calendar attemptedDate)
	{
    _bbAttributes.setCalendar("dateAttempted", attemptedDate);
	}

  /**
   * The DB timestamp for this record. This value should almost never be set or changed by an end
   * user of Gradebook.
   * 
   * @return creation timestamp
   */
	public Calendar getDateCreated()
  {
    return _bbAttributes.getCalendar("dateCreated");
  }


  /**
   * Sets the created date for this attempt.
   *
   * @param dateCreated
   */
  public void setDateCreated(Calendar dateCreated)
  {
    _bbAttributes.setCalendar("dateCreated", dateCreated);
  }

  /**
   * The DB timestamp for this record. This value should almost never be set or changed by an end
   * user of Gradebook.
   * 
   * @return modification timestamp
   */
	public Calendar getDateModified()
  {
    return _bbAttributes.getCalendar("dateModified");
  }

  /**
   * Sets the modified date for this attempt.
   *
   * @param dateModified
   */
  public void setDateModified(Calendar dateModified)
  {
    _bbAttributes.setCalendar("dateModified", dateModified);
  }

	/**
	 * Returns a status indicator value representing the status of this attempt.
	 *
	 * @return the status of this attempt
	 */
	public IAttempt.Status getStatus()
	{
		return (IAttempt.Status) _bbAttributes.getBbEnum("status");
	}

	/**
	 * Sets the status field of this attempt record.
	 *
	 * @param status the status of this attempt
	 */
	public void setStatus(IAttempt.Status status)
	{
    _bbAttributes.setBbEnum("status", status);
	}

	/**
	 * Returns the text the user wishes to submit as an attachment to this score, if set.
	 *
  * @return the student submission
	 */
	public FormattedText getStudentSubmission()
	{
		return _bbAttributes.getFormattedText(AttemptDef.S_SUMISSION);
	}

	/**
	 * Sets the text the user wishes to submit as an attachment to this score, if set.
	 *
	 * @param str the submission Text instance
	 */
	public void setStudentSubmission(FormattedText str)
	{
    _bbAttributes.setFormattedText(AttemptDef.S_SUMISSION, str);
	}

	/**
	 * Returns the student's comments on this result, if set.
	 *
	 * @return student's comments
	 */
	public String getStudentComments()
	{
		return _bbAttributes.getSafeString(AttemptDef.S_COMMENTS);
	}

	/**
	 * Sets the student's comments on this result, if set.
	 * FIXME: This should be a Text as well
	 * @param str student's comments
	 */
	public void setStudentComments(String str)
	{
    _bbAttributes.setString(AttemptDef.S_COMMENTS, str);
	}

	/**
	 * Get a string representing the instructor's comments, if set
	 *
	 * @return the instructor's comments
	 */
	public String getInstructorComments()
	{
		return _bbAttributes.getSafeString(AttemptDef.I_COMMENTS);
	}

	/**
	 * Set a string representing the instructor's comments, if set
	 *
	 * @param  str instructor's comments
	 */
	public void setInstructorComments(String str)
	{
		_bbAttributes.setString(AttemptDef.I_COMMENTS, str);
	}

	/**
	 * Only the text is kept: the comments column has no format type.
	 */
	public void setInstructorCommentsAsFormattedText(FormattedText text)
	{
		setInstructorComments(null == text ? null : text.getText());
	}

	/**
	 * Returns a string representation of the instructor's notes, if present, for later reference
	 *
	 * @return instructor's notes
	 */
	public String getInstructorNotes()
	{
		return _bbAttributes.getSafeString(AttemptDef.I_NOTES);
	}

	/**
	 * Sets a string representing the instructor's personal notes about this student's submission.
   * This is private information.
   *
	 * @param str instructor's notes
	 */
	public void setInstructorNotes(String str)
	{
		_bbAttributes.setString(AttemptDef.I_NOTES,str);
	}

	/**
	 * Only the text is kept: the notes column has no format type.
	 */
	public void setInstructorNotesAsFormattedText(FormattedText text)
	{
		setInstructorNotes(null == text ? null : text.getText());
	}

  /**
   * Returns the XID of the question in the assessment associated with this attempt.
   * 
   * @return the linkref id of the question
   */
  public String getLinkRefId()
  {
    // This uses the plain getter, unlike the other string fields, so an unset link reference comes
    // back as null; Score relies on that null to decide the attempt location.
    return _bbAttributes.getString(AttemptDef.LINK_REF_ID);
  }

  /**
   * Sets the XID of the question in the assessment that is associated with this attempt.
   * 
   * @param linkRefId the XID of the question in the assessment result object
   */
  public void setLinkRefId(String linkRefId)
  {
    _bbAttributes.setString(AttemptDef.LINK_REF_ID, linkRefId);
  }

  /**
   * Sets the flag that indicates whether the comment is public or not.
   * 
   * @param isPublic true if the comment is public
   */
  public void setCommentIsPublic(boolean isPublic)
  {
    _bbAttributes.setBoolean("commentIsPublic", isPublic);
  }

  /**
   * Returns the public status of the comment
   * 
   * @return the public status of the comment
   */
  public boolean getCommentIsPublic()
  {
    return _bbAttributes.getBoolean("commentIsPublic");
  }
}
