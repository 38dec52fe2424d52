/*
 * Holds one SimpleSelectQuery over the deployment loader map and lets callers add name or
 * description conditions before passing it to DeploymentDbLoaderImpl.loadBySearch, which adds its
 * own conditions to the same query. Instances come only from getNewInstance, because the
 * constructor is private.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;

/**
 * Construct search parameters for loading deployments from the database
 */
public class DeploymentDefSearch
{
	private SimpleSelectQuery _query;

	private DeploymentDefSearch()
	{
		_query = createQuery();
	}

	public static DeploymentDefSearch getNewInstance()
	{
		return new DeploymentDefSearch();
	}

	/**
	 * Returns the live query, not a copy, so changes made through it affect this search.
	 */
	public SimpleSelectQuery getQuery()
	{
		return _query;
	}

	/**
	 * creates a template query
	 * @return
	 */
	private SimpleSelectQuery createQuery()
	{
		SimpleSelectQuery query = new SimpleSelectQuery(DeploymentMappingFactory.getLoaderMap());
		return query;
	}

	/**
	 * adds search parameters
	 * @param key
	 * @param value
	 * @param op
	 */
	public void addSearchParameter(SearchKey key, Object value, SearchOperator op)
	{
		SearchKey searchKey = key;
		Object searchValue = value;
		SearchOperator searchOperator = op;
		Criteria c = _query.getCriteria();

		// The operator builds the condition from the enum's attribute key; for example,
		// SearchKey.Name gives the property "name". Each call adds one more condition to the same
		// Criteria.
		c.add(searchOperator.buildCriteria(c, searchKey.getAttributeKey(), searchValue));
	}

	public static enum SearchKey {
		Name("name"), Description("description");

		private String _attributeKey;

		private SearchKey(String attributeKey) {
			_attributeKey = attributeKey;
		}

		public String getName() {
			return name();
		}
		
		public String getAttributeKey() {
			return _attributeKey;
		}
	};
}
