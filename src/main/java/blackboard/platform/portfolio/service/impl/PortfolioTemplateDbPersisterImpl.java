/*
 * Saves and deletes portfolio templates, keeping each template paired with its own portfolio style
 * row. On insert with no style, persist finds the layout whose layout id is "default", saves a new
 * style for it and points the template at it before writing the template row. deleteById loads the
 * template to learn its style, deletes the template row, then deletes that style. Each public
 * method has a no-connection overload that passes null, and every step runs inside one
 * DatabaseTransaction handed to the default ConnectionManager.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.platform.portfolio.PortfolioLayout;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioTemplateDbPersister;

import java.sql.Connection;
import java.util.Collection;

public class PortfolioTemplateDbPersisterImpl extends NewBaseDbPersister<PortfolioTemplate> implements PortfolioTemplateDbPersister
{
	public PortfolioTemplateDbPersisterImpl()
	{
		super(false);
	}

	public void persist(final PortfolioTemplate portfolioTemplate) throws ValidationException, PersistenceException
	{
	    // Passes a null connection, leaving the choice of connection to performTransaction.
	    persist(portfolioTemplate, null);
	}
	
	public void persist(final PortfolioTemplate portfolioTemplate, Connection con) throws ValidationException, PersistenceException
	{
	    // Style creation and the template write share this transaction, so a failure in either
	    // leaves neither saved.
	    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
        {
            @Override
            public void run(Connection con) throws PersistenceException,
                    ValidationException
            {
                // Only inserts get a generated style; an update keeps whatever style id the
                // template already carries.
                if (PersistUtil.willRequireInsert(portfolioTemplate.getId()))
                {
                    // When inserting without a style, create one that uses the "default" layout
                    Id styleId = portfolioTemplate.getPortfolioStyleId();
                    if (styleId == null || !styleId.isSet())
                    {        
                        PortfolioStyle ps = new PortfolioStyle();
                        Id layoutId = null;
                        // Scans every layout and takes the first whose layout id equals "default";
                        // with no match layoutId stays null.
                        Collection<PortfolioLayout> layoutList = PortfolioStyleDbLoader.Default.getInstance().getAllPortfolioLayouts(con);
                        for (PortfolioLayout layout : layoutList)
                        {
                            if ("default".equals(layout.getLayoutId()))
                            {
                                layoutId = layout.getId();
                                break;
                            }
                        }
                        if (layoutId == null || !layoutId.isSet())
                        {
                            // With no usable default layout nothing has been written yet, so the
                            // insert stops before any row exists.
                            throw new IllegalStateException();
                        }
                        ps.setPortfolioLayoutId(layoutId);
                    
                        // The style is saved first so its new id exists before the template row
                        // refers to it through prtfl_style_pk1.
                        PortfolioStyleDbPersister.Default.getInstance().persist(ps, con);
                        portfolioTemplate.setPortfolioStyleId(ps.getId());
                    }            
                }  
                // Runs for inserts and updates alike, after any style has been attached.
                doPersist(PortfolioTemplateDbMap.MAP, portfolioTemplate, con);
            }   
              
        };
        
        ConnectionManager.getDefaultInstance().performTransaction(dt, con);
	}

	public void deleteById(final Id id) throws KeyNotFoundException, PersistenceException
	{
	    deleteById(id, null);
	}
	
	public void deleteById(final Id id, Connection con) throws KeyNotFoundException, PersistenceException
	{		
		// Loading comes first because the style id is needed after the template row is gone.
		DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
		{
			@Override
			public void run(Connection con) throws PersistenceException
			{				
				PortfolioTemplate pt; //to get prtfl_style_pk1
				try
				{
					pt = PortfolioTemplateDbLoader.Default.getInstance().loadById(id, con);
				}
				catch (KeyNotFoundException e)
				{
					// An id with no template row is treated as already deleted, so the call
					// succeeds without touching any row.
					return;  //nothing to do...
				}
				
				// The template row is removed before its style, since the template row refers to
				// the style.
				runQuery(new DeleteByIdQuery(PortfolioTemplateDbMap.MAP, "id", id), con);
				
				//then remove prtfl_style entry...
				PortfolioStyleDbPersister.Default.getInstance().deleteById(pt.getPortfolioStyleId(), con);
			}			
		};
		
		try
        {
            ConnectionManager.getDefaultInstance().performTransaction(dt, con);
        }
        catch (ValidationException e)
        {
            // Only PersistenceException is declared here, so a ValidationException from the
            // transaction is wrapped in one.
            throw new PersistenceException(e);
        }
	}
}
