/*
 * Declares loading, saving, searching, counting and purging of data integration log entries, along
 * with per-integration level counts and a last-indexed marker. DataIntegrationLogManagerFactory
 * supplies the instance, wrapped by TransactionInterfaceFactory.
 */
package blackboard.platform.dataintegration;

import blackboard.db.Transaction;
import blackboard.persist.Id;

import java.util.Calendar;
import java.util.List;

public interface DataIntegrationLogManager {

	List<DataIntegrationLogEntry> loadByDataIntegrationId(Id dataIntegrationId);

	void saveDataIntegrationLog(DataIntegrationLogEntry entry);

	void deleteByDataIntegrationId(Id dataIntegrationId);

	/**
	 * search and searchCount take the same filters in a different order: dataSetUid and
	 * sortByMessage are swapped, and only search takes lastEntryId.
	 */
	List<DataIntegrationLogEntry> search(String logLevel, Id sourceAdapterId,
			LogLevel enumLevel, Calendar startDate, Calendar endDate,
			boolean sortByMessage, String dataSetUid, Id lastEntryId);

	int searchCount(String logLevel, Id sourceAdapterId, LogLevel enumLevel,
			Calendar startDate, Calendar endDate, String dataSetUid,
			boolean sortByMessage);

	DataIntegrationLogCounts getLogCountsByDataIntegrationId(
			Id dataIntegrationId) throws Exception;

	void clearDataIntegrationCounts(Id dataIntegrationId);

	void clearAndPurge(Id dataIntegrationId);

	@Transaction
	void cleanLogEntries(int purgeLength);

	void saveDataIntegrationLogLastIndex(DataIntegrationLogLastIndexed instance);

	DataIntegrationLogLastIndexed loadLastIndexedPk1();

	List<DataIntegrationLogEntry> loadAfterLastIndexed(Id id, Calendar dt);

	void deleteLogLastIndexedById(Id id);
}
