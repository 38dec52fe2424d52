/*
 * Turns submitted id strings into page template link objects for removal and addition. Removals
 * become links that carry only a parsed id. Each addition names a page template and an artifact
 * template, and additions are grouped per page template in an instance map. The first time a page
 * template appears, its stored links are loaded to find the highest display order, so new links
 * are numbered after the existing ones.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageEvidenceAreaTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.service.PortfolioPageTemplateManagerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioPageTemplateAndArtifactLinksService
{
  /**
   * Keyed by page template id string. Only getAdditionLinks fills it and nothing clears it, so a
   * later call on the same instance returns the links from earlier calls as well.
   */
  private Map<String, PortfolioPageTemplateAndArtifactLinks> portfolioPageTemplateAndArtifactLinksMap = new HashMap<String, PortfolioPageTemplateAndArtifactLinks>();
  
  
  /**
   * Each entry is parsed as a PortfolioPageEvidenceAreaTemplateLink id and set on an otherwise
   * empty link, so the result identifies rows but carries no other data. A null array gives an
   * empty list.
   */
  public  List<PortfolioPageContentTemplateLink> getRemovedLinks(String[] removals)
  {
    List<PortfolioPageContentTemplateLink> links = new ArrayList<PortfolioPageContentTemplateLink>();  
    if(removals == null)
    {
      return links;
    }
    
    for(int i = 0; i < removals.length; i++)
    {
      try
      {
        PortfolioPageContentTemplateLink pageContentLink = new PortfolioPageEvidenceAreaTemplateLink();
        pageContentLink.setId(Id.generateId(PortfolioPageEvidenceAreaTemplateLink.DATA_TYPE, removals[i]));
        links.add(pageContentLink);
      }
      catch (Exception e)
      {
        // One unparsable id aborts the whole call, and no partial list is returned.
        throw new RuntimeException(e);
      }
    }
    
    return links;
  }








  /**
   * Each entry must have the form pageTemplateId||artifactTemplateId. A null array returns a new
   * empty list without touching the map.
   */
  public List<PortfolioPageContentTemplateLink> getAdditionLinks(String [] additions)
  {
    if(additions == null)
    {
      return new ArrayList<PortfolioPageContentTemplateLink>();
    }

    for(int i = 0; i < additions.length; i++)
    {
      // An entry without the separator splits to one element, so reading keys[1] throws
      // ArrayIndexOutOfBoundsException. Segments after the second are ignored.
      String[] keys = splitPortfolioPageTemplateIdAndArtifactTemplateId(additions[i]);

      String portfolioPageTemplateId = keys[0];
      String artifactTemplateId = keys[1];
      addArtifactTemplateToPortfolioPageTemplate(portfolioPageTemplateId, artifactTemplateId);
    }

    List<PortfolioPageContentTemplateLink> links = convertAddedLinksToPortfolioPageContentTemplateLinks();

    return links;
  }








  /**
   * Numbering restarts from each page template's stored maximum, so HashMap iteration order
   * affects only the order of the returned list, not the display orders.
   */
  private List<PortfolioPageContentTemplateLink> convertAddedLinksToPortfolioPageContentTemplateLinks()
  {
    List<PortfolioPageContentTemplateLink> links = new ArrayList<PortfolioPageContentTemplateLink>();
    for(String portfolioPageTemplateId : portfolioPageTemplateAndArtifactLinksMap.keySet())
    {
      PortfolioPageTemplateAndArtifactLinks portfolioPageTemplate = this.portfolioPageTemplateAndArtifactLinksMap.get(portfolioPageTemplateId);
      int maxDisplayOrder = portfolioPageTemplate.getMaxDisplayOrder();

      // Example: stored display orders 2 and 5 give a maximum of 5, so two added artifact ids get
      // 6 and 7, in the order they were added. Duplicate ids are not merged, and each one gets its
      // own link.
      for(String artifactTemplateId : portfolioPageTemplate.getTransientArtifactTemplateLinks())
      {
        PortfolioPageContentTemplateLink pageContentLink = new PortfolioPageEvidenceAreaTemplateLink();
        pageContentLink.setEditableInd("Y");
        // The counter advances before the ids are parsed.
        pageContentLink.setDisplayOrder(++maxDisplayOrder);
        try
        {
          pageContentLink.setEvidenceAreaTemplateId(Id.generateId(EvidenceAreaTemplate.DATA_TYPE, artifactTemplateId));
          pageContentLink.setPortfolioPageTemplateId(Id.generateId(PortfolioPageTemplate.DATA_TYPE, portfolioPageTemplateId));
        }
        catch (Exception e)
        {
          // A link whose ids fail to parse fails the whole request, as in getRemovedLinks.
          throw new RuntimeException(e);
        }
        links.add(pageContentLink);
      }
    }

    return links;
  }








  /**
   * The first addition for a page template builds its holder, which reads that template's stored
   * links from the manager. Later additions reuse the holder, so each distinct template is read
   * once per service instance.
   */
  private void addArtifactTemplateToPortfolioPageTemplate(String portfolioPageTemplateId, String artifactTemplateId)
  {
    PortfolioPageTemplateAndArtifactLinks portfolioPageTemplate = portfolioPageTemplateAndArtifactLinksMap.get(portfolioPageTemplateId);
    if(portfolioPageTemplate == null)
    {
      portfolioPageTemplate = new PortfolioPageTemplateAndArtifactLinks(portfolioPageTemplateId);
      portfolioPageTemplateAndArtifactLinksMap.put(portfolioPageTemplateId, portfolioPageTemplate);
    }

    portfolioPageTemplate.addArtifactTemplateId(artifactTemplateId);
  }








  private static String[] splitPortfolioPageTemplateIdAndArtifactTemplateId(String addition)
  {
    // The pattern escapes both pipes, so it splits on the literal two-character "||" rather than
    // acting as alternation.
    String splitIds[] = addition.split("\\|\\|");
    return splitIds;
  }







  /**
   * Caches stored links per page template id. Each holder creates its own instance, so the cache
   * is not shared between holders.
   */
  private static class PortfolioPageTemplateArtifactLinksSource
  {
    private Map<String, List<PortfolioPageContentTemplateLink>> pagesMap =
      new HashMap<String, List<PortfolioPageContentTemplateLink>>();







    public List<PortfolioPageContentTemplateLink> getLinksFor(String portfolioPageTemplateId)
    {
      List<PortfolioPageContentTemplateLink> links = pagesMap.get(portfolioPageTemplateId);
      // Only a missing entry triggers a read, and the manager's list is stored and returned as is.
      if(links == null)
      {
        links = getArtifactTemplateLinksFromDb(portfolioPageTemplateId);
        pagesMap.put(portfolioPageTemplateId, links);
      }

      return links;
    }







    private List<PortfolioPageContentTemplateLink> getArtifactTemplateLinksFromDb(String portfolioPageTemplateId)
    {
      return PortfolioPageTemplateManagerFactory.getInstance().getPortfolioPageContentTemplateLinks(toId(portfolioPageTemplateId));
    }








    private Id toId(String portfolioPageTemplateId)
    {
      try
      {
        return Id.generateId(PortfolioPageTemplate.DATA_TYPE, portfolioPageTemplateId);
      }
      catch (PersistenceException e)
      {
        throw new RuntimeException(e);
      }
    }
  }







  /**
   * Pairs a page template's highest stored display order, fixed at construction, with the artifact
   * template ids queued for it.
   */
  private static class PortfolioPageTemplateAndArtifactLinks
  {
    private PortfolioPageTemplateArtifactLinksSource _pageLinksSource = new PortfolioPageTemplateArtifactLinksSource();
    private List<PortfolioPageContentTemplateLink> _persistedLinks = new ArrayList<PortfolioPageContentTemplateLink>();
    private int _maxDisplayOrder;
    private List<String> _transientLinks = new ArrayList<String>();




    public PortfolioPageTemplateAndArtifactLinks(String portfolioTemplateId)
    {  
      _persistedLinks = _pageLinksSource.getLinksFor(portfolioTemplateId);
      setMaxDisplayOrder(_persistedLinks);
    }







    private void setMaxDisplayOrder(List<PortfolioPageContentTemplateLink> persistedLinks)
    {
      // Starting at 0 means a template with no stored links, or with only non-positive orders,
      // gets new links numbered from 1.
      int maxDisplayOrder = 0;

      for(PortfolioPageContentTemplateLink contentLink : persistedLinks)
      {
        if(contentLink.getDisplayOrder() > maxDisplayOrder)
        {
          maxDisplayOrder = contentLink.getDisplayOrder();
        }
      }
      
      _maxDisplayOrder = maxDisplayOrder;
    }








    public int getMaxDisplayOrder()
    {
      return _maxDisplayOrder;
    }








    public void addArtifactTemplateId(String artifactTemplateId)
    {
      _transientLinks.add(artifactTemplateId);
    }







    public List<String> getTransientArtifactTemplateLinks()
    {
      // Returns the live list, so the conversion step reads ids in the order they were added.
      return _transientLinks;
    }
  }
}
