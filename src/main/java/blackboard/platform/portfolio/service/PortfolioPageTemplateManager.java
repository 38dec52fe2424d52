package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;

import java.util.List;

/**
 * Service-level operations on portfolio page templates. No method here declares a checked
 * exception.
 */
public interface PortfolioPageTemplateManager 
{

  /**
   * Retrieves a ordered list of PortfolioPageTemplates for a given PortfolioTemplateId.
   * 
   * @param portfolioTemplateId the Id of the PortfolioTemplate
   * @return List of PortfolioPageTemplate objects for particular PortfolioTemplate
   */
  List<PortfolioPageTemplate> getPageTemplateByPrtflTmpltId(Id portfolioTemplateId);
  
  /**
   * Save the associated portfolio page templates and content links.
   * 
   * @param pageTemplate the page template to save.
   * @param linksAdded content links to add.
   * @param linksRemove content links to remove.
   */
  void savePortfolioPageTemplate(PortfolioPageTemplate pageTemplate, List<PortfolioPageContentTemplateLink> linksAdded, List<PortfolioPageContentTemplateLink> linksRemove);

  /**
   * Save the associated portfolio page templates and content links.
   *
   * @param tokens List containing page template keys.
   * @param rowids list of row ids for the sorted order of elements
   */
  void savePortfolioPageTemplateLinks(String[] rowids, String[] tokens);

  /**
   * Retrieves an PortfolioPageTemplate Object by Id.
   * 
   * @param id the unique identifier of a PortfolioPageTemplate record.
   */
  PortfolioPageTemplate getPortfolioPageTemplateById(Id id);
  
  /**
   * Delete a PortfolioPageTemplate object by Id. PortfolioPageTemplate's associated data are
   * removed as well.
   * 
   * @param id the Id of the PortfolioPageTemplate to delete.
   */
  void deleteById(Id id);

  /**
   * Returns the page templates of a portfolio template, ordered by their display value.
   */
  List<PortfolioPageTemplate>getListByPrtflTmpltIdOrderBydisplay(Id portfolioTemplateId);

  /**
   * Moves a page template from oldOrder to a higher newOrder.
   */
  void changeDisplayOrderFromLowerToHigherOrder(final int oldOrder, 
            final int newOrder, final PortfolioPageTemplate portfolioPageTemplate);

  /**
   * Moves a page template from oldOrder to a lower newOrder.
   */
  void changeDisplayOrderFromHigherToLowerOrder(final int oldOrder, 
            final int newOrder, final PortfolioPageTemplate portfolioPageTemplate);

  /**
   * retrieves the related page content template links of an PortfolioPageTemplate object
   *
   * @param portfolioPageTemplateId the ID of the PortfolioPageTemplate
   */
  public List<PortfolioPageContentTemplateLink> getPortfolioPageContentTemplateLinks(Id portfolioPageTemplateId);

}
