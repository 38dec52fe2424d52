/*
 * Loads page templates and their evidence area links through the base loader's query support. Each
 * one-argument method passes a null connection to its two-argument form. Those forms build a query
 * over the page template mapping with an optional filter and order, then hand it to loadObject or
 * loadList. loadContent instead runs a join query over the link mapping and sorts the result in
 * memory by display order.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioPageContentTemplateLink;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PortfolioPageTemplateDbLoaderImpl extends NewBaseDbLoader<PortfolioPageTemplate> implements PortfolioPageTemplateDbLoader
{
  public PortfolioPageTemplate loadById(Id id)  throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public PortfolioPageTemplate loadById(Id id, Connection con)  throws KeyNotFoundException, PersistenceException
  {
    // Filters on the mapped id property, and loadObject from the base class turns the match into
    // one object.
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageTemplateDbMap.MAP);
    query.addWhere("id", id);
    return loadObject(query, con);
  }

  public List<PortfolioPageTemplate> loadAll()  throws KeyNotFoundException, PersistenceException
  {
    return this.loadAll(null);
  }

  public List<PortfolioPageTemplate> loadAll(Connection con)  throws KeyNotFoundException, PersistenceException
  {
    // There is no filter, so every row that the mapping covers is loaded.
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageTemplateDbMap.MAP);
    return loadList(query, con);
  }

  public List<PortfolioPageTemplate> loadByPortfolioTemplateId(Id id)  throws KeyNotFoundException, PersistenceException
  {
    return this.loadByPortfolioTemplateId(id, null);
  }

  public List<PortfolioPageTemplate> loadByPortfolioTemplateId(Id id, Connection con)  throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageTemplateDbMap.MAP);
    // No order clause is added, so rows come back in whatever order the database returns them. The
    // display-ordered variant below adds one.
    query.addWhere("portfolioTemplateId", id);
    return loadList(query, con);
  }

  public List<PortfolioPageTemplate> getListByPrtflTmpltIdOrderBydisplay(Id id) throws KeyNotFoundException,
      PersistenceException
  {
    return this.getListByPrtflTmpltIdOrderBydisplay(id,null);
  }

  public List<PortfolioPageTemplate> getListByPrtflTmpltIdOrderBydisplay(Id portfolioTemplateId, Connection connection)
    throws KeyNotFoundException,PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageTemplateDbMap.MAP);
    query.addWhere("portfolioTemplateId", portfolioTemplateId);
    // The filter is the same as in loadByPortfolioTemplateId, with an order on the displayOrder
    // property added.
    query.addOrderBy("displayOrder",true);
    return loadList(query, connection);
  }

  public List <PortfolioPageContentTemplateLink> loadContent(Id portfolioPageTemplateId) throws PersistenceException
  {
    return loadContent(portfolioPageTemplateId,null);
  }
  
  public List <PortfolioPageContentTemplateLink> loadContent(Id portfolioPageTemplateId,Connection con) throws PersistenceException
  {
      // The join query is aliased "a", and its row transform keeps only the first loaded object of
      // each row, cast to the link type.
      SimpleJoinQuery sjq = new SimpleJoinQuery(PortfolioPageEvidenceAreaTemplateDbMap.MAP,"a")
      {
        @Override
        protected Object transformRow(List<Object> objects)
        {
          PortfolioPageContentTemplateLink pca = (PortfolioPageContentTemplateLink) objects.get(0);
          return pca;
        }
      };
      
      Criteria c = sjq.getCriteria();
      // Restricts rows to the links of the given page template.
      c.add(c.equal("portfolioPageTemplateId", portfolioPageTemplateId));
      
      List<PortfolioPageContentTemplateLink> ppct = new QueryLoader<PortfolioPageContentTemplateLink>().loadList(this, sjq, con);
      // The sort runs after loading because the query sets no order. Collections.sort is stable,
      // so links with equal display orders keep their loaded order. Example: orders 3, 1, 2 come
      // back as 1, 2, 3.
      Collections.sort(ppct, new Comparator<PortfolioPageContentTemplateLink>()
      {
        public int compare(PortfolioPageContentTemplateLink o1, PortfolioPageContentTemplateLink o2)
        {
         return o1.getDisplayOrder()-o2.getDisplayOrder();
        }
      });
      return ppct;
  }
}
