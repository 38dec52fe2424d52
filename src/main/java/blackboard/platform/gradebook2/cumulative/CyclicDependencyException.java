/*
 * Checked exception that ItemGrading throws when an item reappears in its own formula chain;
 * toString appends the item id to the class name.
 */
package blackboard.platform.gradebook2.cumulative;

import blackboard.persist.Id;

public class CyclicDependencyException extends Exception
{

	private static final long serialVersionUID = -8908000453353730646L;
	private Id itemId;
	
	public CyclicDependencyException(Id itemId)
	{
		this.itemId = itemId;
	}

	public String toString()
	{
		String s = getClass().getName();
		String message = "itemId is " + itemId;
		return ( message != null ) ? (s + ": " + message) : s;
	}
}
