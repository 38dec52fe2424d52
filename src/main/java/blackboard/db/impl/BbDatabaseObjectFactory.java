package blackboard.db.impl;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * Naming service object factory for <code>BbDatabaseDataSource</code>.
 */
public class BbDatabaseObjectFactory implements ObjectFactory
{

  /**
   * Create a new <code>BbDatabaseDataSource</code> using the name passed in.
   */
  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> env) throws Exception
  {
    // The JNDI name becomes the database key; the lookup is deferred until a connection is
    // requested, so unknown names do not fail here.
    return new BbDatabaseDataSource(name.toString());
  }

}
