/*
 * Data access for DataIntegration records: the SimpleDAO base supplies the generic operations, and
 * the two finders add lookups by type handle and by guid, each building a select over the
 * DataIntegration mapping with table alias di.
 */
package blackboard.platform.dataintegration.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.dataintegration.DataIntegration;

import java.util.List;

public class DataIntegrationDAO extends SimpleDAO<DataIntegration>
{

    public DataIntegrationDAO()
    {
        super(DataIntegration.class);
    }

    public List<DataIntegration> loadAllDataIntegrationsByType(String typeHandle)
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "di");
        query.addWhere("typeHandle", typeHandle);
        return getDAOSupport().loadList(query);
    }

    public DataIntegration loadByGuid(String guid) throws KeyNotFoundException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "di");
        query.addWhere("guid", guid);
        // Unlike the list finder, load yields a single record, and the declared
        // KeyNotFoundException covers a guid with no matching row.
        return getDAOSupport().load(query);
    }
}
