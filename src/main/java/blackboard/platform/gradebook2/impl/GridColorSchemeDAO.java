package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.RowVersion;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.gradebook2.GridColorScheme;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;

/**
 * The constructor is private, and get() returns a new instance on each call.
 */
public class GridColorSchemeDAO extends SimpleDAO<GridColorScheme> {
	
	private GridColorSchemeDAO(){
		super(GridColorScheme.class, "GridColorScheme");
	}
	
	/**
	 * @return - an instance of GridColorSchemeDAO
	 */
	public static GridColorSchemeDAO get(){
		return new GridColorSchemeDAO();
	}
	
	public DbObjectMap getMap()
    {
        return getDAOSupport().getMap();
    }

	/**
	 * @param courseId
	 * @param bookVersionNumber only schemes with a newer version are loaded, if greater than 0
	 * @param onlyIfEnabled
	 * @return the color scheme of the course, or null if none is found
	 */
	public GridColorScheme loadGridColorSchemeByCourseId(Id courseId, long bookVersionNumber, boolean onlyIfEnabled )
    {			    
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        Criteria crit = query.getCriteria();
   
        CriterionBuilder critBuilder = crit.createBuilder();
        crit.add(critBuilder.equal("courseId", courseId));
        // A value of 0 or below disables the version filter. The comparison is strictly greater,
        // so passing the current version returns null when the scheme has not changed.
        if (bookVersionNumber > 0)
        {
        	crit.add(critBuilder.greaterThan("bookVersionNumber", new RowVersion(bookVersionNumber)));
        }
        if (onlyIfEnabled)
        {
        	crit.add(critBuilder.equal("enabled", true));
        }
        
        // No matching row gives null rather than KeyNotFoundException.
        try{
            return (GridColorScheme)getDAOSupport().load(query);            
        }catch (KeyNotFoundException e) {
            return null;
        }
            
    
   }
	

}
