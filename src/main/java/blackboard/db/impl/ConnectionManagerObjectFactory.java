package blackboard.db.impl;

import blackboard.db.BbDatabase;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * Naming service object factory for
 * <code>ConnectionManagerDataSource</code>.
 */
public class ConnectionManagerObjectFactory implements ObjectFactory
{

  /**
   * Create a new <code>ConnectionManagerDataSource</code> using the BbDatabase
   * name passed in.
   */
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> env) throws Exception
  {
    // Unlike BbDatabaseObjectFactory, the database is resolved now, so an unknown name fails at
    // lookup time, and only the main instance is used, never the statistics one.
    String key = name.toString();
    BbDatabase bbDb = BbDatabase.getInstance(key);
    if (bbDb == null)
    {
      throw new Exception("BbDatabase " + key + " not found.");
    }

    return new ConnectionManagerDataSource(bbDb.getConnectionManager());
  }

}
