package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.platform.institutionalhierarchy.NodeInternal;
import blackboard.platform.query.Criteria;
import blackboard.platform.security.impl.DomainAdminDbMap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DAO for the nodes of the institutional hierarchy (mi_node). Each node has a domain, and the
 * administrators of a node are the administrators of its domain.
 */
public class NodeDAO extends SimpleDAO<NodeInternal>
{

  public NodeDAO()
  {
    super( NodeInternal.class );
  }

  /**
   * Loads the nodes the user administers, each once.
   */
  public List<NodeInternal> loadAdministeredNodes( Id userId ) throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery( getDAOSupport().getMap(), "n" );
    query.setSingleObject( true );
    query.addJoin( SimpleJoinQuery.JoinType.Inner, DomainAdminDbMap.MAP, "da", "domainId", "domainId", false );
    Criteria c = query.getCriteria();
    c.add( c.createBuilder( "da" ).equal( "userId", userId ) );

    Map<Id, NodeInternal> nodes = new LinkedHashMap<Id, NodeInternal>();
    for ( NodeInternal node : getDAOSupport().loadList( query ) )
    {
      nodes.put( node.getId(), node );
    }
    return new ArrayList<NodeInternal>( nodes.values() );
  }

  /**
   * Loads the node and its ancestors, from the node up to the root. The list may be changed by the
   * caller.
   */
  public List<NodeInternal> loadNodeAncestry( Id nodeId ) throws PersistenceException
  {
    List<NodeInternal> ancestry = new ArrayList<NodeInternal>();
    Id id = nodeId;
    while ( Id.isValidPkId( id ) )
    {
      NodeInternal node = loadById( id );
      ancestry.add( node );
      id = node.getParentId();
    }
    return ancestry;
  }

  /**
   * Makes one association of each object primary, where the object has associations and none of
   * them is primary.
   */
  public void autoAssignPrimaryAssociation( List<Id> objectIds, Class<?> objectClass ) throws PersistenceException
  {
    AssociatedObjectType oType = AssociatedObjectType.fromObjectClass( objectClass );
    for ( Id objectId : objectIds )
    {
      ExternalModificationQuery query = ExternalQueryFactory.getInstance()
          .loadModify( "institutional_hierarchy/institutional_hierarchy_db_specific/auto.assign.primary.association" );
      query.setVariable( "collTable", oType.getAssociationTableName() );
      query.setVariable( "objectIdColumn", oType.getObjectIdMapping().getName() );
      query.setValue( "objectId", objectId );
      query.run();
    }
  }
}
