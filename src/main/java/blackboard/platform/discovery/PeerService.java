package blackboard.platform.discovery;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.constraints.NotNull;

import java.util.Calendar;

/**
 * Encapsulate a service that is running on a specific node of this environment.
 * The service entry serves two purposes:
 * <p/>
 * 1. To indicate what services are running on which nodes. The service ID should
 * be a unique identifier for each independent service.
 * <p/>
 * 2. To indicate the last time when the service was seen on the specific node.
 */
@Table("peer_service")
public class PeerService extends AbstractIdentifiable
{
  /** Data type of this object. */
  public static final DataType DATA_TYPE = new DataType(PeerService.class);

  /** Node ID indicates what node this service id is bound to. */
  @Column(value = "node_id", def = "nodeId")
  private String _nodeId;

  /** Identifier of the service itself. */
  @Column(value = "service_id", def = "serviceId")
  private String _serviceId;

  /**
   * Arbitrary payload defined by components that interact to communicate with
   * the peer service.
   */
  @Column(value = "payload", def = "payload")
  private String _payload;

  /**
   * When's the last time the service has been seen.
   */
  @Column(value = "last_seen", def = "lastSeen")
  private Calendar _lastSeen;
  
  /** Flag indicating whether this service is inactive or not. */
  @Column(value = "inactive_ind", def = "inactive")
  private boolean _inactive;
  
  public PeerService(String nodeId, String serviceId, String payload)
  {
    // Nothing is checked here. The getter constraints require nodeId, serviceId and payload to be
    // non-null, with at most 255 characters for nodeId and payload and 32 for serviceId.
    _nodeId = nodeId;
    _serviceId = serviceId;
    _payload = payload;
    // A new entry counts as seen now, in the default time zone. The inactive flag keeps its
    // default of false.
    _lastSeen = Calendar.getInstance();
  }

  /**
   * Create an empty PeerService.
   */
  public PeerService()
  {
  }

  /**
   * Get the node id of this peer.
   * 
   * @return node id of the serving peer.
   */
  @NotNull(bundle = "data_validation", message = "required")
  @Length(max = 255, message = "nodeId too long")
  public String getNodeId()
  {
    return _nodeId;
  }

  /**
   * Node id of the peer service.
   * 
   * @param nodeId node id of the serving peer.
   */
  public void setNodeId(String nodeId)
  {
    this._nodeId = nodeId;
  }

  /**
   * {@link #setServiceId(String)}
   * 
   * @return service id of the serving peer.
   */
  @NotNull(bundle = "data_validation", message = "required")
  @Length(max = 32, message = "serviceId too long")
  public String getServiceId()
  {
    return _serviceId;
  }

  /**
   * Service id of the serving peer.
   * 
   * @param service service id of the serving peer.
   */
  public void setServiceId(String service)
  {
    _serviceId = service;
  }

  /**
   * Get the payload stored for the peer.
   * 
   * @return peer service arbitrary data contract.
   */
  @NotNull(bundle = "data_validation", message = "required")
  @Length(max = 255, message = "payload too long")
  public String getPayload()
  {
    return _payload;
  }

  /**
   * Assign the payload used to communicate with the given peer service.
   * 
   * @param payload peer service arbitrary data contract.
   */
  public void setPayload(String payload)
  {
    _payload = payload;
  }

  /**
   * Gets the value of lastSeen.
   * 
   * @return when the service was last seen on the given node.
   */
  public Calendar getLastSeen()
  {
    // The stored Calendar itself is returned, so changing it changes this entry. It is null for an
    // entry made with the empty constructor.
    return _lastSeen;
  }

  /**
   * Assign when the service was last seen.
   * 
   * @param lastSeen when the service was last seen on the given node.
   */
  public void setLastSeen(Calendar lastSeen)
  {
    // The given Calendar is kept as is, and null is accepted. toString prints null as "null".
    _lastSeen = lastSeen;
  }

  /**
   * Get the flag indicating whether this service is inactive on the node or not.
   * 
   * @return true if inactive, false otherwise.
   */
  public boolean isInactive()
  {
    // Maps to the inactive_ind column. It is false unless set, meaning active.
    return _inactive;
  }

  /**
   * Assign the flag indicating the service is inactive.
   * 
   * @param inactive true if the service is inactive, otherwise it is considered active.
   */
  public void setInactive(boolean inactive)
  {
    _inactive = inactive;
  }

  /**
   * Convert this object to a printable String value.
   * 
   * @return printable String representation of this object.
   */
  @Override
  public String toString() 
  {
    // lastSeen may be null, so it is printed as "null" instead of being formatted. Otherwise it is
    // formatted with the current locale from LocaleManagerFactory.
    String seen = "null";
    if (null != _lastSeen)
      seen = LocaleManagerFactory.getInstance().getLocale().formatDate(_lastSeen.getTime());
    StringBuilder builder = new StringBuilder();
    builder.append("PeerService [");
    builder.append("nodeId=").append(_nodeId);
    builder.append(", serviceId=").append(_serviceId);
    builder.append(", payload=").append(_payload);
    builder.append(", lastSeen=").append(seen);
    builder.append(", inactive=").append(_inactive);
    builder.append("]");
    return builder.toString();
  }
}
