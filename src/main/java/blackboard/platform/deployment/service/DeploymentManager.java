package blackboard.platform.deployment.service;

import blackboard.data.ReceiptOptions;
import blackboard.persist.Id;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.impl.DeploymentDefSearch;
import blackboard.platform.deployment.service.impl.DeploymentException;

import java.sql.Connection;
import java.util.List;

/**
 * Service for loading, removing and moving deployments. Every data method takes a Connection, so a
 * caller can run several calls inside one transaction.
 */
public interface DeploymentManager {
	/**
	 * Parameter name under which the instrument type is passed to deployment pages.
	 */
	public static final String INSTRUMENT_TYPE_PARAM = "instrumentType";
	/**
	 * Parameter name under which the deployment collection key is passed.
	 */
	public static final String COLLECTION_KEY_PARAM = "collectionKey";
	
	/**
	 * Returns the deployment for the given id
	 * @param id
	 * @param con
	 * @return
	 */
	public abstract Deployment getDeployment(Id id, Connection con);

	/**
	 * Load the top-level deployment for the given instrument key 
	 * @param key
	 * @param instrumentType
	 * @param contextId
	 * @param con
	 * @return
	 * @throws DeploymentException
	 */
	public abstract Deployment getDeployment(String key, String instrumentType,
			Id contextId, Connection con) throws DeploymentException;

	/**
	 * Loads all versions of a deployment that matches a given key
	 * for a given course.
	 *
	 * @param key
	 * @param courseId
	 * @param con
	 * @return
	 */
	public abstract List<Deployment> getDeployments(String key,
			Id courseId, Connection con);

	/**
	 * Loads a list of deployment versions for a given instrument.
	 * This list follows the order specified by @param search.
	 * @param instrumentKey
	 * @param courseId
	 * @param search
	 * @param con
	 * @return
	 */
	public abstract List<Deployment> loadBySearch(String instrumentKey,
			Id courseId, DeploymentDefSearch search, Connection con);

	/**
	 * Returns all the deployments for the given context
	 * @param contextId
	 * @param con
	 * @return
	 */
	public abstract List<Deployment> getDeploymentsInContext(Id contextId, Connection con);

	/**
	 * Removes all deployments associated with a given context
	 * @param contextId
	 * @param con
	 */
	public abstract void removeAllDeploymentsInContext(Id contextId, Connection con);

	/**
	 * Removes all deployments for given instrument and context
	 * @param instrumentKey
	 * @param contextId
	 * @param con
	 */
	public abstract void removeDeployments(String instrumentKey, Id contextId, Connection con);

	/**
	 * Removes deployment with given id
	 * @param id
	 * @param con
	 */
	public abstract void removeDeployment(Id id, Connection con);

	/**
	 * Move an instrument and its deployments from a source context to a target context
	 * @param instrumentKey
	 * @param sourceContextId
	 * @param targetContextId
	 * @param con
	 */
	public abstract void moveDeployments(String instrumentKey, Id sourceContextId, Id targetContextId, Connection con);

	/**
	 * Sends reminder emails to all learners who have not submitted for given deployments
	 * @param deploymentIds
	 * @param urlMgr
	 * @param emailSubject
	 * @param emailFrom
	 * @param emailMessage
	 * @return
	 */
	public abstract ReceiptOptions sendReminders(List<Id> deploymentIds,
			DeploymentUrlManager urlMgr, String emailSubject,
			String emailFrom, String emailMessage);

	/**
	 * Creates a unique instrument key
	 * @return
	 */
	public abstract String createUniqueInstrumentKey();
}
