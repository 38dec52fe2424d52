/*
 * Declares the loader contract for reading ProductInstanceActivity records from the database. TYPE
 * is the lookup key string, and the two loadAll forms differ only in whether the caller supplies a
 * Connection.
 */
package blackboard.platform.tracking.persist;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.tracking.data.ProductInstanceActivity;

import java.sql.Connection;
import java.util.List;

/**
 *  Loads {@link ProductInstanceActivity} object from the database.
 */
public interface ProductInstanceActivityDbLoader extends Loader {
	
	/**
	 * @see blackboard.persist.Loader#TYPE
	 */
	public static final String TYPE = "ProductInstanceActivityDbLoader";

    /**
     * Returns every stored activity record. In the implementation shown here, this form forwards a
     * null Connection to the other form.
     */
    public List<ProductInstanceActivity> loadAll() throws KeyNotFoundException, PersistenceException;

    /**
     * Same result, but the read runs on a Connection the caller already holds.
     */
    public List<ProductInstanceActivity> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;

}
