package blackboard.persist.impl.mapping;

import blackboard.persist.impl.DbUnmarshaller;
import blackboard.util.StringUtil;

/**
 * This is a version of {@link DbObjectMap} that wraps another given map and is used to make sure we always return 
 * table names as the table alias that would be accepted by the database rather than the
 * actual table name or name of an inner mapping. 
 *
 */
public class AliasedDbObjectMap extends DbObjectMapWrapper
{
	/**
	 * Used for every table alias of this map and of its inner mappings.
	 */
	private String _alias;
	/**
	 * Constructs an AliasedDbObjectMap for the given {@link DbObjectMap} as the delegate, and given String as the alias.
	 * 
	 * @param delegate The {@link DbObjectMap} given to construct this one
	 * @param alias The String, alias, who's value is returned for every possible table alias for this mapping, and its inner mappings.
	 */
	public AliasedDbObjectMap(DbObjectMap delegate, String alias)
	{
		super(delegate);
		_alias = alias;
	}
	
	/**
	 * Returns the table name that will resolve to the alias field given at construction
	 * @return the alias given at construction
	 */
	@Override
	public String getAliasTableName()
	{
		return _alias;
	}
	

    /**
     * Builds and returns a parent only {@link DbUnmarshaller}
     * @return a parent only {@link DbUnmarshaller}
     */
    @Override
    public DbUnmarshaller getUnmarshaller()
    {
    	// Unmarshals with the alias as prefix, not the wrapped map's table name.
    	return getUnmarshaller(getAliasTableName());
    }

    /**
     * Builds and returns a {@link DbUnmarshaller} for this object.
     * @param strPrefix the object prefix, used to disambiguate field names
     * @return a {@link DbUnmarshaller} for this object
     */
    @Override
    public DbUnmarshaller getUnmarshaller(String strPrefix)
    {    	    	
    	// A null or empty prefix falls back to the alias so field names stay disambiguated.
    	if( StringUtil.isEmpty(strPrefix) )
    		strPrefix = getAliasTableName();
    	
    	return super.getUnmarshaller(strPrefix);
    }
    

}
