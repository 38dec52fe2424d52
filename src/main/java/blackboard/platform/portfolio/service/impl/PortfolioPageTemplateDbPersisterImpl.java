/*
 * Saves, deletes and reorders PortfolioPageTemplate rows, and stores or removes their
 * content-template links, on top of NewBaseDbPersister. Templates go through
 * PortfolioPageTemplateDbMap.MAP, while each link supplies its own map. persist, deleteById and
 * changeDisplayOrder each have an overload without a connection that passes null to the connection
 * form. Reordering runs a ReorderListTransaction subclass whose persist hook saves the moved
 * template. The two content methods wrap their loops in a DatabaseTransaction, so a list is
 * handled as one unit, and they turn ValidationException into PersistenceException.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.Identifiable;
import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbPersister;

import java.sql.Connection;
import java.util.List;

public class PortfolioPageTemplateDbPersisterImpl extends NewBaseDbPersister<Identifiable> implements PortfolioPageTemplateDbPersister
{

  public PortfolioPageTemplateDbPersisterImpl() {
    super(false);
  }
  
  @Override
  public void persist(PortfolioPageTemplate portfolioTemplate) throws ValidationException, PersistenceException
  {
    persist(portfolioTemplate, null);
  }

  @Override
  public void persist(PortfolioPageTemplate portfolioTemplate, Connection con) throws ValidationException, PersistenceException
  {
    doPersist(PortfolioPageTemplateDbMap.MAP, portfolioTemplate,con);
  }

  @Override
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id,null);
  }

  @Override
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The delete is by the property named "id" in the template map.
    runQuery(new DeleteByIdQuery(PortfolioPageTemplateDbMap.MAP,"id",id), con);
  }

  @Override
  public void changeDisplayOrder(int newPos, int oldPos, PortfolioPageTemplate portfolioPageTemplate,
      ReorderListTransaction.ReorderType moveUpOrDown, ReorderListTransaction.ObjectType object) throws ValidationException, PersistenceException
  {
    changeDisplayOrder(newPos, oldPos, portfolioPageTemplate, moveUpOrDown, object, null);
    
  }

  @Override
  public void changeDisplayOrder(int newPos, int oldPos, final PortfolioPageTemplate portfolioPageTemplate,
      ReorderListTransaction.ReorderType moveUpOrDown, ReorderListTransaction.ObjectType object, Connection con) throws ValidationException, PersistenceException
  {
    // The constructor takes the old position before the new one, which is the reverse of this
    // method's parameters. The template's own Id and its portfolio template Id are passed along
    // with the direction and object type.
    new ReorderListTransaction (_pm, oldPos, newPos, 
        portfolioPageTemplate.getId(), 
        portfolioPageTemplate.getPortfolioTemplateId(), moveUpOrDown, object) {
        // This is the hook the reorder transaction calls to save the moved template; its con
        // parameter is the transaction's connection, not the outer one.
        protected void persist(Connection con) throws ValidationException, PersistenceException
        {
          PortfolioPageTemplateDbPersisterImpl.this.doPersist(PortfolioPageTemplateDbMap.MAP, portfolioPageTemplate,con);
        }
    }.perform(con);
  }
  
  public void persistContent(final List<PortfolioPageContentTemplateLink> pctlList, final Connection con) throws PersistenceException {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      public void run(Connection con) throws PersistenceException, ValidationException
      {
         for(PortfolioPageContentTemplateLink pctl : pctlList) {
           // Each link provides its own DbObjectMap, so links are not saved through the template
           // map.
           DbObjectMap newMap = pctl.getPortfolioPageContentTemplateMapping();
           PortfolioPageTemplateDbPersisterImpl.this.doPersist(newMap,pctl,con);
         }
      }
    };
    try
    {
      // The caller's connection is handed to performTransaction, and run receives the connection
      // to use for every link in the list.
      ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }
    catch (ValidationException e)
    {
      // Validation failures from any link surface as PersistenceException, the only checked
      // exception this method declares.
      throw new PersistenceException(e);
    }
  }
  
  @Override
  public void removeContent(final List<PortfolioPageContentTemplateLink> pctlList, final Connection con) throws PersistenceException
  {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      public void run(Connection con) throws PersistenceException
      {
         for(PortfolioPageContentTemplateLink pctl : pctlList) {
           // Each link is deleted by its own Id, through its own mapping.
           PortfolioPageTemplateDbPersisterImpl.this.runQuery(
               new DeleteByIdQuery(pctl.getPortfolioPageContentTemplateMapping(),"id",pctl.getId()),con);
         }
      }
    };
    try
    {
      ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }
    catch (ValidationException e)
    {
      throw new PersistenceException(e);
    }
  }


}
