package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.security.AccessException;

import java.util.List;

/**
 * Service-level operations on portfolio pages. Apart from the content methods, nothing here
 * declares a checked exception.
 */
public interface PortfolioPageManager 
{
  /**
   * Retrieves an ordered list of PortfolioPages for a given PortfolioId.
   *
   * @param portfolioId the Id of the portfolio
   * @return list of PortfolioPage objects
   */
  List<PortfolioPage> getPageListByPortfolioId(Id portfolioId);
  
  /**
   * Saves the PortfolioPage if it's new, otherwise updates the PortfolioPage.
   * 
   * @param portfolioPage the PortfolioPage to save/update.
   */
  void savePortfolioPage(PortfolioPage portfolioPage);
  
  /**
   * Retrieves an PortfolioPage Object by Id.
   *
   * @param id the unique identifier of a PortfolioPage record.
   */
  PortfolioPage getPortfolioPageById(Id id);

  /**
   * Delete a PortfolioPage object by Id. PortfolioPage's associated data are
   * removed as well.
   * 
   * @param id the Id of the PortfolioPage to delete.
   */
  void deleteById(Id id);

  /**
   * Gets the pageTemplate for the given pageTemplateId.
   * 
   * @param id the id of the portfolio's page template
   */
  PortfolioPageTemplate getPortfolioPageTemplate(Id id);

  /**
   * Gets the portfolioTemplate for the given portfoliotemplateId.
   *
   * @param id the id of the portfolio's template
   */
  PortfolioTemplate getPortfolioTemplate(Id id);

  /**
   * Returns the pages of a portfolio, ordered by their display value.
   */
  List<PortfolioPage> getListByPortfolioIdOrderBydisplay(Id portfolioId);

  /**
   * Moves a page from oldOrder to a higher newOrder. The pages in between presumably shift down by
   * one.
   */
  void changeDisplayOrderFromLowerToHigherOrder(final int oldOrder, 
            final int newOrder, final PortfolioPage portfolioPage);

  /**
   * Moves a page from oldOrder to a lower newOrder. This is the counterpart of the lower-to-higher
   * move.
   */
  void changeDisplayOrderFromHigherToLowerOrder(final int oldOrder, 
            final int newOrder, final PortfolioPage portfolioPage);


  /**
   * Loads content of a PortfolioPage, as PortfolioPageContentLinks
   * @param portfolioPageId
   * @return List of PortfolioPageContentLinks
   */
  public List<PortfolioPageContentLink> getContent(Id portfolioPageId) throws AccessException;

  /**
   * Saves a list of Content links.
   * @param contentLinks
   */
  public void saveContent(List<PortfolioPageContentLink> contentLinks) throws AccessException;

  /**
   * Removes a list of content links.
   * @param contentLinks
   */
  public void removeContent(List<PortfolioPageContentLink> contentLinks) throws AccessException;

  /**
   * Saves a PortfolioPage and persists a list of Content links.
   * @param portfolioPage
   * @param contentLinksAdded
   * @param contentLinksRemove
   */
  public void savePortfolioPage(PortfolioPage portfolioPage, List<PortfolioPageContentLink> contentLinksAdded,
                                List<PortfolioPageContentLink> contentLinksRemove)
    throws AccessException;
}
