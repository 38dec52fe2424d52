/*
 * Caches contextualized node affiliates in memory, grouped by node and affiliate group. A single
 * shared instance stores one AffiliateBolus under each node/group key in the named SimpleCache
 * region. Reads and writes both go through getNodeBolus, which creates and stores an empty bolus
 * on first touch. A single add fills only the lookup by affiliate id. A bulk add also fills the
 * per-type lists and marks the bolus complete, and only after that can a whole-group read return a
 * list instead of null.
 */
package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.cache.SimpleCache;
import blackboard.platform.institutionalhierarchy.ContextualizedNodeAffiliate;
import blackboard.platform.institutionalhierarchy.NodeAffiliate;
import blackboard.platform.institutionalhierarchy.NodeAffiliateContext;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class ContextualizedNodeAffiliateCache extends SimpleCache {
   
   private static final String CACHE_NAME = "contextualizedNodeAffiliates";
   /**
    * Joins the parts of both key levels: the cache key is the node id's external string, this
    * delimiter and the group id, and the bolus key is the affiliate id, this delimiter and the
    * type name.
    */
   private static final String CACHE_KEY_DELIMITER = "::";
    
    private static ContextualizedNodeAffiliateCache _singletonInstance = null;
    /**
     * When true, both cache methods store nothing, though lookups still go through getNodeBolus
     * and so still create empty boluses.
     */
    private boolean _cacheDisabled = false;
    
    /**
     * Returns the singleton instance of ContextualizedNodeAffiliateCache
     */
    public synchronized static ContextualizedNodeAffiliateCache get() {
        // Lazy creation under the class lock, so concurrent first calls all receive the same
        // instance.
        if(_singletonInstance == null) {
            _singletonInstance = new ContextualizedNodeAffiliateCache();
        }
        return _singletonInstance;
    }

    /**
     * Gets the contextualized node affiliate for the given nodeId, affiliateGroupId and affiliateId keys.  Returns
     * null if not found in the cache.
     * @param nodeId
     * @param affiliateGroupId
     * @param affiliateId
     * @param objectType
     * @return ContextualizedNodeAffiliate
     */
    public ContextualizedNodeAffiliate<?> getContextualizedNodeAffiliate(Id nodeId, 
            String affiliateGroupId, String affiliateId, AssociatedObjectType objectType) {
        // The bolus is never null here because getNodeBolus creates one on a miss. The result is
        // null unless an affiliate was cached under this id with an applicable node object type
        // equal to objectType, and a null type forms a separate key.
        return getNodeBolus(nodeId, affiliateGroupId).getAffiliate(affiliateId, objectType);
    }

    
    /**
     * For the given nodeId and affiliateGroupId keys, returns the list of contextualized node affiliates.  Returns
     * null if the list does not exist in the cache.
     * @param nodeId
     * @param affiliateGroupId
     * @param objectType
     * @return List<ContextualizedNodeAffiliate>
     */
    public List<ContextualizedNodeAffiliate<?>> getContextualizedNodeAffiliates(Id nodeId, 
            String affiliateGroupId, AssociatedObjectType objectType) {
        AffiliateBolus bolus = getNodeBolus(nodeId, affiliateGroupId);
        // A null type asks for the whole group, which is answered only once a bulk
        // cacheNodeAffiliates call has marked the bolus complete; single adds never do.
        if(objectType == null && bolus.isBolusComplete()) {
            return new ArrayList(bolus.getAllAffiliates());
        }
        else if(objectType != null) {
            // Per-type lists are filled only by bulk adds and are keyed by the context's
            // associated object type, so this is null when no bulk-added affiliate had that type,
            // even on a complete bolus.
            return bolus.getAllAffiliatesForObjectType(objectType);
        }
        // Null type on an incomplete bolus: null reports a cache miss.
        return null;
    }

    
    /**
     * Adds or updates the cache of contextualized node affiliates associated with the given nodeId.
     * @param nodeId
     * @param ca ContextualizedNodeAffiliate
     */
    public void cacheNodeAffiliate(Id nodeId, ContextualizedNodeAffiliate<?> ca) {
        if(!_cacheDisabled) {
            NodeAffiliateContext c = ca.getContext();
            // Goes only into the id lookup; it neither joins a per-type list nor marks the group
            // complete.
            getNodeBolus(nodeId, c.getAffiliateGroupId()).addAffiliate(ca);
        }
    }

    
    /**
     * Adds or updates the cache of contextualized node affiliates associated with the given nodeId.
     * @param nodeId
     * @param cas List<ContextualizedNodeAffiliate>
     */
    public void cacheNodeAffiliates(Id nodeId, List<ContextualizedNodeAffiliate<? extends NodeAffiliate>> cas) {
        if(!_cacheDisabled) {
            // The null check sits inside the enabled branch, so a disabled cache accepts a null
            // list without error.
            if (cas == null) {
                throw new IllegalArgumentException("The list of contextualized affiliates must not be null");
            }
            if(CollectionUtils.isEmpty(cas)) {
                //nothing to do
                return;
            }
            // The group id comes from the first element only, and every element is filed in that
            // group's bolus, so all affiliates passed must belong to one group.
            NodeAffiliateContext c = cas.iterator().next().getContext();
            // The raw Collection cast bridges the bounded wildcard list to the bolus's parameter
            // type.
            getNodeBolus(nodeId, c.getAffiliateGroupId()).addAllAffiliates((Collection) cas);
        }
    }

    
    /**
     * Removes the cached affiliates of the given affiliate group for the child nodes of this nodeId.
     * @param nodeId
     * @param affiliateGroupId
     */
    public void clearForNode(Id nodeId, String affiliateGroupId) {
        try {
            // Flushes the key of each node that loadAllChildren returns; a later access to such a
            // key recreates an empty bolus.
            List<Node> nodes = NodeManagerFactory.getHierarchyManager().loadAllChildren(nodeId);
            for(Node node : nodes) {
                getCache().flush(CACHE_NAME, getCacheKey(node.getNodeId(), affiliateGroupId));
            }
        }
        catch(PersistenceException pe) {
            // The exception is logged and not rethrown, so callers get no signal that entries may
            // remain cached.
            LogServiceFactory.getInstance().logError("Error getting the list of nodes to clear cache for", pe);
        }
        
    }

    /**
     * Flushes all objects from the cache.
     */
    public void clear() {
        getCache().flushAll(CACHE_NAME);
    }
    
    /**
     * Private Constructor
     */
    private ContextualizedNodeAffiliateCache() {
        super(CACHE_NAME);
    }

    private String getCacheKey(Id nodeId, String affiliateGroupId) {
        return nodeId.getExternalString() + CACHE_KEY_DELIMITER + affiliateGroupId;
    }

    /**
     * Synchronized on the singleton so the check-then-put cannot let two threads install different
     * boluses for one key, which would lose writes made to the replaced one.
     */
    private synchronized AffiliateBolus getNodeBolus(Id nodeId, String affiliateGroupId) {
        String mapKey = getCacheKey(nodeId, affiliateGroupId);
        AffiliateBolus bolus = (AffiliateBolus)getCache().get(CACHE_NAME, mapKey);
        if(bolus == null) {
            bolus = new AffiliateBolus();
            getCache().put(CACHE_NAME, mapKey, bolus);
        }
        return bolus;
    }

    private static class AffiliateBolus {
        /**
         * Set only by addAllAffiliates and never reset inside the bolus; flushing its key is the
         * only way back to incomplete.
         */
        private boolean _bolusComplete = false;
        /**
         * One entry per affiliate id and applicable type; adding again with the same key replaces
         * the earlier entry.
         */
        private HashMap<String, ContextualizedNodeAffiliate<?>> _map =
                new HashMap<String, ContextualizedNodeAffiliate<?>>();
        /**
         * Keyed by the context's associated object type, not the applicable type used for _map.
         * Lists are appended to, so an affiliate passed in two bulk calls appears twice here while
         * _map holds it once.
         */
        private HashMap<AssociatedObjectType, List<ContextualizedNodeAffiliate<?>>> _mapByObjectType =
            new HashMap<AssociatedObjectType, List<ContextualizedNodeAffiliate<?>>>();
        
        public AffiliateBolus() {            
        }
        
        public synchronized void addAffiliate(ContextualizedNodeAffiliate<?> ca) {
            NodeAffiliate a = ca.getNodeAffiliate();
            String key = buildCacheKey(a.getAffiliateIdentifier(), a.getApplicableNodeObjectType());
            _map.put(key, ca);
        }
        
        public synchronized ContextualizedNodeAffiliate<?> getAffiliate(String affiliateId, 
                AssociatedObjectType objectType) {
            return _map.get(buildCacheKey(affiliateId, objectType));
        }
        
        public synchronized void addAllAffiliates(Collection<ContextualizedNodeAffiliate<?>> caList) {
            Iterator<ContextualizedNodeAffiliate<?>> itr = caList.iterator();            
            while(itr.hasNext()) {
                ContextualizedNodeAffiliate<?> ca = itr.next();
                addAffiliate(ca);
                addAffiliateForObjectType(ca);
            }
            _bolusComplete = true;
        }
        
        public synchronized Collection<ContextualizedNodeAffiliate<?>> getAllAffiliates() {
            if(_bolusComplete) {
                // Returns a copy, so callers cannot change the cached map or see later adds
                // through it.
                return new ArrayList<ContextualizedNodeAffiliate<?>>(_map.values());
            }
            return null;
        }
        
        public synchronized List<ContextualizedNodeAffiliate<?>> getAllAffiliatesForObjectType(AssociatedObjectType objectType) {
            List<ContextualizedNodeAffiliate<?>> list = _mapByObjectType.get(objectType);
            // Copies for the same reason; a type with no list gives null, not an empty list.
            return (list == null) ? null : new ArrayList<ContextualizedNodeAffiliate<?>>(list);
        }
        
        public synchronized boolean isBolusComplete() {
            return _bolusComplete;
        }
        
        /**
         * Unsynchronized, but it is only called from addAllAffiliates, which already holds the
         * bolus lock.
         */
        private void addAffiliateForObjectType(ContextualizedNodeAffiliate<?> ca) {
            List<ContextualizedNodeAffiliate<?>> list = 
                _mapByObjectType.get(ca.getContext().getAssociatedObjectType());
            if(list == null) {
                list = new ArrayList<ContextualizedNodeAffiliate<?>>();
                _mapByObjectType.put(ca.getContext().getAssociatedObjectType(), list);
            }
            list.add(ca);
        }
        
        private String buildCacheKey(String affiliateId, AssociatedObjectType objectType) {
            // For example, "a1" with Course gives "a1::Course", while a null type gives just "a1",
            // a separate entry.
            return affiliateId + ((objectType == null) ? "" : CACHE_KEY_DELIMITER + objectType.name());
        }
    }
}
