/*
 * Loads PortfolioFolder rows directly, by id, by user or all at once. It can also load them
 * through the folder hierarchy mapped by XPrtflFolderDbMap.MAP, whose rows pair an ancestorId with
 * a descendantId and a distance. Hierarchy lookups join that table to the folder table and order
 * the folders by descending distance. Each method without a Connection passes null to the overload
 * that takes one. That overload builds a SimpleSelectQuery or SimpleJoinQuery for the inherited
 * loadObject or loadList.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.service.PortfolioFolderDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.OrderBy;

import java.sql.Connection;
import java.util.List;

public class PortfolioFolderDbLoaderImpl extends NewBaseDbLoader<PortfolioFolder> implements PortfolioFolderDbLoader
{

    /**
     * Query aliases: "f" is the folder being returned, while "d" and "x" both name the hierarchy
     * table, "d" in loadAncestors and "x" in loadDescendants.
     */
    private static final String PORTFOLIO_FOLDER_ALIAS = "f";
    private static final String DESCENDANT_ALIAS = "d";
    private static final String X_PORTFOLIO_FOLDER_ALIAS = "x";
    

    /**
     * {@inheritDoc}
     */
    @Override
    public PortfolioFolder loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PortfolioFolder loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioFolderDbMap.MAP);
        query.addWhere("id", id);
        return loadObject(query, con);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<PortfolioFolder> loadByUserId(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadByUserId(id, null);        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PortfolioFolder> loadByUserId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioFolderDbMap.MAP);
        // Matches on the userId column, so the list holds every folder recorded for that user; no
        // ordering is added.
        query.addWhere("userId", id);
        return loadList(query, con);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PortfolioFolder> loadAll() throws KeyNotFoundException, PersistenceException
    {
        return loadAll(null);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<PortfolioFolder> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioFolderDbMap.MAP);
        return loadList(query, con);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<PortfolioFolder> loadDescendants(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        DbObjectMap folderMap = PortfolioFolderDbMap.MAP;
        SimpleJoinQuery query = new SimpleJoinQuery(folderMap, PORTFOLIO_FOLDER_ALIAS);
        query.setSingleObject(true);
        
        // Joins hierarchy rows whose descendantId equals the folder's id, so each returned folder
        // appears as the descendant in some pair.
        query.addJoin(SimpleJoinQuery.JoinType.Inner, XPrtflFolderDbMap.MAP, X_PORTFOLIO_FOLDER_ALIAS, "descendantId", "id", false);
        
        Criteria c = query.getCriteria();
        // Keeps only pairs whose ancestor is the given folder. With root R, child C and grandchild
        // G, asking for R keeps the pairs (R,C,1) and (R,G,2).
        c.add(c.createBuilder(X_PORTFOLIO_FOLDER_ALIAS).equal("ancestorId", id));
        
        // also need to order by distance
        OrderBy ob = query.getOrderBy();
        // Descending distance puts the deepest descendants first, so in the example above G comes
        // before C.
        ob.add(ob.createBuilder(X_PORTFOLIO_FOLDER_ALIAS).descending("distance"));
        
        List<PortfolioFolder> folders = loadList(query, con);
        return folders;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<PortfolioFolder> loadDescendants(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadDescendants(id, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<PortfolioFolder> loadAncestors(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        DbObjectMap folderMap = PortfolioFolderDbMap.MAP;
        SimpleJoinQuery query = new SimpleJoinQuery(folderMap, PORTFOLIO_FOLDER_ALIAS);
        query.setSingleObject(true);
        
        // Mirrors loadDescendants: here the folder row is joined where it appears as ancestorId.
        query.addJoin(SimpleJoinQuery.JoinType.Inner, XPrtflFolderDbMap.MAP, DESCENDANT_ALIAS, "ancestorId", "id", false);
        
        Criteria c = query.getCriteria();
        // Keeps pairs whose descendant is the given folder. Asking for G in the R/C/G example
        // keeps (R,G,2) and (C,G,1).
        c.add(c.createBuilder(DESCENDANT_ALIAS).equal("descendantId", id));
        
        // also need to order by distance
        OrderBy ob = query.getOrderBy();
        // Descending distance lists the farthest ancestor first, so the result reads R then C,
        // from the top of the tree down.
        ob.add(ob.createBuilder(DESCENDANT_ALIAS).descending("distance"));
        
        List<PortfolioFolder> folders = loadList(query, con);
        return folders;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<PortfolioFolder> loadAncestors(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadAncestors(id, null);
    }
}
