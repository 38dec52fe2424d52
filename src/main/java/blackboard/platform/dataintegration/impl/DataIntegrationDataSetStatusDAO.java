/*
 * Loads data set status records through the generic mapped DAO, either all records for one
 * integration or a single record by data set uid.
 */
package blackboard.platform.dataintegration.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.dataintegration.DataIntegrationDataSetStatus;

import java.util.List;

public class DataIntegrationDataSetStatusDAO extends
		SimpleDAO<DataIntegrationDataSetStatus> {

	public DataIntegrationDataSetStatusDAO() {
		super(DataIntegrationDataSetStatus.class);
	}
	
	public List<DataIntegrationDataSetStatus> loadAllDataSetStatusByIntegration(Id dataIntegrationId) {
		SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "didss");
		// A null integration id selects the records whose integration id is null by using a null
		// test, because an equality filter against null would match no rows in SQL.
		if(null == dataIntegrationId)
			query.addNullWhere("dataIntegrationId");
		else
			query.addWhere("dataIntegrationId", dataIntegrationId);
		return getDAOSupport().loadList(query);
	}
	
	public DataIntegrationDataSetStatus loadDataSetStatusByUid(String dataSetUid) throws KeyNotFoundException {
		SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "di");
		query.addWhere("dataSetUid", dataSetUid);
		// Declared to throw KeyNotFoundException when no record matches; the status manager
		// catches it to create a new record.
		return getDAOSupport().load(query);
	}
}
