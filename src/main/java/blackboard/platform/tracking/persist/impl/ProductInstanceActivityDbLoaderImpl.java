/*
 * Reads ProductInstanceActivity records by running a plain select built from
 * ProductInstanceActivityDbMap. Both entry points end in the inherited loadList, with the
 * no-argument form delegating to the Connection form.
 */
package blackboard.platform.tracking.persist.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.tracking.data.ProductInstanceActivity;
import blackboard.platform.tracking.persist.ProductInstanceActivityDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * 
 * Loads Product Instance Activity data from the database. This is a simple read-only store.
 */
public class ProductInstanceActivityDbLoaderImpl extends NewBaseDbLoader<ProductInstanceActivity>
	implements ProductInstanceActivityDbLoader	
{
	

	public List<ProductInstanceActivity> loadAll() throws KeyNotFoundException, PersistenceException
	{
		// Forwards a null Connection, leaving the choice of connection to the one-argument form
		// and its base class.
		return loadAll(null);
	}
  
	public List<ProductInstanceActivity> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
    {
		// The query takes its table and columns from the static MAP, which carries no filter, so
		// every row the map covers is selected.
		SimpleSelectQuery query = new SimpleSelectQuery(ProductInstanceActivityDbMap.MAP);
		
		// The inherited loader turns each selected row into a ProductInstanceActivity through the
		// same map.
		return super.loadList(query, con);
    }

}
