/*
 * Saves, deletes, reorders and copies portfolio pages and their content links, using
 * PortfolioPageDbMap for the pages. The mapping for each content link is supplied by that link's
 * content. Each overload without a Connection passes null to the overload that takes one, so both
 * forms run through the same code. Operations that touch several rows are run as a single
 * DatabaseTransaction through the default ConnectionManager. copy loads the page's links before it
 * saves the page again, then adds links to the new page.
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
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageContent;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.service.PortfolioPageDbLoader;
import blackboard.platform.portfolio.service.PortfolioPageDbPersisterEx;

import java.sql.Connection;
import java.util.List;

public class PortfolioPageDbPersisterImpl extends NewBaseDbPersister<Identifiable>
  implements PortfolioPageDbPersisterEx
{
  public PortfolioPageDbPersisterImpl()
  {
    super(false);
  }

  public void persist(PortfolioPage portfolioPage) throws ValidationException,
      PersistenceException
  {
    persist(portfolioPage, null);
  }

  public void persist(PortfolioPage portfolioPage, Connection con)
      throws ValidationException, PersistenceException
  {
    doPersist(PortfolioPageDbMap.MAP, portfolioPage, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException,
      PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // This deletes only the row mapped by PortfolioPageDbMap, matched on the id property. It does
    // not touch content links.
    runQuery(new DeleteByIdQuery(PortfolioPageDbMap.MAP, "id", id), con);
  }

  public void changeDisplayOrder(final int newPos,
                                 final int oldPos,
                                 final PortfolioPage portfolioPage,
                                 final ReorderListTransaction.ReorderType moveUpOrDown,
                                 final ReorderListTransaction.ObjectType object)
          throws ValidationException, PersistenceException
  {
    changeDisplayOrder(newPos, oldPos, portfolioPage, moveUpOrDown, object, null);
  }


  public void changeDisplayOrder(final int newPos,
                                 final int oldPos,
                                 final PortfolioPage portfolioPage,
                                 final ReorderListTransaction.ReorderType moveUpOrDown,
                                 final ReorderListTransaction.ObjectType object,
                                 Connection con)
          throws ValidationException, PersistenceException
  {
    // ReorderListTransaction takes oldPos before newPos, which is the reverse of this method's
    // parameter order. The page id and its portfolio id are passed as well. The persist override
    // saves the moved page itself, and perform(con) runs the reorder on the given connection.
    new ReorderListTransaction(_pm, oldPos, newPos, portfolioPage
                                                          .getId(),
                                                          portfolioPage.getPortfolioId(),
                                                          moveUpOrDown, object)
    {
      @Override
      protected void persist(Connection con) throws ValidationException, PersistenceException 
      {
        PortfolioPageDbPersisterImpl.this.doPersist(PortfolioPageDbMap.MAP, portfolioPage, con);
      }
    }.perform(con);
  }

  public void persistContent(final List<? extends PortfolioPageContentLink> ppclList, Connection con)
      throws PersistenceException
  {
    // Every link in the list is saved inside one DatabaseTransaction, so the whole batch goes
    // through a single performTransaction call. An empty list runs the transaction and saves
    // nothing.
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      public void run(Connection con) throws PersistenceException, ValidationException
      {
        for (PortfolioPageContentLink ppcl : ppclList)
        {
          // The map is taken from each link's own content, so one list can mix kinds of content
          // that are stored in different tables.
          PortfolioPageDbPersisterImpl.this.doPersist(ppcl.getPortfolioPageContent().getPortfolioPageContentMapping(), ppcl, con);
        }
      }
    };

    try
    {
      ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }
    catch (ValidationException e)
    {
      // can't handle, throw as persistence exception
      throw new PersistenceException(e);
    }
  }

  public void persistContent(final List<? extends PortfolioPageContentLink> ppclList)
          throws PersistenceException
  {
    persistContent(ppclList, null);
  }

  public void removeContent(final List<PortfolioPageContentLink> ppclList, Connection con)
      throws PersistenceException
  {
    DatabaseTransaction dt = new DatabaseTransaction(getClass().getName())
    {
      public void run(Connection con) throws PersistenceException
      {
        for (PortfolioPageContentLink ppcl : ppclList)
        {
          // Each link row is deleted by its id through its content's mapping. The content object
          // that the link points to is not deleted.
          PortfolioPageDbPersisterImpl.this.runQuery(new DeleteByIdQuery(ppcl.getPortfolioPageContent().getPortfolioPageContentMapping(), "id", ppcl.getId()), con);
        }
      }
    };
    try
    {
      ConnectionManager.getDefaultInstance().performTransaction(dt, con);
    }
    catch (ValidationException e)
    {
      // can't handle, throw as persistence exception
      throw new PersistenceException(e);
    }
  }

  public void removeContent(final List<PortfolioPageContentLink> ppclList)
      throws PersistenceException
  {
    removeContent(ppclList, null);
  }

  public PortfolioPage copy(final PortfolioPage source, final boolean copyFrozenContent) throws ValidationException, PersistenceException 
  {
    return copy(source, copyFrozenContent, null);
  }

  public PortfolioPage copy(final PortfolioPage source, final boolean copyFrozenContent, Connection con) throws ValidationException, PersistenceException 
  {
    // The copy runs as one transaction. Its result is handed back through _result and read with
    // getResult() once performTransaction returns.
    final class CopyTransaction extends DatabaseTransaction 
    {
      CopyTransaction() 
      {
        super(CopyTransaction.class.getName());
      }

      @Override
      public void run(Connection con) throws PersistenceException, ValidationException 
      {
        // target is the same object as source, not a new one. After the copy, the caller's source
        // object carries the new page's id.
        PortfolioPage target = source;
        PortfolioPageDbLoader loader = PortfolioPageDbLoader.Default.getInstance();
        // The links must be loaded here, before the id is cleared. Loading them afterwards would
        // query with UNSET_ID and find none of the original page's links.
        List<PortfolioPageContentLink> pageContents = loader.loadContent(source.getId(), con);

        // With the id cleared, doPersist saves the page as a new row rather than over the source.
        // That assigns the target.getId() used for the new links below.
        target.setId(Id.UNSET_ID);
        PortfolioPageDbPersisterImpl.this.doPersist(PortfolioPageDbMap.MAP, target, con);
        // When the list is null or empty, only the page itself is copied.
        if (pageContents != null && !pageContents.isEmpty()) 
        {
          for (PortfolioPageContentLink content : pageContents) 
          {
            // This condition reduces to a check that the content is not live and copyFrozenContent
            // is false. Only in that case is the link copied alone. In every other case the
            // content is copied. For example: live content is copied; non-live content with
            // copyFrozenContent false keeps the shared content; non-live content with
            // copyFrozenContent true is copied.
            if (!content.isLive() && (content.isLive() || !copyFrozenContent)) 
            {
              // just copy the content link, which keeps pointing at the existing content
              PortfolioPageContent oldContent = content.getPortfolioPageContent();
              // The new link points at the new page and keeps the original link's display order,
              // so the content appears in the same order as on the source page.
              PortfolioPageContentLink newContentLink = oldContent.createPortfolioPageContentLink(target.getId(), content.getDisplayOrder());
              PortfolioPageDbPersisterImpl.this.doPersist(newContentLink.getPortfolioPageContent().getPortfolioPageContentMapping(), newContentLink, con);
            } else 
            {
              // copy the content itself and link the page to the copy
              PortfolioPageContent newContent = content.copy(con);
              // now save this link
              PortfolioPageContentLink newContentLink = newContent.createPortfolioPageContentLink(target.getId(), content.getDisplayOrder());
              PortfolioPageDbPersisterImpl.this.doPersist(newContentLink.getPortfolioPageContent().getPortfolioPageContentMapping(), newContentLink, con);
            }
          }
        }

        _result = target;
      }

    }

    CopyTransaction ct = new CopyTransaction();
    ConnectionManager.getDefaultInstance().performTransaction(ct, con);
    PortfolioPage target = (PortfolioPage)ct.getResult();

    return target;
  }

}
