package blackboard.ls.ews;

import blackboard.persist.Id;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Refreshes each selected rule separately, so one rule failing does not stop the others.
 */
public class SelectedRuleUserStatus extends NotificationRuleUserStatus{

	/**
	 * Default constructor
	 */
	public SelectedRuleUserStatus(){}
	
	/**
	 * Constructor with a selected list of rules defs
	 * @param aRuleDefList
	 */
	public SelectedRuleUserStatus(List<RuleDef> aRuleDefList)
	{
		setSelectedRuleDefs(aRuleDefList);
	}
	
	/* (non-Javadoc)
	 * @see blackboard.ls.ews.NotificationRuleUserStatus#refresh()
	 */
	@Override
	public Map<String, Exception> refresh() 
	{	
		// Maps each rule name to its failure, or to null on success. Rules with the same name
		// overwrite each other's entry.
		Map<String, Exception> exceptionMap = new HashMap<String, Exception>();
		
		List<RuleDef> aSelectedRuleDefList = getSelectedRuleDefs();
		
		// A null list throws NullPointerException here; an empty list reaches the throw below.
		if (!aSelectedRuleDefList.isEmpty())
		{
			for (RuleDef aRuleDef : aSelectedRuleDefList)
			{
				try
				{
					new SingleRuleUserStatus(aRuleDef).refresh();
					exceptionMap.put(aRuleDef.getNotificationRule().getName(), null);
				}
				catch (Exception e)
				{
					// Any Exception from a rule is recorded instead of being thrown, and the loop
					// goes on to the next rule.
					exceptionMap.put(aRuleDef.getNotificationRule().getName(), e);
			    }
			}
			return exceptionMap;
		} 
		
		// This string is passed to a constructor that treats it as a bundle key, so the message
		// comes from looking up this text in the "ews" bundle.
		throw new NotificationSystemException("No rules selected ");
		
	}

	/**
	 * Get course id
	 * @return
	 */
	protected Id getCourseId()
	{
		// Uses the first rule's course, which assumes the list is not empty and that all the rules
		// share one course.
		return getSelectedRuleDefs().get(0).getCourseId();
	}
	
	/**
	 * Get selected rule definitions
	 * @return
	 */
	public List<RuleDef> getSelectedRuleDefs()
	{
		return _selectedRuleDefs;
	}
	
	/**
	 * Set selected rule definitions
	 * @param aSelectedRuleDefs
	 */
	public void setSelectedRuleDefs(List<RuleDef> aSelectedRuleDefs)
	{
		_selectedRuleDefs = aSelectedRuleDefs;
	}
	
	/**
	 * A list of selected rule definitions
	 */
	private List<RuleDef> _selectedRuleDefs;
}
