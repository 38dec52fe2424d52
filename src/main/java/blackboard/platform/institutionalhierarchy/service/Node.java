/*
 * Service-layer bean for a hierarchy node, built from and turned into NodeInternal by that class's
 * parse methods. Its identifier matches NodeInternal's batchUid, and it has no domain field. The
 * copy constructor rebuilds each Id with a fixed data type instead of sharing the source's Id
 * objects. Equality and hashing use all seven fields and, unlike NodeInternal, nothing inherited.
 */
package blackboard.platform.institutionalhierarchy.service;

import blackboard.data.datasource.DataSource;
import blackboard.persist.Id;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.api.Visibility;
import blackboard.platform.api.Volatility;
import blackboard.platform.institutionalhierarchy.NodeInternal;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@PublicAPI(visibility = Visibility.Undocumented, volatility = Volatility.Evolving, rationale = "This API is still under development, but will be available in a future release")
public class Node
{

  private Id _nodeId;
  private Id _parentId;
  private Id _dataSourceId;
  private String _identifier;
  private String _name;
  private String _description;
  private String _parentName;
  
  public Node() {
	  
  }

  /**
   * Delegates to the full constructor with nodeId, dataSourceId and parentName left null.
   */
  public Node(Id parentId, String identifier, String name, String description) {
	  this(null, parentId, null, identifier, name, description, null);
  }

  /**
   * Copy constructor. Each Id is rebuilt from its external string with a fixed data type: node and
   * parent ids as NodeInternal, data source as DataSource. A null id passes null on to Id.toId.
   */
  public Node(Node node) {
	  this( 
		Id.toId(NodeInternal.DATA_TYPE,node.getNodeId() == null ? null : node.getNodeId().toExternalString()),
		Id.toId(NodeInternal.DATA_TYPE,node.getParentId() == null ? null : node.getParentId().toExternalString()), 
		Id.toId(DataSource.DATA_TYPE,node.getDataSourceId() == null ? null : node.getDataSourceId().toExternalString()), 
		node.getIdentifier(), 
		node.getName(), 
		node.getDescription(), 
		node.getParentName());
  }
  
	/**
	 * Stores every argument as given, with no null checks or validation.
	 */
	public Node(Id nodeId, Id parentId, Id dataSourceId, String identifier,
			String name, String description, String parentName) {
		super();
		this._nodeId = nodeId;
		this._parentId = parentId;
		this._dataSourceId = dataSourceId;
		this._identifier = identifier;
		this._name = name;
		this._description = description;
		this._parentName = parentName;
	}
  
  /**
   * @return the nodeId
   */
  public Id getNodeId()
  {
    return _nodeId;
  }
  /**
   * @param nodeId the nodeId to set
   */
  public void setNodeId(Id nodeId)
  {
    _nodeId = nodeId;
  }


  /**
   * @return the parentId
   */
  public Id getParentId()
  {
    return _parentId;
  }


  /**
   * @param parentId the parentId to set
   */
  public void setParentId(Id parentId)
  {
    _parentId = parentId;
  }


  /**
   * @return the identifier
   */
  public String getIdentifier()
  {
    return _identifier;
  }

  /**
   * @param identifier the identifier to set
   */
  public void setIdentifier(String identifier)
  {
    _identifier = identifier;
  }


  /**
   * @return the name
   */
  public String getName()
  {
    return _name;
  }


  /**
   * @param name the name to set
   */
  public void setName(String name)
  {
    _name = name;
  }


  /**
   * @return the description
   */
  public String getDescription()
  {
    return _description;
  }


  /**
   * @param description the description to set
   */
  public void setDescription(String description)
  {
    _description = description;
  }

public void setDataSourceId(Id dataSourceId) {
	_dataSourceId = dataSourceId;
}

public Id getDataSourceId() {
	return _dataSourceId;
}

public String getParentName() {
	return _parentName;
}

public void setParentName(String parentName) {
	_parentName = parentName;
}

public boolean equals(Object o)
{
  if (this == o) return true;
  // Exact class comparison keeps subclasses from equalling a plain Node.
  if (o == null || getClass() != o.getClass()) return false;

  Node that = (Node) o;

  // EqualsBuilder compares null-safely, so two nodes whose fields are all null are equal; the
  // field set matches hashCode, keeping the two consistent.
  return new EqualsBuilder()
          .append(getNodeId(), that.getNodeId())
          .append(getParentId(), that.getParentId())
          .append(getDataSourceId(), that.getDataSourceId())
          .append(getIdentifier(), that.getIdentifier())
          .append(getName(), that.getName())
          .append(getDescription(), that.getDescription())
          .append(getParentName(), that.getParentName())
          .isEquals();
}

public int hashCode()
{
  // The no-argument builder uses its default seeds, and null fields add a fixed contribution, so a
  // Node with all fields null still hashes without error.
  return new HashCodeBuilder()
          .append(getNodeId())
          .append(getParentId())
          .append(getDataSourceId())
          .append(getIdentifier())
          .append(getName())
          .append(getDescription())
          .append(getParentName())
          .toHashCode();
}

@Override
public String toString() {
	// Prints the raw field names, underscores included, for logs and debugging.
	return "Node [_nodeId=" + _nodeId + ", _parentId=" + _parentId
			+ ", _dataSourceId=" + _dataSourceId + ", _identifier="
			+ _identifier + ", _name=" + _name + ", _description="
			+ _description + ", _parentName=" + _parentName + "]";
}

}
