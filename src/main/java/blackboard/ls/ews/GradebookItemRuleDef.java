/*
 * Abstract rule definition for gradebook items. When built from a NotificationRule, it loads every
 * outcome whose outcome definition id equals the rule's item id and keeps that list for later
 * per-member lookups. Subclasses supply the threshold conversion.
 */
package blackboard.ls.ews;

import blackboard.data.gradebook.impl.Outcome;
import blackboard.persist.gradebook.impl.OutcomeDbLoader;

import java.util.List;

public abstract class GradebookItemRuleDef
	extends RuleDef
{
	private List<Outcome> _outcomes;
	
	//constructors
	public GradebookItemRuleDef()
	{
		super();
	}
	
	public GradebookItemRuleDef(NotificationRule aNotificationRule)
	{
		super(aNotificationRule);
		// The load runs after super, so getRuleItemId depends on the parent constructor's setup;
		// the no-argument constructor leaves the outcomes null.
		setOutcomes(loadOutcomes());
	}
	
	@Override
	protected abstract Comparable<?> convertThreshold();

	//loaders
	private List<Outcome> loadOutcomes()
	{
		try
		{
			return OutcomeDbLoader
			  .Default.getInstance().loadByOutcomeDefinitionId(getRuleItemId());
		} 
		catch (Exception e)
		{
			// Any loader failure becomes a NotificationSystemException and the original exception
			// is dropped, so building from a rule fails outright.
			throw new NotificationSystemException("Failed to load Outcomes");
		}
	}
	
	//getters
	public List<Outcome> getOutcomes()
	{
		return _outcomes;
	}
	
	//setters
	protected void setOutcomes(List<Outcome> aOutcomes)
	{
		_outcomes = aOutcomes;
	}
}
