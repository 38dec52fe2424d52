package blackboard.platform.institutionalhierarchy.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.institutionalhierarchy.ContextualizedNodeAffiliate;
import blackboard.platform.institutionalhierarchy.HeavyNodeAffiliateContext;
import blackboard.platform.institutionalhierarchy.NodeAffiliate;
import blackboard.platform.institutionalhierarchy.NodeAffiliateContext;
import blackboard.platform.institutionalhierarchy.NodeAffiliateModule;
import blackboard.platform.institutionalhierarchy.NodeInternal;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException;
import blackboard.platform.institutionalhierarchy.service.Node;
import blackboard.platform.institutionalhierarchy.service.NodeAffiliateManager;
import blackboard.platform.institutionalhierarchy.service.NodeAffiliateManagerEx;
import blackboard.platform.institutionalhierarchy.service.NodeManager;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * Implementation of {@link NodeAffiliateManager} and {@link NodeAffiliateManagerEx}.
 *
 */
public class NodeAffiliateManagerImpl<T extends NodeAffiliate>
    implements NodeAffiliateManager<T>, NodeAffiliateManagerEx<T>
{
  /**
   * Constructs a manager for the given NodeAffiliateModule.
   *
   * @param module
   *          The NodeAffiliateModule this instance is responsible for.
   */
  public NodeAffiliateManagerImpl(NodeAffiliateModule<T> module)
  {
    _module = module;
    _nodeMgr = NodeManagerFactory.getHierarchyManager();
    _affiliateContextDao = new NodeAffiliateContextDAO();
  }


  /**
   * Delegates with caching on; only createAffiliates asks for the uncached load.
   */
  @Override
  public List<ContextualizedNodeAffiliate<T>> loadContextualizedAffiliates(Id nodeId, AssociatedObjectType objectKind)
      throws PersistenceException
  {
    return loadContextualizedAffiliates(nodeId, objectKind, true);
  }

	
  public List<ContextualizedNodeAffiliate<T>> loadContextualizedAffiliates(Id nodeId, AssociatedObjectType objectKind, boolean cache)
      throws PersistenceException
  {
      if(!Id.isValidPkId(nodeId))
      {
        throw new IllegalArgumentException("Valid node id must be specified");
      }
  
      List<ContextualizedNodeAffiliate<T>> list = null;
      
      // An empty cached list counts as a miss, so a node with no affiliates goes to the DAO on
      // every call.
      list = (List) ContextualizedNodeAffiliateCache.get().getContextualizedNodeAffiliates(nodeId, _module.getAffiliateTypeIdentifier(), objectKind);
      
      if(CollectionUtils.isEmpty(list))
      {
        list = new ArrayList<ContextualizedNodeAffiliate<T>>();
        
        List<NodeAffiliateContext> affiliateContexts = _affiliateContextDao.loadAffiliateContextListByNode(_module.getAffiliateTypeIdentifier(), nodeId, objectKind);
        // The module gets the whole context list at once. Each returned affiliate is matched back
        // to its context through getNodeContextId().
        List<T> affiliates = _module.get(affiliateContexts);
        HashMap<Id, NodeAffiliateContext> contextMap = new HashMap<Id, NodeAffiliateContext>();
        for (NodeAffiliateContext affiliateContext : affiliateContexts)
        {
          contextMap.put(affiliateContext.getId(), affiliateContext);
        }
        for (T affiliate : affiliates)
        {
          list.add(new ContextualizedNodeAffiliate<T>(affiliate, contextMap.get(affiliate.getNodeContextId())));
        }
        
        // When cache is false the list is built and returned but not stored, so later cached calls
        // still go to the DAO.
        if (cache)
        {
         ContextualizedNodeAffiliateCache.get().cacheNodeAffiliates(nodeId, (List) list); 
        }
      }
      
      return list;
  }


  @Override
  public List<ContextualizedNodeAffiliate<T>> loadHeavyContextualizedAffiliates(Id nodeId, AssociatedObjectType objectKind)
      throws PersistenceException
  {
      if(!Id.isValidPkId(nodeId))
      {
        throw new IllegalArgumentException("Valid node id must be specified");
      }

      // Unlike loadContextualizedAffiliates, this path never reads or fills the cache; each call
      // goes to the DAO.
      List<HeavyNodeAffiliateContext> heavyAffiliateContexts = _affiliateContextDao.loadAffiliateContextListByNodeHeavy(_module.getAffiliateTypeIdentifier(), nodeId, objectKind);
      HashMap<Id, HeavyNodeAffiliateContext> contextMap = new HashMap<Id, HeavyNodeAffiliateContext>();
      List<ContextualizedNodeAffiliate<T>> list = new ArrayList<ContextualizedNodeAffiliate<T>>();
      List<NodeAffiliateContext> affiliateContexts = new ArrayList<NodeAffiliateContext>();
      
      for (HeavyNodeAffiliateContext heavyAffiliateContext : heavyAffiliateContexts)
      {
        NodeAffiliateContext affiliateContext = heavyAffiliateContext.getNodeAffiliateContext();
        affiliateContexts.add(affiliateContext);
        // Keyed by the light context id so the affiliate's getNodeContextId() can find the heavy
        // wrapper and its node.
        contextMap.put(affiliateContext.getId(), heavyAffiliateContext);
      }
      
      List<T> affiliates = _module.get(affiliateContexts);
      
      for (T affiliate : affiliates)
      {
        HeavyNodeAffiliateContext heavyContext = contextMap.get(affiliate.getNodeContextId());
        list.add(new ContextualizedNodeAffiliate<T>(affiliate, heavyContext.getNodeAffiliateContext(), heavyContext.getNode()));
      }
      
      return list;
  }


  @Override
  public ContextualizedNodeAffiliate<T> loadContextualizedAffiliate(Id nodeId, String affiliateIdentifier, AssociatedObjectType objectKind)
      throws PersistenceException
  {
        if(!Id.isValidPkId(nodeId) || StringUtil.isEmpty(affiliateIdentifier))
        {
          throw new IllegalArgumentException("Valid node id and affiliateIdentifier must be provided");
        }
      
        ContextualizedNodeAffiliate<T> contextualizedAffiliate;
        
        // see if the cache can provide the contextualizedAffiliate
        contextualizedAffiliate = (ContextualizedNodeAffiliate<T>) ContextualizedNodeAffiliateCache.get().getContextualizedNodeAffiliate(nodeId, _module.getAffiliateTypeIdentifier(), affiliateIdentifier, objectKind);
        // On a miss the DAO load takes overrides into account.
        if(contextualizedAffiliate == null)
        {
          // otherwise query the DAO
          NodeAffiliateContext affiliateContext = 
              _affiliateContextDao.loadOverrideSensitiveAffiliateContextByNode(
                  affiliateIdentifier, 
                  _module.getAffiliateTypeIdentifier(), 
                  nodeId, 
                  objectKind);
          
          if(affiliateContext != null)
          {
            T affiliate = _module.get(affiliateContext);
            // create the return object
            contextualizedAffiliate = new ContextualizedNodeAffiliate<T>(affiliate, affiliateContext);
            // cache the result
            ContextualizedNodeAffiliateCache.get().cacheNodeAffiliate(nodeId, contextualizedAffiliate);
          }
        }
        
        // Null when neither the cache nor the DAO has a context for this affiliate at the node.
        return contextualizedAffiliate;
  }



  @Override
  public NodeAffiliateContext save(NodeAffiliate affiliate, NodeAffiliateContext.LockProfile lockProfile, Id nodeId)
      throws InstitutionalHierarchyException
  {
    if(affiliate == null)
    {
      throw new IllegalArgumentException("affiliate parameter is required");
    }

    if(!Id.isValidPkId(nodeId))
    {
      throw new IllegalArgumentException("nodeId parameter is required");
    }
    
    NodeAffiliateContext context =
        _affiliateContextDao.loadAffiliateContextByNode(
            _module.getAffiliateTypeIdentifier(),
            affiliate.getAffiliateIdentifier(),
            nodeId,
            affiliate.getApplicableNodeObjectType());
      
    try
    {
      // A missing context means the affiliate is not in the hierarchy yet. introduceAffiliate
      // creates contexts on every non-root node, so the reload below can find this one.
      if(context == null)
      {
        // the affiliate hasn't yet been introduced into the database, so introduce it now
        affiliate = introduceAffiliate((T) affiliate, nodeId);
        // now we should be able to load the context
        context = 
            _affiliateContextDao.loadAffiliateContextByNode(
              _module.getAffiliateTypeIdentifier(),
              affiliate.getAffiliateIdentifier(),
              nodeId,
              affiliate.getApplicableNodeObjectType());
      }
      
      // A non-null override id means an ancestor context locks this affiliate, so it cannot be
      // changed here. The locking node is found through the overriding context.
      if(context.getContextOverrideId() != null)
      {
        Node parentNode =
          _nodeMgr.loadNodeById(_affiliateContextDao.loadById(context.getContextOverrideId()).getNodeId());
        Node node = _nodeMgr.loadNodeById(nodeId);
        
        throw new InstitutionalHierarchyException("Cannot set an affiliate at node " + node.getIdentifier()
            + ", because it's locked at node [" + parentNode.getIdentifier() + "]",
            InstitutionalHierarchyException.ErrorKey.NotAllowedToOverrideLockedAffiliate);
      }
      
      // release any affiliates that have been locked below this, if the lock is lifted at this level
      if(context.isNodeLocked() && !lockProfile.nodeLocked)
      {
        _affiliateContextDao.setChildContextOverrides(context, null);
      }
      // lock any affiliates that are below this level
      else if(!context.isNodeLocked() && lockProfile.nodeLocked)
      {
        // Children now point at this context as the one that locks them.
        _affiliateContextDao.setChildContextOverrides(context, context.getId());
      }
      
      // set the current lock profile
      context.setLockProfile(lockProfile);
      
      // isNew is false because the context was loaded or created above.
      saveAffiliate((T)affiliate, context, false);
    }
    catch(KeyNotFoundException knfe)
    {
      throw new InstitutionalHierarchyException(
          "Specified node does not exist: [" + nodeId+ "]", 
          knfe, 
          InstitutionalHierarchyException.ErrorKey.Generic);
    }
    catch(PersistenceException e)
    {
      throw new InstitutionalHierarchyException("Error saving affiliate context", e,
          InstitutionalHierarchyException.ErrorKey.Generic);
    }
    return context;
  }
  
  
  @Override
  public T introduceAffiliate(T affiliateTemplate, Id nodeId)
      throws PersistenceException
  {
    if(affiliateTemplate == null)
    {
      throw new IllegalArgumentException("affiliateTemplate parameter is required");
    }

    if(!Id.isValidPkId(nodeId))
    {
      throw new IllegalArgumentException("nodeId parameter is required");
    }
    
    // create the NodeAffiliateContext for all nodes (including the selected one)
    List<Node> nodes = _nodeMgr.loadAllChildren(_nodeMgr.loadRootNode().getNodeId());
    for(Node node : nodes)
    {
      // no context is created for the root node
      if(!_nodeMgr.isRootNode(node.getNodeId()))
      {
        NodeAffiliateContext context =
            _affiliateContextDao.loadAffiliateContextByNode(
                _module.getAffiliateTypeIdentifier(),
                affiliateTemplate.getAffiliateIdentifier(),
                node.getNodeId(),
                affiliateTemplate.getApplicableNodeObjectType());
        // only creates or repairs the context where needed
        establishAffiliateContext(affiliateTemplate, node.getNodeId(), context);
      }
    }
    
    // after everything above, a cache flush is necessary
    ContextualizedNodeAffiliateCache.get().clear();
    
    // loading the contextualized affiliate also caches the result
    ContextualizedNodeAffiliate<T> context =
        loadContextualizedAffiliate(nodeId, affiliateTemplate.getAffiliateIdentifier(), affiliateTemplate.getApplicableNodeObjectType());
    return context.getNodeAffiliate();
  }


  @Override
  public void delete(NodeAffiliate affiliate)
  {
    if(affiliate == null)
    {
      throw new IllegalArgumentException("affiliate parameter is required");
    }
    
    try
    {
      // in order to make sure we properly clear the cache on this one we need get the nodeId before we delete
      Id nodeId = _affiliateContextDao.loadById(affiliate.getNodeContextId()).getNodeId();
      
      _affiliateContextDao.deleteById(affiliate.getNodeContextId());
      ((NodeAffiliateModule) _module).delete(affiliate);
      
      // clear the cache items for the known node
      ContextualizedNodeAffiliateCache.get().clearForNode(nodeId, _module.getAffiliateTypeIdentifier());
    }
    catch(KeyNotFoundException e)
    {
      // A KeyNotFoundException from the lookup or the delete becomes this unchecked exception.
      throw new PersistenceRuntimeException(
        "The given affiliate doesn't actually exist in the database: [" 
        + _module.getAffiliateTypeIdentifier() + "::" + affiliate.getAffiliateIdentifier().toString() + "]");
    }
  }


  @Override
  public void createAffiliates(NodeAffiliateModule<T> module, NodeInternal node)
      throws PersistenceException, InstitutionalHierarchyException
  {
    // fail fast on invalid input
    if(null == module || null == node || !Id.isValidPkId(node.getId()))
    {
      throw new IllegalArgumentException("valid module and node values are required");
    }
    
    // if this is the top level of the hierarchy, simply create all node affiliates
    boolean isTopLevel = _nodeMgr.isRootNode(node.getParentId());
    if(isTopLevel)
    {
      try
      {
        List<T> affiliates = module.getAllAffiliates();
        for (T affiliate : affiliates)
        {
          establishAffiliateContext(affiliate, node.getId(), null);
        }      
      }
      catch(Exception e)
      {
        // Any failure while listing or creating affiliates is wrapped, including runtime
        // exceptions.
        throw new InstitutionalHierarchyException(
            "Error getting affiliate list for module: " + module.getAffiliateTypeIdentifier(),
            e,
            InstitutionalHierarchyException.ErrorKey.Generic);
      }
    }
    // if this node is deeper in the hierarchy, following parent contexts is the best way to proceed
    else
    {
      // Reads the parent's contexts without caching. Here null is passed as the object type.
      List<ContextualizedNodeAffiliate<T>> affiliates = loadContextualizedAffiliates(node.getParentId(), null, false);
      for (ContextualizedNodeAffiliate<T> affiliate : affiliates)
      {
        // carry the parent's lock state over to the new node
        createLockSensitiveAffiliateContext(affiliate, node.getId());
      }
    }
  }


  /**
   * This creates an affiliate context that is sensitive to the parent context in the context of affiliate creation.
   *
   * @param parentAffiliate
   *          The affiliate that should be used as a basis for creating the {@link NodeAffiliateContext}.
   * @param nodeId
   *          The node being created.
   */
  private void createLockSensitiveAffiliateContext(
      ContextualizedNodeAffiliate<T> parentAffiliate,
      Id nodeId)
  {
    // The new child is locked by whichever context locks the parent. If the parent is locked
    // itself, that is the parent's own context. Otherwise it is whatever override the parent
    // carries, which may be null. Example: node A is locked with context 10, so child B gets
    // override 10, and B's new child C also gets override 10.
    Id contextId = null;
    if(parentAffiliate.getContext().isNodeLocked())
    {
      contextId = parentAffiliate.getContext().getId();
    }
    else
    {
      contextId =  parentAffiliate.getContext().getContextOverrideId();
    }
    
    // now we can establish the context for this affiliate
    NodeAffiliateContext context = new NodeAffiliateContext(
        parentAffiliate.getNodeAffiliate(),
        _module.getAffiliateTypeIdentifier(),
        NodeAffiliateContext.DEFAULT_LOCK_PROFILE,
        nodeId,
        contextId);
    
    saveAffiliate(parentAffiliate.getNodeAffiliate(), context, true);
  }
  
  
  /**
   * Creates the affiliate context if it is missing, or re-saves it if the module no longer finds its affiliate.
   * @param affiliate
   * @param nodeId
   * @param context
   */
  private void establishAffiliateContext(T affiliate, Id nodeId, NodeAffiliateContext context)
  {
    // this doesn't yet exist, so create the shell item
    if(context == null)
    {
      // A fresh context starts with the default lock profile and no override.
      context = new NodeAffiliateContext(
          affiliate,
          _module.getAffiliateTypeIdentifier(),
          NodeAffiliateContext.DEFAULT_LOCK_PROFILE,
          nodeId,
          null);
      
      saveAffiliate(affiliate, context, true);
    }
    // this exists, so let's make sure it's still pointing to our data source. if not, re-inflate it and make sure
    // we re-save
    else if(_module.get(context) == null)
    {
      context.reset();
      saveAffiliate(affiliate, context, true);
    }
  }
  
  
  private void saveAffiliate(T affiliate, NodeAffiliateContext context, boolean isNew)
  {
    // The context is persisted before the module saves the affiliate against it. The cache is
    // cleared only after both writes.
    _affiliateContextDao.persist(context);
    _module.save(affiliate, context, isNew);
    
    // clear the cache for the node the context belongs to
    ContextualizedNodeAffiliateCache.get().clearForNode(context.getNodeId(), _module.getAffiliateTypeIdentifier());
  }
  
  
  private NodeAffiliateModule<T> _module;
  private NodeAffiliateContextDAO _affiliateContextDao;
  private NodeManager _nodeMgr = null;
}
