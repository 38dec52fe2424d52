/*
 * Service layer for portfolio page templates: it loads, deletes and reorders templates, and saves
 * templates together with their content-template links. The two save methods run all of their
 * persister calls inside a single DatabaseTransaction, so the template, its added links and its
 * removed links share one connection. The other methods each make one loader or persister call.
 * Checked failures come back as RuntimeException, and the private helpers skip a list that
 * CollectionUtils reports as empty.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbPersister;
import blackboard.platform.portfolio.service.PortfolioPageTemplateManager;
import blackboard.util.CollectionUtils;

import java.sql.Connection;
import java.util.List;

public class PortfolioPageTemplateManagerImpl implements PortfolioPageTemplateManager
{
  @Override
  public List<PortfolioPageTemplate> getPageTemplateByPrtflTmpltId(Id portfolioTemplateId)
  {
    try
    {
      return PortfolioPageTemplateDbLoader.Default.getInstance().loadByPortfolioTemplateId(portfolioTemplateId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading all portfolio page templates for a portfolio template ", exception);
    }
  }

  @Override
  public void savePortfolioPageTemplateLinks(String[] additions, String[] removals)  
  {
    // Links are built from the raw string arrays before the try block, so an exception while
    // building them reaches the caller unwrapped.
    final PortfolioPageTemplateAndArtifactLinksService pageAndArtifactLinkService = new 
      PortfolioPageTemplateAndArtifactLinksService();
    final List<PortfolioPageContentTemplateLink> additionsList = 
      pageAndArtifactLinkService.getAdditionLinks(additions);
    final List<PortfolioPageContentTemplateLink> removalsList = 
      pageAndArtifactLinkService.getRemovedLinks(removals);
    try
    {
      // Adding and removing run in one transaction on the same connection.
      ConnectionManager.getDefaultInstance().performTransaction( 
        new DatabaseTransaction(getClass().getName()) {
          @Override
          public void run(Connection con) throws PersistenceException
          {
            PortfolioPageTemplateDbPersister persister = PortfolioPageTemplateDbPersister.Default.getInstance();
            persistAddedArtifactTemplates(additionsList, con, persister);
            persistRemovedArtifactTemplates(removalsList, con, persister);
          }
      });
    } 
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }
  
  @Override
  public void savePortfolioPageTemplate(final PortfolioPageTemplate portfolioPageTemplate, 
      final List<PortfolioPageContentTemplateLink> additions,
      final List<PortfolioPageContentTemplateLink> removals)
  {
    try
    {
      ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction(getClass().getName())
      {
        public void run(Connection con) throws PersistenceException, ValidationException
        {
          PortfolioPageTemplateDbPersister persister = PortfolioPageTemplateDbPersister.Default.getInstance();
          // The template is persisted first so that getId() is set before the new links are
          // pointed at it.
          persister.persist(portfolioPageTemplate, con);
          
          if(!CollectionUtils.isEmpty(additions)) {
            //update new portfolio page template id for the new links
            for(PortfolioPageContentTemplateLink ppcl : additions) {
              ppcl.setPortfolioPageTemplateId(portfolioPageTemplate.getId());
            }
          }
          // Additions are stored before removals are deleted, both on the transaction's
          // connection.
          persistAddedArtifactTemplates(additions, con, persister);
          persistRemovedArtifactTemplates(removals, con, persister);
        }
      });
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  private void persistRemovedArtifactTemplates(
      final List<PortfolioPageContentTemplateLink> removals, 
      Connection con, 
      PortfolioPageTemplateDbPersister persister
      ) 
      throws PersistenceException
  {
    // An empty list skips the persister entirely, so no inner transaction is started for it.
    if(!CollectionUtils.isEmpty(removals)) {
        persister.removeContent(removals, con);
    }
  }

  private void persistAddedArtifactTemplates(List<PortfolioPageContentTemplateLink> additions,
      Connection con, PortfolioPageTemplateDbPersister persister) throws PersistenceException
  {
    if(!CollectionUtils.isEmpty(additions))
      persister.persistContent(additions, con);
  }

  @Override
  public void deleteById(Id id)
  {
    try
    {
      // Only the template row is deleted here; unlike page deletion, the remaining templates keep
      // their display orders.
      PortfolioPageTemplateDbPersister.Default.getInstance().deleteById(id);
    }
    catch (Exception exception)
    {
      throw new RuntimeException("Error while deleting portfolio page templates by id", exception);
    }
  }

  @Override
  public PortfolioPageTemplate getPortfolioPageTemplateById(Id pageTemplateId)
  {
    try
    {
      return PortfolioPageTemplateDbLoader.Default.getInstance().loadById(pageTemplateId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading portfolio page templates for modify ", exception);
    }
  }

  @Override
  public List<PortfolioPageTemplate> getListByPrtflTmpltIdOrderBydisplay(Id portfolioTemplateId)
  {
    try
    {
      return PortfolioPageTemplateDbLoader.Default.getInstance().getListByPrtflTmpltIdOrderBydisplay(portfolioTemplateId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading portfolio page templates odering by display order ", exception);
    }
  }

  @Override
  public void changeDisplayOrderFromLowerToHigherOrder(int newPosition, int oldPosition,
      PortfolioPageTemplate pageTemplate)
  {
    try
    {
      // moveUp with ObjectType.portfolioPageTemplate makes the persister's ReorderListTransaction
      // shift this template's list. The new position is passed before the old one.
      PortfolioPageTemplateDbPersister.Default.getInstance().changeDisplayOrder( 
          newPosition, 
          oldPosition, 
          pageTemplate, 
          ReorderListTransaction.ReorderType.moveUp , 
          ReorderListTransaction.ObjectType.portfolioPageTemplate);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while persisting the order while reordering from a smaller order to a higher order ", exception);
    }
  }

  @Override
  public void changeDisplayOrderFromHigherToLowerOrder(int newPosition, int oldPosition,
      PortfolioPageTemplate pageTemplate)
  {
    try
    {
      // This is the same call with moveDown, for moving a template from a higher to a lower
      // position.
      PortfolioPageTemplateDbPersister.Default.getInstance().changeDisplayOrder(newPosition, oldPosition, pageTemplate, ReorderListTransaction.ReorderType.moveDown, ReorderListTransaction.ObjectType.portfolioPageTemplate);

    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while persisting the order while reordering from a higher to smaller order ", exception);
    }
  }


  @Override
  public List<PortfolioPageContentTemplateLink> getPortfolioPageContentTemplateLinks(Id pageTemplateId)
  {
    try
    {
      // Returns the content-template links stored for the given page template.
      List<PortfolioPageContentTemplateLink> links = PortfolioPageTemplateDbLoader.Default.getInstance().loadContent(pageTemplateId);
      return links;
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading artifact template links for Portfolio Template ", exception);
    }
  }
}
