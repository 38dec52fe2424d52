/*
 * JNDI object factory that lets the platform's database object factory resolve the reference. It
 * then wraps the DataSource that comes back in a BirtDataSource, so connections taken through its
 * getConnection() come back wrapped.
 */
package blackboard.platform.reporting.service.birt.jdbc;

import blackboard.db.impl.BbDatabaseObjectFactory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;
import javax.sql.DataSource;

public class BirtConnectionObjectFactory implements ObjectFactory {

    private ObjectFactory _delegate = new BbDatabaseObjectFactory();

    public Object getObjectInstance(Object obj,
                                    Name name,
                                    Context nameCtx,
                                    Hashtable<?,?> environment)
            throws Exception {
        // All four arguments pass through unchanged; if the delegate returns something other than
        // a DataSource, the cast throws ClassCastException.
        return new BirtDataSource((DataSource)_delegate.getObjectInstance(obj, name, nameCtx, environment));
    }
}
