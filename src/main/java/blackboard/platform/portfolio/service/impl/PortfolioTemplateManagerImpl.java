/*
 * Guards portfolio template operations with entitlement checks and hands the real work to the
 * template and page template loaders and persisters. Each operation checks one Entitlement
 * constant first, so a caller without it fails before any database access. Persistence failures
 * come back as RuntimeException, except a missing key from loadById. Copying runs in one
 * transaction that clones the template, its style and all its page templates under the new
 * template id.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbPersister;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.PortfolioTemplateDbPersister;
import blackboard.platform.portfolio.service.PortfolioTemplateManagerEx;
import blackboard.platform.portfolio.service.PortfolioTemplateSearch;
import blackboard.platform.security.AccessException;

import java.sql.Connection;
import java.util.List;

/**
 * This is an implementation of {@link PortfolioTemplateManagerEx}, including a
 * copy method.
 *
 */
public class PortfolioTemplateManagerImpl implements PortfolioTemplateManagerEx
{    
    public void deleteById(final Id id)
	{
	    // Checked before the delete, so an unentitled caller never reaches the persister.
	    Entitlement.DELETE.checkEntitlement();	    
	    
		try
		{			
			PortfolioTemplateDbPersister.Default.getInstance().deleteById(id);
		}
		catch (PersistenceException e)
		{
		    throw new RuntimeException(e);
		}
	}
	
	public PortfolioTemplate loadById(final Id id) throws AccessException, KeyNotFoundException
	{    
	    try
	    {
	        return PortfolioTemplateDbLoader.Default.getInstance().loadById(id);
	    }
	    catch (KeyNotFoundException ex)
	    {
	        throw ex;
	    }
	    catch (PersistenceException e)
	    {
	        throw new RuntimeException(e);
	    }    
	}
	
	public void persist(final PortfolioTemplate porfolioTemplate) throws AccessException, ValidationException
	{
        // An id that still needs an insert means a new template and requires CREATE; any other id
        // is an update and requires MODIFY.
        if (PersistUtil.willRequireInsert(porfolioTemplate.getId()))
        {
            Entitlement.CREATE.checkEntitlement();
        }
        else
        {
            Entitlement.MODIFY.checkEntitlement();
        }

	    try
	    {
    	    PortfolioTemplateDbPersister.Default.getInstance().persist(porfolioTemplate);
	    }
	    catch (PersistenceException e)
	    {
	        throw new RuntimeException(e);
	    }
	}

    /* (non-Javadoc)
     * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#isCopyEntitled()
     */
    public boolean isCopyEntitled()
    {   
        // These entitlement queries return a boolean without throwing, unlike checkEntitlement
        // used by the operations.
        return Entitlement.COPY.isEntitled();
    }

    /* (non-Javadoc)
     * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#isCreateEntitled()
     */
    public boolean isCreateEntitled()
    {
        return Entitlement.CREATE.isEntitled();
    }

    /* (non-Javadoc)
     * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#isDeleteEntitled()
     */
    public boolean isDeleteEntitled()
    {
        return Entitlement.DELETE.isEntitled();
    }

    /* (non-Javadoc)
     * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#isModifyEntitled()
     */
    public boolean isModifyEntitled()
    {
        return Entitlement.MODIFY.isEntitled();
    }

    /* (non-Javadoc)
     * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#isMoveEntitled()
     */
    public boolean isMoveEntitled()
    {
        return Entitlement.MOVE.isEntitled();
    }

    /* (non-Javadoc)
     * @see blackboard.platform.portfolio.service.PortfolioTemplateManagerEx#isViewEntitled()
     */
    public boolean isViewEntitled()
    {
        return Entitlement.VIEW.isEntitled();
    }
    
    public List<PortfolioTemplate> search(PortfolioTemplateSearch query) throws AccessException
    {
        // Requires VIEW before any search query runs.
        Entitlement.VIEW.checkEntitlement();
        
        try
        {
            return PortfolioTemplateDbLoaderEx.Default.getInstance().search(query);
        }
        catch (PersistenceException e)
        {
            throw new RuntimeException(e);
        }
    }

	/**
	 * Copies a template and everything hanging off it inside one transaction, and leaves the new
	 * template in _result for the caller to read back.
	 */
	private class CopyPortfolioTransaction extends DatabaseTransaction
	{
		private final Id _srcId;
		private final String _newName;
		
		public CopyPortfolioTransaction(Id srcId, String newName)
		{
			super(CopyPortfolioTransaction.class.getName());
			_srcId = srcId;
			_newName = newName;
		}

		@Override
		public void run(Connection con) throws PersistenceException, ValidationException 
		{
			PortfolioTemplate target = PortfolioTemplateDbLoader.Default.getInstance().loadById(_srcId, con);
			
			// Kept because the source id is cleared next but is still needed to find the source
			// page templates.
			Id srcPortfolioTempId = target.getId();
			// An unset id makes the persister insert a new row instead of updating the source; the
			// work context is cleared as well, so the copy carries none.
			target.setId(Id.UNSET_ID);
			target.setWorkContextId(Id.UNSET_ID);
			// A null name keeps the source template's name on the copy.
			if(_newName != null)
			{
				target.setName(_newName);
			}
			// The copy gets its own duplicated style; since the style id is now set, the template
			// persister does not create a default style for it.
			target.setPortfolioStyleId(PortfolioStyleDbPersister.Default.getInstance().copy(target.getPortfolioStyleId(), con).getId());
			
			// After this insert the copy has its new id, which the page templates below point at.
			PortfolioTemplateDbPersister.Default.getInstance().persist(target, con);
			
			List<PortfolioPageTemplate> poPageTemplateList = PortfolioPageTemplateDbLoader.Default.getInstance().loadByPortfolioTemplateId(srcPortfolioTempId, con);
			if(poPageTemplateList != null && poPageTemplateList.size()>0)
			{
				for(PortfolioPageTemplate pageTemplate : poPageTemplateList)
				{
					// Each source page template is turned into a new row under the copy by
					// clearing its id and repointing its parent; the source pages stay as they
					// were.
					pageTemplate.setId(Id.UNSET_ID);
					pageTemplate.setPortfolioTemplateId(target.getId());
					PortfolioPageTemplateDbPersister.Default.getInstance().persist(pageTemplate,con);
				}
			}
			// Read back by copyPortfolioTemplate through getResult after the transaction
			// completes.
			_result =  target;
		}
	}
	
	public PortfolioTemplate copyPortfolioTemplate(Id srcId, String newName) throws Exception {
		// Outside the try, so a missing COPY entitlement propagates as thrown rather than being
		// wrapped.
		Entitlement.COPY.checkEntitlement();
		try {
			CopyPortfolioTransaction trans = new CopyPortfolioTransaction(srcId, newName);
			ConnectionManager.getDefaultInstance().performTransaction(trans);
			
			PortfolioTemplate target = (PortfolioTemplate)trans.getResult();
			return target;
		} catch (Exception exception) {
			exception.printStackTrace();
			throw new RuntimeException("error while persisting (copy) Portfolio Template " , exception);
		}	
	}
}
