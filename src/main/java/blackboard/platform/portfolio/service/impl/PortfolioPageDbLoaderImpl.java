/*
 * Loads PortfolioPage rows by id, by portfolio or all at once, and gathers the items placed on a
 * page. Simple lookups use a SimpleSelectQuery over PortfolioPageDbMap.MAP with the inherited
 * loadObject and loadList. loadContent runs two join queries through a QueryLoader, one for
 * content areas and one for evidence areas. It merges the two lists and sorts them by display
 * order, so both kinds appear in one sequence. Overloads without a Connection pass null to their
 * counterparts that take one.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.contentarea.ContentArea;
import blackboard.platform.contentarea.service.impl.ContentAreaDbMap;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaDbMap;
import blackboard.platform.portfolio.PortfolioContentArea;
import blackboard.platform.portfolio.PortfolioEvidenceArea;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageContentLink;
import blackboard.platform.portfolio.service.PortfolioPageDbLoader;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PortfolioPageDbLoaderImpl extends NewBaseDbLoader<PortfolioPage> implements PortfolioPageDbLoader
{
    /**
     * {@inheritDoc}
     */
    public PortfolioPage loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, null);
    }

    /**
     * {@inheritDoc}
     */
    public PortfolioPage loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageDbMap.MAP);
        query.addWhere("id", id);
        return loadObject(query, con);
    }
    
    /**
     * {@inheritDoc}
     */
    public List<PortfolioPage> loadAll() throws KeyNotFoundException, PersistenceException
    {
        return loadAll(null);
    }
    
    /**
     * {@inheritDoc}
     */
    public List<PortfolioPage> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageDbMap.MAP);
        return loadList(query, con);
    }
    
    /**
     * {@inheritDoc}
     */
    public List<PortfolioPage> getListByPortfolioIdOrderByDisplay(Id id) throws KeyNotFoundException, PersistenceException
    {
        return getListByPortfolioIdOrderByDisplay(id, null);
    }
    
    /**
     * {@inheritDoc}
     */
    public List<PortfolioPage> getListByPortfolioIdOrderByDisplay(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageDbMap.MAP);
        query.addWhere("portfolioId", id);
        // Adds an ordering on displayOrder, unlike loadListByPortfolioId, which adds no ordering
        // to the same filter.
        query.addOrderBy("displayOrder", true);
        return loadList(query, con);
    }
    
    /**
     * {@inheritDoc}
     */
    public List<PortfolioPage> loadListByPortfolioId(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadListByPortfolioId(id, null);
    }
    
    /**
     * {@inheritDoc}
     */
    public List<PortfolioPage> loadListByPortfolioId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioPageDbMap.MAP);
        query.addWhere("portfolioId", id);
        return loadList(query, con);
    }
    
    /**
     * {@inheritDoc}
     */
    public List<PortfolioPageContentLink> loadContent(Id id, Connection con) throws PersistenceException
    {
        // The anonymous subclass overrides transformRow so each joined row becomes one
        // PortfolioContentArea carrying its ContentArea, rather than a list of objects.
        SimpleJoinQuery sjq = new SimpleJoinQuery(PortfolioContentAreaDbMap.MAP, "a")
        {
            @Override
            protected Object transformRow(List<Object> objects)
            {
                // Index 0 holds the object for the main alias "a", and index 1 holds the
                // ContentArea from the join added below with true as its last argument.
                PortfolioContentArea pca = (PortfolioContentArea)objects.get(0);
                pca.setContentArea((ContentArea)objects.get(1));
                return pca;
            }
        };

        // Inner join on c.id equal to a.contentAreaId, so a link with no matching content area row
        // is left out.
        sjq.addJoin(SimpleJoinQuery.JoinType.Inner, ContentAreaDbMap.MAP, "c", "id", "contentAreaId", true);
        Criteria c = sjq.getCriteria();
        // The condition is built on the main query's criteria without a builder alias and filters
        // on the page's portfolioPageId.
        c.add(c.equal("portfolioPageId", id));
        // QueryLoader runs the join with this loader, so the list holds whatever transformRow
        // built for each row.
        List<PortfolioPageContentLink> ppcl = new QueryLoader<PortfolioPageContentLink>().loadList(this, sjq, con);

        // Second pass, following the same pattern for evidence areas, with main alias "b" and join
        // alias "e".
        sjq = new SimpleJoinQuery(PortfolioEvidenceAreaDbMap.MAP, "b")
        {
            @Override
            protected Object transformRow(List<Object> objects)
            {
                PortfolioEvidenceArea pea = (PortfolioEvidenceArea)objects.get(0);
                pea.setEvidenceArea((EvidenceArea)objects.get(1));
                return pea;
            }
        };
        
        sjq.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaDbMap.MAP, "e", "id", "evidenceAreaId", true);
        c = sjq.getCriteria();
        c.add(c.equal("portfolioPageId", id));

        // Appends the evidence links to the content links; both kinds share the
        // PortfolioPageContentLink type, so they can be sorted together.
        ppcl.addAll(new QueryLoader<PortfolioPageContentLink>().loadList(this, sjq, con));
        // Sorts ascending by getDisplayOrder: content areas at 1 and 3 with an evidence area at 2
        // come out as 1, 2, 3. Collections.sort is stable, so when display orders are equal,
        // content areas stay ahead of evidence areas.
        Collections.sort(ppcl, new Comparator<PortfolioPageContentLink>() {
            public int compare(PortfolioPageContentLink o1, PortfolioPageContentLink o2) {
                return (o1.getDisplayOrder() - o2.getDisplayOrder());
            }
        });
        return ppcl;
    }

    /**
     * {@inheritDoc}
     */
    public List<PortfolioPageContentLink> loadContent(Id id) throws PersistenceException
    {
        return loadContent(id, null);
    }
}
