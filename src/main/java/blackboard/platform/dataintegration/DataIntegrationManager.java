/*
 * Declares the service over stored data integrations: their saving and deletion, lookups by type,
 * id or guid, the state of an integration, documentation, and cleanup for a node given by machine
 * name. Lookups by id or guid declare KeyNotFoundException.
 */
package blackboard.platform.dataintegration;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;

import java.util.List;

public interface DataIntegrationManager
{
	void saveDataIntegration(DataIntegration di);

	List<DataIntegration> loadDataIntegrationsByType(String typeHandle);

	List<DataIntegration> loadAllDataIntegrations();

	DataIntegration loadById(Id dataIntegrationId) throws KeyNotFoundException, PersistenceRuntimeException;

	DataIntegration loadByGuid(String guid) throws KeyNotFoundException;

	void deleteDataIntegrationById(Id id);

	DataIntegration.IntegrationState getIntegrationState(DataIntegration integration);

	List<DataIntegrationDocument> getDocumentation();

	void cleanupDataIntegrationForDeadNode(String machineName);
}
