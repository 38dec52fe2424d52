package blackboard.text;

/**
 * This interface represents the object that is capable of rendering itself. 
 */


public interface Renderer
{
	/**
	 * Returns the start opening tag that defines the object. 
	 * 
	 * @return
	 * @throws Exception
	 */
	public StringBuffer getStartHtml() throws Exception;
	
	/**
	 * Returns the end closing tag that defines the object. 
	 * @return
	 * @throws Exception
	 */
	public StringBuffer getEndHtml() throws Exception;
}
