/*
 * Writes and removes e-portfolio templates and their dependent data; each public operation has one
 * variant that takes a Connection and one that passes null to it. Saving runs in a
 * DatabaseTransaction which, when inserting a template that has no style, first creates a style on
 * the layout whose layout id is "default". Deleting by id or by work context runs in a named
 * transaction. It rejects templates that have proxy deployments, purges SOG and rubric
 * associations for the template and its direct children, and removes its deployments. It then
 * deletes the template rows and finally the style of every template collected along the way.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.GenericUpdateQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.common.instrument.service.InstrumentEventHandler;
import blackboard.platform.common.instrument.service.InstrumentEventHandlerFactory;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.DeploymentManager;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.service.EPortfolioProxySearchQuery;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoader;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.EPortfolioTemplateDbPersister;
import blackboard.platform.portfolio.service.EPortfolioTemplateDeployment;
import blackboard.platform.portfolio.service.EPortfolioTemplateDeploymentDbMap;
import blackboard.platform.portfolio.service.PortfolioHasProxiesException;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.platform.query.Criteria;
import blackboard.platform.rubric.RubricDeletionManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/** Implementation of EPortfolioTemplateDbPersister
 */
public class EPortfolioTemplateDbPersisterImpl
	extends NewBaseDbPersister<Identifiable>
	implements EPortfolioTemplateDbPersister
{
	public EPortfolioTemplateDbPersisterImpl()
	{   	  
		super(false);
	}

	@Override
	public void persist(final EPortfolioTemplate portfolioTemplate) throws ValidationException, PersistenceException
	{
		persist( portfolioTemplate, null );
	}
    
     @Override
     public void persist(final blackboard.platform.portfolio.EPortfolioTemplate portfolioTemplate, Connection con )
         throws ValidationException, PersistenceException
     {
         // Style creation and the template write both use the connection handed to run, so they
         // take part in the same transaction.
         DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
         {
             @Override
             public void run(Connection connection) 
                 throws PersistenceException, ValidationException
             {
                 // A style is supplied only on insert; an update whose style id is unset is
                 // written as it is.
                 if(PersistUtil.willRequireInsert(portfolioTemplate.getId()))
                 {
                     Id sid = portfolioTemplate.getPortfolioStyleId();
                     // A null id and an id whose isSet is false both count as missing.
                     if(sid == null || !sid.isSet()) {
                         // new templates without a style get one using the "default" layout
                         PortfolioStyle ps = new PortfolioStyle();
                         Id layoutId = null;
                         Collection<PortfolioLayout> layoutList = 
                             PortfolioStyleDbLoader.Default.getInstance().getAllPortfolioLayouts(connection);
                         // The first layout whose layoutId equals "default" is used and the loop
                         // stops; an empty collection leaves layoutId null.
                         for (PortfolioLayout layout : layoutList) {
                             if ("default".equals(layout.getLayoutId())) {
                                 layoutId = layout.getId();
                                 break;
                             }
                         }
                         // With no default layout this throws IllegalStateException before either
                         // the new style or the template is written.
                         if(layoutId == null || !layoutId.isSet()) {
                             throw new java.lang.IllegalStateException();
                         }
                         ps.setPortfolioLayoutId(layoutId);
                         // The style must be persisted before its id is read on the next line,
                         // because that id is what the template row stores.
                         PortfolioStyleDbPersister.Default.getInstance().persist(ps, connection);
                         portfolioTemplate.setPortfolioStyleId(ps.getId());
                     }
                 }
                 
                 // Writes through the full MAP, so every mapped column is included, not just the
                 // listing subset.
                 doPersist(EPortfolioTemplateDbMap.MAP, portfolioTemplate,
                           connection);
             }
         };

         ConnectionManager.getDefaultInstance().performTransaction(dt, con);
     }
     
	@Override
	public void deleteById(Id portfolioTemplateId) throws  KeyNotFoundException, PersistenceException
 	{
 		deleteById(portfolioTemplateId, null);
 	}
   
	@Override
	public void deleteById(Id portfolioTemplateId, Connection con) throws 
		KeyNotFoundException, PersistenceException	
	{
		// Runs through runTransaction, which turns a ValidationException into a
		// PersistenceException.
		DeleteByIdTxn deleteTxn = new DeleteByIdTxn(portfolioTemplateId);
		runTransaction(deleteTxn, con);
	}
    
	@Override
	public void deleteByWorkContextId(Id coursePk1) throws PersistenceException
	{
		deleteByWorkContextId(coursePk1, null);
	}

    @Override
    public void deleteByWorkContextId(Id coursePk1, Connection con) throws PersistenceException
    {
        DeleteByWorkContextIdTxn deleteTxn = new DeleteByWorkContextIdTxn(coursePk1);
        runTransaction(deleteTxn, con);        
    }

    private void deleteInstrumentsByWorkContextId(Id coursePk1, Connection con) throws PersistenceException
    {
        // Only the parent templates of the work context are loaded here; their direct children are
        // found inside deleteInstrumentData through loadByParentId.
        final List<EPortfolioTemplate> eptList = loadParentTemplatesByWorkContextId( coursePk1, con );
        List<EPortfolioTemplate> allTemplatesToBeDeleted = null;
        // If no parents are found the collected list stays null, so deleteStyleData does nothing,
        // but the bulk row delete below still runs.
        if (eptList!=null && eptList.size()>0)
        {
            allTemplatesToBeDeleted = new ArrayList<EPortfolioTemplate>();
            for (EPortfolioTemplate ept : eptList)
            {
                final  List<EPortfolioTemplate> deletedTemplates = deleteInstrumentData( ept, con );
                allTemplatesToBeDeleted.addAll(deletedTemplates);
            }
        }

        // Template rows are deleted after their associations and deployments are cleared and
        // before the styles, so styles go only after the matching template rows.
        deleteAllInstrumentsByWorkContextId( coursePk1, con );
        deleteStyleData(allTemplatesToBeDeleted, con);

    }

    /**
     * A KeyNotFoundException from the bulk delete is swallowed, so a work context with no
     * templates is not an error.
     */
    private void deleteAllInstrumentsByWorkContextId( Id coursePk1, Connection con ) throws PersistenceException
    {
        DeleteByIdQuery query = null;
        try {
            query = new DeleteByIdQuery(EPortfolioTemplateDbMap.MAP, "workContextId", coursePk1);
            super.runQuery(query, con);
        }
        catch(KeyNotFoundException knfe) {
          //suppress the exception
        }

    }
    
    /**
     * Maps KeyNotFoundException to null, which the caller treats the same as an empty list.
     */
    private List<EPortfolioTemplate> loadParentTemplatesByWorkContextId( Id coursePk1, Connection con ) throws PersistenceException
    {
        List<EPortfolioTemplate> result = null;
        try {
            result = EPortfolioTemplateDbLoader.Default.getInstance().loadParentByWorkContextId(coursePk1, con);
        } catch (KeyNotFoundException knfe) {
            result = null;
        }
        return result;
    }

    /**
     * Order: associations and deployments are cleared first, then the rows whose parentId is this
     * template, then the template row, and the styles last.
     */
    private void deleteInstrumentById(Id portfolioTemplateId, Connection con) throws KeyNotFoundException, PersistenceException{
        EPortfolioTemplate pt = null;
        try {
            // An unknown id returns quietly, so deleting a missing template does nothing even
            // though KeyNotFoundException is declared.
            pt = EPortfolioTemplateDbLoader.Default.getInstance().loadById(portfolioTemplateId, con);
        } catch (KeyNotFoundException e) {
            return;
        }
        List<EPortfolioTemplate> allTemplatesToBeDeleted = deleteInstrumentData(pt, con);
        // Removes rows whose parentId equals this id, which is one level of children.
        runQuery(new DeleteByIdQuery(EPortfolioTemplateDbMap.MAP, "parentId", pt.getId()), con);
        runQuery(new DeleteByIdQuery(EPortfolioTemplateDbMap.MAP, "id", portfolioTemplateId), con);
        
        deleteStyleData(allTemplatesToBeDeleted, con);
    }
    
    /**
     * A null or empty list does nothing. Each template's style is deleted on its own, and a
     * KeyNotFoundException is ignored. That covers, for example, two templates in the list sharing
     * one style, where the second delete finds it already gone.
     */
    private void deleteStyleData(List<EPortfolioTemplate> allTemplatesToBeDeleted, Connection con) throws PersistenceException{
        if (allTemplatesToBeDeleted!=null && allTemplatesToBeDeleted.size()>0)
        {
            PortfolioStyleDbPersister portfolioStyleDbPersister = PortfolioStyleDbPersister.Default.getInstance();
            for (EPortfolioTemplate ept: allTemplatesToBeDeleted)
            {
                try {
                    portfolioStyleDbPersister.deleteById(ept.getPortfolioStyleId(), con);
                } catch (KeyNotFoundException e) {
                    //ignore
                }
                
            }
        }
    }

    /**
     * delete template relationships and its deployments; fails if the template has proxy deployments
     * @param pt
     * @param con
     * @return a list of all templates that would be deleted, including the input pt and its children
     * @throws PersistenceException
     */
    private List<EPortfolioTemplate> deleteInstrumentData( EPortfolioTemplate pt, Connection con ) throws PersistenceException
    {
        // The returned list starts with pt itself, so pt's style is deleted along with those of
        // its children.
        List<EPortfolioTemplate> allTemplatesToBeDeleted = new ArrayList<EPortfolioTemplate>();
        allTemplatesToBeDeleted.add(pt);

    	EPortfolioProxySearchQuery query = new EPortfolioProxySearchQuery(pt);
		List<EPortfolioTemplate> proxies =
				EPortfolioTemplateDbLoaderEx.Default.getInstance().loadProxyDeployments(query, con);

		// The proxy check comes before any purge, so a template with proxy deployments throws
		// PortfolioHasProxiesException with nothing yet removed for it in this call.
		if( proxies != null && !proxies.isEmpty() )
		{
			throw new PortfolioHasProxiesException( pt.getTitle() + " has proxy deployments and cannot be removed" );
		}
        //purge all relationship by template Id
        List<EPortfolioTemplate> childrenTemplates = purgeRelationshipsForChildrenTemplates( pt.getId(), con );
        // childrenTemplates is null when the loader reported no children through
        // KeyNotFoundException.
        if (childrenTemplates!=null)
        {
            allTemplatesToBeDeleted.addAll(childrenTemplates);
        }
        // The children's associations are purged before the parent's own.
        purgeRelationships( pt.getId(),  con);
        
  		DeploymentManager dm = DeploymentManagerFactory.getInstance();
	  	// Deployments are looked up by the template's instrument key, and each one is removed on
	  	// the same connection.
	  	for( Deployment d : EPortfolioTemplateDbLoaderEx.Default.getInstance().getDeployments(pt.getInstrumentKey(), con ) )
		{
	  		dm.removeDeployment(d.getId(), con);
		}
	  	
        return allTemplatesToBeDeleted;
    }
    
	/**
	 * Wraps a ValidationException in a PersistenceException carrying the transaction's name, so
	 * the delete methods need to declare only persistence exceptions.
	 */
	private void runTransaction(DatabaseTransaction tx, Connection con) throws PersistenceException
	{
		try
		{
			ConnectionManager.getDefaultInstance().performTransaction(tx, con);
		}catch(ValidationException v)
		{
			throw new PersistenceException("Validation exception in: " + tx.getName(), v);
		}
	}

	/**
	 * A non-static inner class, so its run method can call the outer class's private deletion
	 * helpers.
	 */
	private class DeleteByIdTxn extends DatabaseTransaction
	{
		private final Id _id;

		public DeleteByIdTxn(Id portfolioTemplateId)
		{
			super("delete.ept.by.id");
			_id = portfolioTemplateId;
		}

		@Override
		public void run(Connection con)
		throws PersistenceException
		{
			deleteInstrumentById(_id, con);
		}  

	}

	private class DeleteByWorkContextIdTxn extends DatabaseTransaction
	{
		private final Id _workContextId;

		public DeleteByWorkContextIdTxn(Id workContextId)
		{
			super("delete.ept.by.work.context.id");
			_workContextId = workContextId;
		}

		@Override
		public void run(Connection con)
		throws PersistenceException
		{
			deleteInstrumentsByWorkContextId(_workContextId, con);
		} 

	} //end DeleteByWorkContextIdTxn inner class

    /**
     * Purges each child's SOG and rubric associations, then returns the loaded list; it returns
     * null when the loader throws KeyNotFoundException.
     */
    private List<EPortfolioTemplate> purgeRelationshipsForChildrenTemplates( Id templateId, Connection con ) throws PersistenceException
    {
        List<EPortfolioTemplate> childrenTemplateList = null;

        try
        {
            childrenTemplateList =
                    EPortfolioTemplateDbLoader.Default.getInstance().loadByParentId( templateId, con );
            if( childrenTemplateList != null && childrenTemplateList.size()>0 )
            {
                for( EPortfolioTemplate childTemplate : childrenTemplateList )
                {
                    purgeRelationships( childTemplate.getId(), con );
                }
            }
        }
        catch (KeyNotFoundException knfe)
        {
          //suppress the exception
        }
        return childrenTemplateList;
    }

    private void purgeRelationships( Id templateId, Connection con ) throws PersistenceException
    {
        deleteSogAssociations( templateId, con );
        deleteRubricAssociations( templateId, con );
    }

    /**
     * Every handler from InstrumentEventHandlerFactory is asked to drop its SOG association for
     * the template. The first exception stops the loop and is rethrown as a RuntimeException, so
     * later handlers are not called.
     */
    private void deleteSogAssociations( Id templateId, Connection con )
    {
        Collection<InstrumentEventHandler> handlerList = InstrumentEventHandlerFactory.getAll();

        for (Iterator<InstrumentEventHandler> iter = handlerList.iterator(); iter.hasNext();)
        {
            try {
                InstrumentEventHandler ieh = iter.next();
                ieh.deleteSogAssociation( templateId, EPortfolioInstrumentType.getInstrumentType(), con);
            } catch (Exception e) {
                throw new RuntimeException( e );
            }
        }
    }


    private void deleteRubricAssociations( Id templateId, Connection con ) throws PersistenceException
    {
        RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(templateId, con);
    }

    @Override
    public void updateWorkContextId(Id ePortfolioTemplateId, Id workContextId) throws KeyNotFoundException, PersistenceException 
    {
        updateWorkContextId(ePortfolioTemplateId, workContextId, null);
    }
        
    @Override
    public void updateWorkContextId(Id ePortfolioTemplateId, Id workContextId, Connection con) throws KeyNotFoundException, PersistenceException 
    {
        // Updates only the workContextId column of the row with the matching id; no other property
        // is written.
        GenericUpdateQuery query = new GenericUpdateQuery(EPortfolioTemplateDbMap.MAP);
        query.set("workContextId", workContextId);
        Criteria crit = query.getCriteria();
        crit.add(crit.equal("id", ePortfolioTemplateId));
        super.runQuery(query, con);
    }

    @Override
    public void addPortfolioDeployment(Id ePortfolioTemplateId, Id deploymentId)
            throws ValidationException, PersistenceException
    {
      addPortfolioDeployment(ePortfolioTemplateId, deploymentId, null);        
    }
    
    @Override
    public void addPortfolioDeployment(Id ePortfolioTemplateId, Id deploymentId, Connection con)
            throws ValidationException, PersistenceException
    {
        // Writes a link row through the deployment map rather than the template map; unlike
        // persist, this opens no transaction.
        EPortfolioTemplateDeployment templateDeployment =  new EPortfolioTemplateDeployment(ePortfolioTemplateId, deploymentId);
        doPersist(EPortfolioTemplateDeploymentDbMap.MAP, templateDeployment, con);
    }
}
