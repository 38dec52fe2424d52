/*
 * Declares the database loader for PersonalInformationAccess records and how callers get it.
 * Default.getInstance asks the persistence service's database persistence manager for the loader
 * registered under TYPE and casts the result to this interface. Each lookup, by column name or
 * over all rows, also has an overload that takes a JDBC Connection, so callers can run it on a
 * connection they already hold.
 */
package blackboard.persist.system;

import blackboard.data.system.PersonalInformationAccess;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface PersonalInformationAccessDbLoader extends Loader {
    /**
     * getInstance looks the loader up by this exact string.
     */
    public static final String TYPE = "PersonalInformationAccessDbLoader";

    public static final class Default {
        public static PersonalInformationAccessDbLoader getInstance()
        throws PersistenceException {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
                                                               .getDbPersistenceManager();
            // The cast throws ClassCastException if the object registered under TYPE does not
            // implement this interface.
            return (PersonalInformationAccessDbLoader) pm.getLoader(TYPE);
        }
    }

    public PersonalInformationAccess loadByColumnName(String colName)
    throws KeyNotFoundException, PersistenceException;

    public PersonalInformationAccess loadByColumnName(String colName, Connection con)
    throws KeyNotFoundException, PersistenceException;

    public List<PersonalInformationAccess> loadAll() throws KeyNotFoundException, PersistenceException;

    public List<PersonalInformationAccess> loadAll(Connection con) throws KeyNotFoundException,
                                                                  PersistenceException;
}
