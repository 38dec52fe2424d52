package blackboard.ls.ews;

import blackboard.persist.Id;

import java.util.Calendar;

/** 
 * A class storing data for GradebookItemDueDate and GradebookItemGrade rule types.
 * 
 * @see NotificationRuleData
 */ 
public class GradebookItemRuleData
	implements NotificationRuleData
{
	/**
	 * Holds the values a GradebookItemDueDate or GradebookItemGrade rule is checked against, one
	 * member's attempt on one item.
	 */
	private Id _courseMembershipId;
	private Id _gradebookItemId;
	/**
	 * Zero means the outcome's default aggregation model chose the attempt; any other value is a
	 * direct attempt index.
	 */
	private int _whichAttempt;
	/**
	 * Null when the chosen attempt has no score.
	 */
	private Float _gradebookItemGrade;
	/**
	 * Taken from the chosen attempt's attempted date.
	 */
	private Calendar _gradebookitemAttemptDate;
	
	/**
	 * @return _courseMembershipId
	 */
	public Id getCourseMembershipId() 
	{
		return _courseMembershipId;
	}
	/**
	 * @param aCourseMembershipId <code>aCourseMembershipId</code>
	 */
	public void setCourseMembershipId(Id aCourseMembershipId) 
	{
		this._courseMembershipId = aCourseMembershipId;
	}
	
	/**
	 * @return _gradebookItemId
	 */
	public Id getGradebookItemId() 
	{
		return _gradebookItemId;
	}
	/**
	 * @param aGradebookItemId <code>aGradebookItemId</code>
	 */
	public void setGradebookItemId(Id aGradebookItemId) 
	{
		this._gradebookItemId = aGradebookItemId;
	}
	
	/**
	 * @return _gradebookitemAttemptDate
	 */
	public Calendar getGradebookitemAttemptDate() 
	{
		return _gradebookitemAttemptDate;
	}
	/**
	 * @param aGradebookitemAttemptDate <code>aGradebookitemAttemptDate</code>
	 */
	public void setGradebookitemAttemptDate(Calendar aGradebookitemAttemptDate) 
	{
		this._gradebookitemAttemptDate = aGradebookitemAttemptDate;
	}
	
	/**
	 * @return _gradebookItemGrade
	 */
	public Float getGradebookItemGrade() 
	{
		return _gradebookItemGrade;
	}
	/**
	 * @param aGradebookItemGrade <code>aGradebookItemGrade</code>
	 */
	public void setGradebookItemGrade(Float aGradebookItemGrade) 
	{
		this._gradebookItemGrade = aGradebookItemGrade;
	}
	
	/**
	 * @return _whichAttempt
	 */
	public int getWhichAttempt() 
	{
		return _whichAttempt;
	}
	/**
	 * @param aWhichAttempt <code>aWhichAttempt</code>
	 */
	public void setWhichAttempt(int aWhichAttempt) 
	{
		this._whichAttempt = aWhichAttempt;
	}
}
