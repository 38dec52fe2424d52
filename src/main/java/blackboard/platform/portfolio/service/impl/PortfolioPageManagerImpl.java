/*
 * Service layer for portfolio pages. Most methods hand one call to a loader or persister singleton
 * obtained through Default.getInstance(). Failures are rethrown as RuntimeException with the
 * original as the cause, so callers handle no checked persistence errors, and several methods also
 * print the stack trace first. deleteById combines other methods here: it loads the page and its
 * siblings in display order, deletes the page, then lowers the display order of the pages after
 * it. The three-argument savePortfolioPage persists the page before its content links so that new
 * links can take the page's Id.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.portfolio.service.PortfolioPageDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageDbPersister;
import blackboard.platform.portfolio.service.PortfolioPageDbPersisterEx;
import blackboard.platform.portfolio.service.PortfolioPageManager;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoader;
import blackboard.platform.security.AccessException;

import java.util.List;

public class PortfolioPageManagerImpl implements PortfolioPageManager
{
  /**
   * @see blackboard.platform.portfolio.service.PortfolioPageManager#getPageListByPortfolioId(blackboard.persist.Id)
   */
  public List<PortfolioPage> getPageListByPortfolioId(Id portfolioId)
  {
    try
    {
      return PortfolioPageDbLoader.Default.getInstance().loadListByPortfolioId(portfolioId);
    }
    catch (Exception exception)
    {
      // The trace is printed here, and the same exception is also kept as the cause of the
      // RuntimeException below.
      exception.printStackTrace();
      throw new RuntimeException("error while loading all portfolio pages for a portfolio  ", exception);
    }
  }

  /**
   * @see blackboard.platform.portfolio.service.PortfolioPageManager#savePortfolioPage(blackboard.platform.portfolio.PortfolioPage)
   */
  public void savePortfolioPage(PortfolioPage page)
  {
    try
    {
      PortfolioPageDbPersister.Default.getInstance().persist(page);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while persisting portfolio page on save ", exception);
    }
  }

  @Override
  public void deleteById(Id id)
  {
    try
    {
      PortfolioPageDbPersister persister = PortfolioPageDbPersister.Default.getInstance();
      // The page is loaded before the delete because its portfolio Id and display order are needed
      // afterwards to close the gap it leaves.
      PortfolioPage page = getPortfolioPageById(id);
      // The sibling list is loaded in display order and before the delete, so list indexes line up
      // with the display order values the shift below relies on.
      List<PortfolioPage> pageList = getListByPortfolioIdOrderBydisplay(page.getPortfolioId());
      // Display order and list size are read before the row is deleted.
      int order = page.getDisplayOrder();
      int listSize = pageList.size();
      persister.deleteById(id);
      
      // The shift runs only for a page that has a real position, meaning not -1, and whose
      // position falls inside the loaded list. From index order to the end, each page's display
      // order is lowered by one and saved through savePortfolioPage.
      if(order!=-1 && order<listSize) {
      //gap between orders, need to reorder deferred list
        for(int j=order; j<listSize; j++) {
          PortfolioPage portfolioPage = pageList.get(j);
          portfolioPage.setDisplayOrder(portfolioPage.getDisplayOrder()-1);
          savePortfolioPage(portfolioPage);
        }
      }
    }
    catch (Exception exception)
    {
      // Unlike most methods here, this one prints no stack trace; any failure from the load, the
      // delete or the shift comes back wrapped.
      throw new RuntimeException("Error while deleting portfolio page by id", exception);
    }
  }

  /**
   * @see blackboard.platform.portfolio.service.PortfolioPageManager#getPortfolioPageById(blackboard.persist.Id)
   */
  public PortfolioPage getPortfolioPageById(Id pageId)
  {
    try
    {
      return PortfolioPageDbLoader.Default.getInstance().loadById(pageId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading portfolio page for modify ", exception);
    }
  }

  @Override
  public PortfolioPageTemplate getPortfolioPageTemplate(final Id pageTemplateId)
  {
    try
    {
      return PortfolioPageTemplateDbLoader.Default.getInstance().loadById(pageTemplateId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading portfolio page template instruction", exception);
    }
  }

  @Override
  public PortfolioTemplate getPortfolioTemplate(final Id templateId)
  {
    try
    {
      return PortfolioTemplateDbLoader.Default.getInstance().loadById(templateId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading portfolio template ", exception);
    }
  }

  @Override
  public List<PortfolioPage> getListByPortfolioIdOrderBydisplay(Id portfolioId)
  {
    try
    {
      // This is the display-ordered list that deleteById indexes into when it renumbers pages.
      return PortfolioPageDbLoader.Default.getInstance().getListByPortfolioIdOrderByDisplay(portfolioId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading portfolio page odering by display order ", exception);
    }
  }

  @Override
  public void changeDisplayOrderFromLowerToHigherOrder(int newPosition, int oldPosition,
      PortfolioPage page)
  {
    try
    {
      // The persister is given the new position first and the old one second. Direction moveUp
      // together with ObjectType.portfolioPage tells the reorder transaction which list and which
      // direction to shift.
      PortfolioPageDbPersisterEx.Default.getInstance().changeDisplayOrder( newPosition, oldPosition, page, ReorderListTransaction.ReorderType.moveUp , ReorderListTransaction.ObjectType.portfolioPage);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while persisting the order while reordering from a smaller order to a higher order ", exception);
    }
  }

  @Override
  public void changeDisplayOrderFromHigherToLowerOrder(int newPosition, int oldPosition,
      PortfolioPage page)
  {
    try
    {
      // This is the same call as the lower-to-higher case, but with moveDown, so the pages in
      // between shift the opposite way.
      PortfolioPageDbPersisterEx.Default.getInstance().changeDisplayOrder(newPosition, oldPosition, page, ReorderListTransaction.ReorderType.moveDown, ReorderListTransaction.ObjectType.portfolioPage);

    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while persisting the order while reordering from a higher to smaller order ", exception);
    }


  }

  @Override
  public void saveContent(List<PortfolioPageContentLink> ppclList) throws AccessException
{
  try
  {
   // Only PersistenceException is wrapped; AccessException passes through to the caller as
   // declared.
   PortfolioPageDbPersisterEx.Default.getInstance().persistContent(ppclList);
  }
  catch(PersistenceException e)
  {
   throw new RuntimeException(e);
  }
}

  @Override
  public List<PortfolioPageContentLink> getContent(final Id pageId) throws AccessException
  {
    try
    {
      return PortfolioPageDbLoader.Default.getInstance().loadContent(pageId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }


  @Override
  public void removeContent(List<PortfolioPageContentLink> ppclList) throws AccessException
{
  try
  {
    PortfolioPageDbPersisterEx.Default.getInstance().removeContent(ppclList);
  }
  catch(PersistenceException e)
  {
    throw new RuntimeException(e);
  }
}

  @Override
  public void savePortfolioPage(final PortfolioPage page, final List<PortfolioPageContentLink> additions,
      final List<PortfolioPageContentLink> removals) throws AccessException
  {
    try
    {
      // The persister is fetched once and reused for the page and both link lists.
      PortfolioPageDbPersisterEx pp = PortfolioPageDbPersisterEx.Default.getInstance();
      // The page is persisted first so that page.getId() returns a usable Id for a page that was
      // new.
      pp.persist(page);
      Id pageId = page.getId();
      
      //update new portfolio page id for the new links
      for(PortfolioPageContentLink ppcl : additions) {
        // Each added link is pointed at this page before it is stored, so links built before the
        // page existed are attached to it.
        ppcl.setPortfolioPageId(pageId);
      }
      // Additions are stored before removals are deleted.
      pp.persistContent(additions);
      pp.removeContent(removals);
    }
    catch (Exception e)
    {
      // Because Exception is caught here, an AccessException from these calls is also wrapped
      // rather than thrown as declared.
      throw new RuntimeException(e);
    }
  }

}
