/*
 * Implements the loader by building a SimpleSelectQuery over PersonalInformationAccessDbMap.MAP
 * and passing it to the inherited NewBaseDbLoader methods: loadList for every row, loadObject for
 * one row. The overloads without a connection pass a null Connection through to the base class.
 */
package blackboard.persist.system.impl;

import blackboard.data.system.PersonalInformationAccess;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.system.PersonalInformationAccessDbLoader;

import java.sql.Connection;
import java.util.List;

public class PersonalInformationAccessDbLoaderImpl extends NewBaseDbLoader<PersonalInformationAccess> implements PersonalInformationAccessDbLoader {
    public List<PersonalInformationAccess> loadAll() throws KeyNotFoundException, PersistenceException {
        return loadAll(null);
    }

    public List<PersonalInformationAccess> loadAll(Connection con) throws KeyNotFoundException,
            PersistenceException {
        // No where clause is added, so the query covers every row of the mapped table.
        SimpleSelectQuery q = new SimpleSelectQuery(PersonalInformationAccessDbMap.MAP);
        return super.loadList(q, con);
    }

    public PersonalInformationAccess loadByColumnName(String colName) throws KeyNotFoundException,
            PersistenceException {
        return loadByColumnName(colName, null);
    }

    public PersonalInformationAccess loadByColumnName(String colName, Connection con) 
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery q = new SimpleSelectQuery(PersonalInformationAccessDbMap.MAP);
        // "Column Name" must match, spaces included, the property name that
        // PersonalInformationAccessDbMap registers for the column_name column.
        q.addWhere("Column Name", colName);
        // loadObject returns a single mapped object rather than a list, for the row whose column
        // name matches.
        return super.loadObject(q, con);
    }
}
