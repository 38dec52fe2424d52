package blackboard.platform.reporting.service.impl;

import blackboard.data.Identifiable;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.reporting.BundledReportDefinition;
import blackboard.platform.reporting.ParameterValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Data Access Object for BundledReportDefinition objects
 */
public class BundledReportDefinitionDAO extends SimpleDAO<BundledReportDefinition>
{
	/**
	 * Alias for the definition table in join queries; the parameter table uses the alias below.
	 */
	private static final String BUNDLED_REP_DEF_ALIAS = "bd";
	private static final String BUNDLED_REP_DEF_PARAM_ALIAS = "bdp";
	   
	/**
	 * Default constructor
	 */
	public BundledReportDefinitionDAO()
	{
		super(BundledReportDefinition.class, "BundledReportDefinition");
	}
	
	/**
	 * Get the instance of the BundledReportDefinitionDAO
	 * @return an instance of the BundledReportDefinitionDAO
	 */
	public static final BundledReportDefinitionDAO getInstance()
	{
		// Each call builds a new DAO. This class adds no fields, so callers share nothing through
		// it.
		return new BundledReportDefinitionDAO();	
	}
	
	/**
	 * @see blackboard.persist.PersistentStore#loadById(blackboard.persist.Id)
	 */
	public BundledReportDefinition loadById(Id id, boolean loadParameters) 
	throws PersistenceException, blackboard.persist.KeyNotFoundException
	{
		// Without parameters this falls back to the plain SimpleDAO load, and that method's
		// not-found handling applies.
		if (!loadParameters)
		{
			return loadById(id); 
		}
		
		SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(),
				BUNDLED_REP_DEF_ALIAS);
		
		query.getCriteria().add(query.getCriteria().equal("id", id));
		// Left outer join, so a definition with no parameters still yields one row. A definition
		// with three parameters yields three rows, which unmarshallLoadWithParams merges.
		query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, 
					BundledReportDefinitionParameterValueMappingFactory.getMap(),
					BUNDLED_REP_DEF_PARAM_ALIAS, 
					BundledReportDefinitionParameterValueDef.BUNDLED_REPORT_DEF_ID, 
					"id", true);
		
		getDAOSupport().execute(query);
		List<BundledReportDefinition> list = unmarshallLoadWithParams(query.getResults());
		// No row for the id gives an empty list. This is reported as KeyNotFoundException with the
		// platform bundle's "not found" message.
		if (list.size() == 0)
		{
			BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("platform");
			throw new blackboard.persist.KeyNotFoundException(bundle.getString("db.persist.err.not.found"));	
		}
		
		// Every row carries the same id, so merging leaves exactly one definition.
		return list.get(0);
	}
	
	/**
	 * Load all bundled reports for a specific report bundle
	 * @param bundleId the bundleId
	 * @return a list of BundledReportDefinition objects
	 */
	public List<BundledReportDefinition> loadByBundleId(Id bundleId)
	{
		return loadByBundleId(bundleId, false);
	}
	
	/**
	 * Load all bundled reports for a specific report bundle
	 * @param bundleId the bundleId
	 * @param loadParameters whether to load parameters
	 * @return a list of BundledReportDefinition objects
	 */
	public List<BundledReportDefinition> loadByBundleId(Id bundleId, boolean loadParameters)
	{
		SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), BUNDLED_REP_DEF_ALIAS);
		query.getCriteria().add(
				query.getCriteria().equal(BundledReportDefinitionDef.REPORT_BUNDLE_ID,
														bundleId));

		if (!loadParameters)
		{
			// Without the join each row holds only the definition, so rows are loaded as single
			// objects.
			query.setSingleObject(true);
			return getDAOSupport().loadList(query);
		}
		
		query.addJoin(SimpleJoinQuery.JoinType.LeftOuter, 
					BundledReportDefinitionParameterValueMappingFactory.getMap(),
					BUNDLED_REP_DEF_PARAM_ALIAS, 
					BundledReportDefinitionParameterValueDef.BUNDLED_REPORT_DEF_ID, 
					"id", true);
		
		getDAOSupport().execute(query);
		
		// Definitions come back in the order they first appear in the result rows.
		return unmarshallLoadWithParams(query.getResults());
	}
	
	/**
	 * Delete all BundledReportDefinition objects that belong to a specific report bundle
	 * @param reportBundleId the report bundle's data key 
	 */
	public void deleteAllByBundleId(Id reportBundleId)
	{
		DeleteQuery query = new DeleteQuery(getDAOSupport().getMap());
		query.getCriteria().add(query.getCriteria().equal(BundledReportDefinitionDef.REPORT_BUNDLE_ID, reportBundleId));
		getDAOSupport().execute(query);
	}
	
	/**
	 * Delete all BundledReportDefinitionParameterValue objects that belong to a specific BundledReportDefinition
	 * @param bundledRepDefId the BundledReportDefinition's data key
	 */
	public void deleteAllParameters(Id bundledRepDefId)
	{
		DeleteQuery query = new DeleteQuery(BundledReportDefinitionParameterValueMappingFactory.getMap());
		query.getCriteria().add(
						query.getCriteria().equal(
							BundledReportDefinitionParameterValueDef.BUNDLED_REPORT_DEF_ID,
							bundledRepDefId) );
		getDAOSupport().execute(query);
	}
	
	/**
	 * Add a parameter to a BundledReportDefinition
	 * @param bundledRepDefId the BundledReportDefinition's data key
	 * @param parameter a parameter object to add to this BundledReportDefinition
	 */
	public void addParameter(Id bundledRepDefId, ParameterValue parameter)
	{
		BundledReportDefinitionParameterValue value = new BundledReportDefinitionParameterValue(
																	bundledRepDefId, 
																	parameter.getName(), 
																	parameter.getValue());
		InsertQuery query = new InsertQuery(BundledReportDefinitionParameterValueMappingFactory.getMap(),
											 value);
		
		getDAOSupport().execute(query);
	}
	
	/**
	 * Just like the SimpleDao unmarshall method, but also retrieves the parameter of the BundledReportDefinition
	 * @param results the rows returned by the join query
	 * @return List<BundledReportDefinition> the list of BundledReportDefinitions that were retrieved in the results
	 */
	private List<BundledReportDefinition> unmarshallLoadWithParams(List<List<Identifiable>> results)
	{
		List<BundledReportDefinition> bRepDefs = new ArrayList<BundledReportDefinition>();
		Map<Id, BundledReportDefinition> brdMap = new HashMap<Id, BundledReportDefinition>();
		
        // Each row pairs a definition with at most one parameter. Rows (D1,P1),(D1,P2),(D2,-)
        // become [D1 with P1 and P2, D2 with none]. The list keeps first-seen order, and the map
        // makes repeats of an id reuse the first instance.
        for(List<Identifiable> row : results)
        {
        	// Reset per row, so a parameter only ever attaches to the definition in its own row.
        	BundledReportDefinition currentBRepDef = null;
    		for(Identifiable obj : row)
            {
            	// A null entry fails both instanceof tests and is skipped, so a definition without
            	// parameters adds nothing here.
            	if(obj instanceof BundledReportDefinition)
            	{
            		currentBRepDef = (BundledReportDefinition)obj;
            		Id key = currentBRepDef.getId();
            		
            		if (brdMap.containsKey(key))
            		{
            			// Later rows carry separate copies of the same definition. Switching to
            			// the stored one keeps all parameters on the object already in the list.
            			currentBRepDef = brdMap.get(key);
            		}
            		else
            		{
            			bRepDefs.add(currentBRepDef);
            			brdMap.put(key, currentBRepDef);
            		}
            	}
            	else if(obj instanceof BundledReportDefinitionParameterValue)
            	{
            		//add the parameter to the current bundled report definition
            		currentBRepDef.addParameter((BundledReportDefinitionParameterValue)obj);
            	}
            }
        }
		return bRepDefs;
	}

}
