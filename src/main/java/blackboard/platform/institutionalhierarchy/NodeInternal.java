/*
 * Persistent record of one institutional hierarchy node, mapped to the mi_node table through
 * @Column and @RefersTo annotations whose column and property names come from NodeInternalDef. The
 * static parseNode and parseNodeBean convert between this record and the service-layer Node bean,
 * with the bean's identifier stored here as batchUid. Neither conversion carries domainId, so it
 * is dropped on the way to Node and left null on the way back. Equality and hashing cover the
 * inherited identity plus all seven fields, parentName included.
 */
package blackboard.platform.institutionalhierarchy;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.datasource.DataSource;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.security.Domain;
import blackboard.platform.validation.constraints.NotNull;
import blackboard.util.PlatformUtil;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

@Table("mi_node")
public class NodeInternal extends AbstractIdentifiable
{

  /**
   * Shared data type for node ids; Node's copy constructor rebuilds node and parent ids with it.
   */
  public static final DataType DATA_TYPE = new DataType(NodeInternal.class);

  /**
   * Points at another NodeInternal, which is what links each node to its parent in the tree.
   */
  @Column(value= NodeInternalDef.PARENT_ID_COLUMN_NAME, def=NodeInternalDef.PARENT_ID)
  @RefersTo(NodeInternal.class)
  private Id _parentId;
  
  @Column(value=NodeInternalDef.DOMAIN_ID_COLUMN_NAME, def=NodeInternalDef.DOMAIN_ID)
  @RefersTo(Domain.class)
  private Id _domainId;

  /**
   * Marked multiByte like the other text columns, so it can hold non-ASCII text.
   */
  @Column(value=NodeInternalDef.BATCH_UID_COLUMN_NAME, multiByte=true, def=NodeInternalDef.BATCH_UID)
  private String _batchUid;

  @Column(value=NodeInternalDef.DATA_SOURCE_ID_COLUMN_NAME, def=NodeInternalDef.DATA_SOURCE_ID)
  @RefersTo(DataSource.class)
  private Id _dataSourceId;

  @Column(value=NodeInternalDef.NAME_COLUMN_NAME, multiByte=true, def=NodeInternalDef.NAME)
  private String _name;
  
  @Column(value=NodeInternalDef.DESCRIPTION_COLUMN_NAME, multiByte=true, def=NodeInternalDef.DESCRIPTION)
  private String _description;
  
  private String _parentName;
  
  public NodeInternal()
  {
  }
  
  /**
   * Leaves id, domainId, dataSourceId and parentName null; parseNode fills id, data source and
   * parent name after calling this.
   */
  public   NodeInternal(Id parentId, String batchUid, String name, String description)
  {
    _parentId = parentId;
    _batchUid = batchUid;
    _name = name;
    _description = description;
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
   * @return the batchUid
   */
  @NotNull(bundle = "data_validation", message = "required")
  public String getBatchUid()
  {
    // The @NotNull constraint above marks this value as required, reporting the "required" message
    // from the data_validation bundle; getName carries the same rule.
    return _batchUid;
  }


  /**
   * @param batchUid the batchUid to set
   */
  public void setBatchUid(String batchUid)
  {
    _batchUid = batchUid;
  }


  /**
   * @return the name
   */
  @NotNull(bundle = "data_validation", message = "required")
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


/**
 * @return the domainId
 */
public Id getDomainId()
{
  return _domainId;
}

/**
 * @param domainId the domainId to set
 */
public void setDomainId(Id domainId)
{
  _domainId = domainId;
}


public static NodeInternal parseNode(Node nodeBean) {
	// The bean's identifier becomes batchUid, so a Node with identifier "ENG" yields batchUid
	// "ENG".
	NodeInternal node = new NodeInternal(nodeBean.getParentId(), nodeBean.getIdentifier(), nodeBean.getName(), nodeBean.getDescription());
	node.setId(nodeBean.getNodeId());
	node.setDataSourceId(nodeBean.getDataSourceId());
	node.setParentName(nodeBean.getParentName());
	return node;
}

/* (non-Javadoc)
 * @see java.lang.Object#equals(java.lang.Object)
 */
public boolean equals(Object o)
{
  if (this == o) return true;
  // Comparing exact classes means an instance of a subclass never equals a plain NodeInternal.
  if (o == null || getClass() != o.getClass()) return false;

  NodeInternal that = (NodeInternal) o;

  // Starts from the inherited equals result, then adds every field; hashCode reads the same seven
  // fields, so equal objects hash alike.
  return new EqualsBuilder()
          .appendSuper(super.equals(o))
          .append(getBatchUid(), that.getBatchUid())
          .append(getDomainId(), that.getDomainId())
          .append(getParentId(), that.getParentId())
          .append(getDataSourceId(), that.getDataSourceId())
          .append(getName(), that.getName())
          .append(getDescription(), that.getDescription())
          .append(getParentName(), that.getParentName())
          .isEquals();
}

/* (non-Javadoc)
 * @see java.lang.Object#hashCode()
 */
public int hashCode()
{
  // Seeds 9 and 19 are both odd, as HashCodeBuilder requires, and differ from Node's default
  // seeds.
  return new HashCodeBuilder(9, 19)
          .appendSuper(super.hashCode())
          .append(_batchUid)
          .append(_domainId)
          .append(_parentId)
          .append(_dataSourceId)
          .append(_name)
          .append(_description)
          .append(_parentName)
          .toHashCode();
}

/* (non-Javadoc)
 * @see java.lang.Object#toString()
 */
public String toString()
{
    StringBuilder strMessage = new StringBuilder();
    // Uses the platform line separator so the dump reads one field per line.
    String strLineSep = PlatformUtil.EOL();
    strMessage.append("------------------------------------------------" + strLineSep);
    strMessage.append(" Object Type: " + getDataType().getName() + strLineSep);
    strMessage.append("------------------------------------------------" + strLineSep);
    strMessage.append("id=" + getId() + strLineSep);
    strMessage.append("parentId=" + _parentId + strLineSep);
    strMessage.append("domainId=" + _domainId + strLineSep);
    // A blank line separates the identity fields from the descriptive ones.
    strMessage.append(strLineSep);
    strMessage.append("name=" + _name + strLineSep);
    strMessage.append("batchUid=" + _batchUid + strLineSep);
    strMessage.append("dataSourceId=" + _dataSourceId + strLineSep);
    strMessage.append("description=" + _description + strLineSep);
    strMessage.append("parentName=" + _parentName + strLineSep);
    return strMessage.toString();
}

public static Node parseNodeBean(NodeInternal node) {
	// batchUid goes out as the bean's identifier and domainId is not passed, so the returned Node
	// carries no domain.
	return new Node(node.getId(), node.getParentId(), node.getDataSourceId(), node.getBatchUid(), node.getName(), node.getDescription(), node.getParentName());
}

}
