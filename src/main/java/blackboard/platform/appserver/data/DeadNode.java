/*
 * Holds one dead_node row: machine name, full hostname, description and node address. Each field
 * is mapped by @Column to a name in DeadNodeDef and capped at 255 characters by @Length on its
 * getter. The two data constructors chain, so the three-argument form leaves the node address
 * null.
 */
package blackboard.platform.appserver.data;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.appserver.dao.DeadNodeDef;
import blackboard.platform.validation.constraints.Length;

@Table("dead_node")
public class DeadNode extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(DeadNode.class);
  @Column(value = DeadNodeDef.MACHINE_NAME, def = DeadNodeDef.MACHINE_NAME)
  private String _machineName;
  @Column(value = DeadNodeDef.FULL_HOSTNAME, def = DeadNodeDef.FULL_HOSTNAME)
  private String _fullHostname;
  @Column(value = DeadNodeDef.DESCRIPTION, def = DeadNodeDef.DESCRIPTION)
  private String _description;
  @Column(value = DeadNodeDef.NODE_ADDRESS, def = DeadNodeDef.NODE_ADDRESS)
  private String _nodeAddress;

  /**
   * With this form the node address stays null; it is set only by the four-argument constructor or
   * by setNodeAddress.
   */
  public DeadNode(String machineName, String fullHostname, String description)
  {
    _machineName = machineName;
    _fullHostname = fullHostname;
    _description = description;
  }

  public DeadNode(String machineName, String fullHostname, String description, String nodeAddress)
  {
    this(machineName, fullHostname, description);
    _nodeAddress = nodeAddress;
  }

  /**
   * Leaves every field null; callers fill them through the setters.
   */
  public DeadNode()
  {
    super();
  }

  /**
   * The 255 limit applies when the getter's value is validated; the setter itself accepts any
   * length.
   */
  @Length(max = 255, message = "machinename too long")
  public String getMachineName()
  {
    return _machineName;
  }

  public void setMachineName(String machineName)
  {
    _machineName = machineName;
  }

  @Length(max = 255, message = "fullhostname too long")
  public String getFullHostname()
  {
    return _fullHostname;
  }

  public void setFullHostname(String fullHostname)
  {
    _fullHostname = fullHostname;
  }

  @Length(max = 255, message = "description too long")
  public String getDescription()
  {
    return _description;
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  @Length(max = 255, message = ("host address too long"))
  public String getNodeAddress()
  {
    return _nodeAddress;
  }

  public void setNodeAddress(String hostAddress)
  {
    _nodeAddress = hostAddress;
  }
  /**
   * Lists all four fields, including null ones; DeadNodeDAO.addIfMissing appends this text to its
   * log line when a node already exists.
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder .append("DeadNode [");

    builder.append("machineName=").append(_machineName);
    builder.append(", fullHostname=").append(_fullHostname);
    builder.append(", description=").append(_description);
    builder.append(", node_address=").append(_nodeAddress);
    builder.append("]");

    return builder.toString();
  }
}
