/*
 * Property names of a peer service record, which PeerServiceDAO uses to build query criteria.
 */
package blackboard.platform.discovery.impl;

import blackboard.data.BbObjectDef;

/**
 * Discovery peer service definition.
 */
public interface PeerServiceDef extends BbObjectDef
{
  String INACTIVE = "inactive";
  String LAST_SEEN = "lastSeen";
  String NODE_ID = "nodeId";
  String PAYLOAD = "payload";
  String SERVICE_ID = "serviceId";
}
