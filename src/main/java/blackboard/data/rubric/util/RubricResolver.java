package blackboard.data.rubric.util;

import blackboard.base.NestedRuntimeException;
import blackboard.data.rubric.Rubric;
import blackboard.util.resolver.ResolverComponent;

/**
 *
 * Allows rubric data to be resolved.
 * <p>Paths:
 * <p>rubric.id: returns the Rubric ID (i.e. _70_1)
 * <p>rubric.name: returns the name of the Rubric (not necessarily unique.)
 * <br>
 */
public class RubricResolver implements ResolverComponent 
{

  private Rubric _rubric = null;

  public RubricResolver(Rubric rubric) {
    _rubric = rubric;
  }

	/**
	 * Return the key(s) that are handled by this component.
	 */
	public String[] getKeys()
	{
		String[] keys = { "rubric" };
		return keys;
	}

	/**
	 * Return the content for a given key path
	 */

	public String resolve(String method, String[] attributes)
	{
		try {
			// Keys match case-insensitively, so "ID" and "Name" resolve too; any other key yields
			// null rather than an error.
			if("id".equalsIgnoreCase(method)) {
				return _rubric.getId().toExternalString();
			} else if("name".equalsIgnoreCase(method)) {
				return _rubric.getTitle();
			} else {
                return null;
            }
		} catch (Exception e) {
			// Any failure, including a NullPointerException from a null rubric or id, is rethrown
			// unchecked because resolve declares no checked exceptions.
			throw new NestedRuntimeException(e);
		}
	}
}
