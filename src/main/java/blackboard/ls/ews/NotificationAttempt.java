package blackboard.ls.ews;

import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.IAttempt;
import blackboard.data.gradebook.impl.Outcome;

/**
 * This component (POJO) abstracts information from
 * an attempt, therefore, hiding its internals
 * and handling multiple internal flows through outcomes
 *
 */
public class NotificationAttempt 
	implements GradebookComponent
{
	//for selecting a certain attempt / default is last
	private Outcome _outcome;
	/**
	 * Zero selects the attempt given by the outcome's aggregation model; other values pick an
	 * attempt by index.
	 */
	private int _whichAttempt;

	//constructors 
	public NotificationAttempt()
	{
		super();
	}
	
	public NotificationAttempt(Outcome aOutcome)
	{
		setOutcome(aOutcome);
	}
	
	//for aggregation model
	public NotificationAttempt(Outcome aOutcome, int whichOne)
	{
		setOutcome(aOutcome);
		setWhichAttempt(whichOne);
	}
	
	//set appropriate data for rule type
	public GradebookItemRuleData getGradebookItemRuleData()
	{
		GradebookItemRuleData aGradebookItemRuleData = new GradebookItemRuleData();
		// the Outcome (attempt) identifies the evaluated entity
		// it doesn't identify itself, it could be on demand
		aGradebookItemRuleData.setCourseMembershipId(getOutcome().getCourseMembershipId());
		aGradebookItemRuleData.setGradebookItemId(getOutcome().getOutcomeDefinitionId());

		aGradebookItemRuleData.setWhichAttempt(getWhichAttempt());
		
		// The outcome must be set before this call or the lookups above throw.
		Attempt anAttempt = getAttempt(getOutcome(), getWhichAttempt());

		aGradebookItemRuleData.setGradebookitemAttemptDate(anAttempt.getAttemptedDate());
		aGradebookItemRuleData.setGradebookItemGrade(anAttempt.getScore());

		return aGradebookItemRuleData;
	}

	
	//private static helper methods
	private static Attempt getAttempt(Outcome anOutcome, int whichOne)
	{
		Attempt anAttempt = null;
		//zero == always active aggregation
		if(whichOne != 0) //for aggregation method
		{
			anAttempt = anOutcome.getAttempt(whichOne);
		}
		else //use default aggregation model
		{
			anAttempt = getAttempt(anOutcome);
		}
		return anAttempt;
	}
	
	
	//determine whether we have completed attempt or not
	private static Attempt getAttempt(Outcome anOutcome)
	{
		Attempt anAttempt = anOutcome.getAttemptBasedOnAggregationModel();
		//this is model-dependent always latest attempt
		if(anAttempt == null)
		{
			int attemptCount = anOutcome.getAttemptCount();
			if(attemptCount == 0)
			{
				throw new NotificationSystemException("No attempt is available");
			}
			// Otherwise take the latest attempt by index.
			anAttempt = anOutcome.getAttempt(attemptCount - 1);
			if(anAttempt.getStatus() != IAttempt.Status.COMPLETED) 
			{
				//only look at completed attempts
				throw new NotificationSystemException("No completed attempt is available");
			}
		}
		return anAttempt;
	}
	
	//getters
	public int getWhichAttempt()
	{
		return _whichAttempt;
	}
	
	public Outcome getOutcome()
	{
		return _outcome;
	}
	
	//setters
	public void setWhichAttempt(int aWhichAttempt)
	{
		this._whichAttempt = aWhichAttempt;
	}

	public void setOutcome(Outcome aOutcome)
	{
		_outcome = aOutcome;
	}
}
