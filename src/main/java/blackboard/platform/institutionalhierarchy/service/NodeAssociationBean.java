package blackboard.platform.institutionalhierarchy.service;

import blackboard.persist.Id;

/**
 * Holds the data for processing a node assignment.
 */
public class NodeAssociationBean {

	/**
	 * All three ids start null, and no setter checks its argument, so any mix of null ids can
	 * reach whoever processes the bean.
	 */
	private Id _objectId;
	private Id _dataSourceId;
	private Id _nodeId;
	
	/**
	 * Default empty Object.
	 */
	public NodeAssociationBean() {
		
	}
	
	/**
	 * @return the objectId
	 */
	public Id getObjectId() {
		return _objectId;
	}
	/**
	 * @param objectId id to set
	 */
	public void setObjectId(Id objectId) {
		_objectId = objectId;
	}
	/**
	 * @param dataSourceId the dataSourceId
	 */
	public void setDataSourceId(Id dataSourceId) {
		_dataSourceId = dataSourceId;
	}
	/**
	 * @return the dataSourceId
	 */
	public Id getDataSourceId() {
		return _dataSourceId;
	}
	/**
	 * @param nodeId to set
	 */
	public void setNodeId(Id nodeId) {
		_nodeId = nodeId;
	}
	/**
	 * @return the nodeId
	 */
	public Id getNodeId() {
		return _nodeId;
	}
	
	
}
