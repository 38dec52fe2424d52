package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.RowTransformer;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.institutionalhierarchy.HeavyNodeAffiliateContext;
import blackboard.platform.institutionalhierarchy.NodeAffiliateContext;
import blackboard.platform.institutionalhierarchy.NodeInternal;

import java.util.List;

/**
 * DAO for NodeAffiliateContext. The simple lookups are built as SimpleSelectQuery objects, and the
 * override-aware, list and update operations go through named external queries.
 */
public class NodeAffiliateContextDAO extends SimpleDAO<NodeAffiliateContext> {

    /**
     * Constructor for the NodeAffiliateContextDAO object
     */
    public NodeAffiliateContextDAO() {
        super(NodeAffiliateContext.class);
    }

    /**
     * Loads the affiliate contexts of an affiliate group for the given node.
     * 
     * @param affiliateGroupId the affiliate group id
     * @param nodeId the node primary key
     * @param associatedObjectType the associated object type, could be null
     * @return the list of affiliate contexts
     */
    public List<NodeAffiliateContext> loadAffiliateGroupContext(String affiliateGroupId, Id nodeId,
          AssociatedObjectType associatedObjectType) {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        query.addWhere("nodeId", nodeId);
        query.addWhere("affiliateGroupId", affiliateGroupId);
        // A null type adds no filter, so contexts of every associated object type are returned.
        if (associatedObjectType != null) {
            query.addWhere("associatedObjectType", associatedObjectType);
        }
        return getDAOSupport().loadList(query);
    }

    /**
     * Load a specific affiliate context within an affiliate group by node id.
     * 
     * @param affiliateGroupIdentifier the affiliate group identifier
     * @param affiliateIdentifier the affiliate identifier
     * @param nodeId the node pkId
     * @param associatedObjectType the associated object type to return, could be null
     * @return the context of the affiliate, or null if none is found
     */
    public NodeAffiliateContext loadAffiliateContextByNode(String affiliateGroupIdentifier,
                                                           String affiliateIdentifier,
                                                           Id nodeId,
                                                           AssociatedObjectType associatedObjectType) {
        SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap());
        query.addWhere("nodeId", nodeId);
        query.addWhere("affiliateId", affiliateIdentifier);
        query.addWhere("affiliateGroupId", affiliateGroupIdentifier);
        if (associatedObjectType != null) {
            query.addWhere("associatedObjectType", associatedObjectType);
        }
        try {
            // A missing row yields null instead of a KeyNotFoundException.
            return getDAOSupport().load(query);
        }
        catch (KeyNotFoundException e) {
            return null;
        }
    }

    /**
     * Load the override sensitive affiliate context of an affiliate for the specified node.
     * 
     * @param affiliateIdentifier The affiliate identifier
     * @param affiliateGroupId The affiliate group identifier
     * @param nodeId The node to search
     * @param associatedObjectType The associated object type, could be null
     * @return the overlaid context
     */
    public NodeAffiliateContext loadOverrideSensitiveAffiliateContextByNode(String affiliateIdentifier,
                                                                            String affiliateGroupId,
                                                                            Id nodeId,
                                                                            AssociatedObjectType associatedObjectType)
      throws PersistenceException {

        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
            "institutional_hierarchy/institutional_hierarchy/load.context.affiliate");
        query.addMap(getDAOSupport().getMap());

        query.setValue("nodeId", nodeId);
        query.setValue("affiliateId", affiliateIdentifier);
        query.setValue("affiliateGroupId", affiliateGroupId);

        // The flag and the bound type value are set together. With a null type the flag is false
        // and no type value is bound.
        query.setVariable("includeAssociatedObjectType", associatedObjectType != null);
        if (associatedObjectType != null) {
            query.setValue("associatedObjectType", associatedObjectType);
    	}
      query.run();
    	// The single result is cast to a context.
    	return (NodeAffiliateContext) query.getResult();
    }
       

    /**
     * Get the context affiliates for a specified affiliateGroupId at the specified node.
     * 
     * @param affiliateGroupIdentifier the affiliate group identifier
     * @param nodeId the node to search
     * @param associatedObjectType the object type
     * @return NodeAffiliateContext list of affiliates
     */
    public List<NodeAffiliateContext> loadAffiliateContextListByNode(String affiliateGroupIdentifier,
                                                                     Id nodeId,
                                                                     AssociatedObjectType associatedObjectType)
      throws PersistenceException {

        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
            "institutional_hierarchy/institutional_hierarchy/load.context.affiliate.list");
        query.addMap(getDAOSupport().getMap());

        query.setValue("nodeId", nodeId);
        query.setValue("affiliateGroupId", affiliateGroupIdentifier);

        query.setVariable("includeAssociatedObjectType", associatedObjectType != null);        
        if (associatedObjectType != null) {
            query.setValue("associatedObjectType", associatedObjectType);
    	}
      query.run();
        return new QueryLoader<NodeAffiliateContext>().getResults(query);
    }

    
    public List<HeavyNodeAffiliateContext> loadAffiliateContextListByNodeHeavy(String affiliateGroupIdentifier,
                                                                               Id nodeId,
                                                                               AssociatedObjectType associatedObjectType)
      throws PersistenceException {

        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
            "institutional_hierarchy/institutional_hierarchy/load.context.affiliate.list.heavy");
        query.addMap(getDAOSupport().getMap());
        // Maps are added in the same order the row transformer reads them: the context at index 0
        // and the node at index 1.
        query.addMap(AnnotationMappingFactory.getMap(NodeInternal.class));

        query.setValue("nodeId", nodeId);
        query.setValue("affiliateGroupId", affiliateGroupIdentifier);
        query.setVariable("includeAssociatedObjectType", associatedObjectType != null);
        if (associatedObjectType != null) {
            query.setValue("associatedObjectType", associatedObjectType);
        }

        query.setRowTransformer(new RowTransformer() {
            @Override
            public Object transformRow(List<Object> objects) {
                NodeAffiliateContext nodeAffiliateContext = (NodeAffiliateContext) objects.get(0);
                NodeInternal nodeInternal = (NodeInternal) objects.get(1);

                // Each row pairs one context with the node it was loaded with.
                return new HeavyNodeAffiliateContext(nodeAffiliateContext, NodeInternal.parseNodeBean(nodeInternal));
            }
        });

        query.run();
        return new QueryLoader<HeavyNodeAffiliateContext>().getResults(query);
    }

    /**
     * Propagates a new NodeAffiliateContext override to all child NodeAffiliateContexts
     * 
     * It is the responsibility of the caller to verify if the subnodes have overrides enabled
     * 
     * @param context
     * @param contextOverrideId
     * @throws PersistenceException
     */
    public void setChildContextOverrides(NodeAffiliateContext context, Id contextOverrideId) throws PersistenceException {
        // This uses the database-specific query set rather than the common one used by the loads
        // above.
        ExternalModificationQuery query = ExternalQueryFactory.getInstance().loadModify(
            "institutional_hierarchy/institutional_hierarchy_db_specific/update.child.contexts");
        query.addMap(getDAOSupport().getMap());
        query.setValue("nodeId", context.getNodeId());
        query.setValue("affiliateGroupId", context.getAffiliateGroupId());
        query.setValue("affiliateId", context.getAffiliateIdentifier());
        // The type is bound even when it is null; includeAssociatedObjectType tells the query
        // whether to use it.
        query.setValue("associatedObjectType", context.getAssociatedObjectType());
        query.setValue("contextOverrideId", contextOverrideId);
        query.setVariable("includeAssociatedObjectType", context.getAssociatedObjectType() != null);
        // setNull is true exactly when contextOverrideId is null, which is the case of passing no
        // override id.
        query.setVariable("setNull", contextOverrideId == null);
        query.run();
    }

}
