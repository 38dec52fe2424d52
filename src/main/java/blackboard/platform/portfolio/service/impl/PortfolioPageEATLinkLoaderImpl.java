/*
 * Loads the links between one evidence area template and page content templates, keeping only
 * pages whose portfolio template has no parent. A join query starts at the link table, joins page
 * templates and then portfolio templates, filters on both conditions, and passes the query to the
 * inherited list loader.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.service.PortfolioPageEATLinkLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

/**
 * Default implementation of a EATs-to-Page Content Template link Data Loader
 *
 */
public class PortfolioPageEATLinkLoaderImpl extends DefaultIdentifiableDbLoader<PortfolioPageContentTemplateLink> implements PortfolioPageEATLinkLoader
{
  public PortfolioPageEATLinkLoaderImpl()
  {
    super(PortfolioPageEvidenceAreaTemplateDbMap.MAP);
  }

  public PortfolioPageEATLinkLoaderImpl(DbObjectMap map)
  {
    super(map);
  }

  /**
   *
   * @param eatId evidence area template identifier
   * @throws blackboard.persist.KeyNotFoundException
   * @throws blackboard.persist.PersistenceException
   */
  public List<PortfolioPageContentTemplateLink> loadForParentPortfoliosOnly(final Id eatId)
  throws KeyNotFoundException, PersistenceException
  {
     return loadForParentPortfoliosOnly(eatId, null);
  }

  public List<PortfolioPageContentTemplateLink> loadForParentPortfoliosOnly(final Id eatId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(PortfolioPageEvidenceAreaTemplateDbMap.MAP, "map")
    {
      @Override
      protected Object transformRow(List<Object> objects)
      {
        // Index 0 is the object mapped from the query's base map, aliased "map". The joined page
        // and portfolio template rows are discarded.
        final int aIndex = 0;
        PortfolioPageContentTemplateLink pca = (PortfolioPageContentTemplateLink)objects.get(aIndex);
        return pca;
      }
    };
    query.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioPageTemplateDbMap.MAP, "pg", "id", "portfolioPageTemplateId", false);
    // This join hangs off alias "pg" rather than the link table. Each page template's
    // portfolioTemplateId is matched to the portfolio template id, so the chain runs link to page
    // to portfolio.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, EPortfolioTemplateDbMap.MAP, "pt", "id", "pg", "portfolioTemplateId", false);

    Criteria c = query.getCriteria();
    // Keeps only portfolio templates with a null parentId.
    c.add(c.createBuilder("pt").isNull("parentId"));
    // The aliases "pt" and "map" must match those set in the constructor and joins.
    c.add(c.createBuilder("map").equal("evidenceAreaTemplateId", eatId));
    return super.loadList(query, con);
  }


}
