/*
 * Loads PortfolioFolderAssociation rows through the inherited NewBaseDbLoader helpers, with
 * PortfolioFolderAssociationDbMap.MAP mapping columns to fields. Each lookup comes as a pair. The
 * overload without a Connection passes null to the overload that takes one, and that overload
 * builds the query. Plain lookups filter one column with a SimpleSelectQuery. The two portfolio
 * lookups use SimpleJoinQuery aliases: "a" for the association, "f" for the folder and "u" for the
 * portfolio user, so an association is found through the folder it points at. Single results go
 * through loadObject and lists through loadList.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.portfolio.PortfolioFolderAssociation;
import blackboard.platform.portfolio.service.PortfolioFolderAssociationDbLoader;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.Reference;

import java.sql.Connection;
import java.util.List;

public class PortfolioFolderAssociationDbLoaderImpl extends NewBaseDbLoader<PortfolioFolderAssociation> implements PortfolioFolderAssociationDbLoader
{

    /**
     * @inheritDoc
     */
    @Override
    public PortfolioFolderAssociation loadById(Id id) throws KeyNotFoundException, PersistenceException {
        return loadById(id, null);
    }

    /**
     * @inheritDoc
     */
    @Override
    public PortfolioFolderAssociation loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioFolderAssociationDbMap.MAP);
        // Filters on the mapped "id" property and returns the single match through loadObject;
        // callers must handle the declared KeyNotFoundException.
        query.addWhere("id", id);
        return loadObject(query, con);
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PortfolioFolderAssociation> loadByPortfolioFolderId(Id folderId) throws KeyNotFoundException, PersistenceException {
        return loadByPortfolioFolderId(folderId, null);
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PortfolioFolderAssociation> loadByPortfolioFolderId(Id folderId, Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioFolderAssociationDbMap.MAP);
        // Returns one entry for each association row whose portfolioFolderId equals the given
        // folder id.
        query.addWhere("portfolioFolderId", folderId);
        return loadList(query, con);
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PortfolioFolderAssociation> loadAll() throws KeyNotFoundException, PersistenceException {
        return loadAll(null);
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<PortfolioFolderAssociation> loadAll(Connection con) throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(PortfolioFolderAssociationDbMap.MAP);
        // No where clause is added, so every association row in the mapped table is loaded.
        return loadList(query, con);
    }

    /**
     * @inheritDoc
     */
    @Override
    public PortfolioFolderAssociation loadByPortfolioUserId(Id puId, Connection con)
            throws KeyNotFoundException, PersistenceException {

        // The association under alias "a" is the object returned; the folder and portfolio-user
        // joins below only narrow which association row qualifies.
        SimpleJoinQuery sjq = new SimpleJoinQuery(PortfolioFolderAssociationDbMap.MAP, "a");
        sjq.setSingleObject(true);
        // Links each association to its folder, requiring f.id to equal a.portfolioFolderId.
        sjq.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioFolderDbMap.MAP, "f",
                "id", "portfolioFolderId", false);
        // Brings in portfolio-user rows whose userId equals the folder's userId, so the folder and
        // the portfolio user share a user.
        Criteria c = sjq.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioUserDbMap.MAP, "u",
                "userId", "f", "userId", false).getCriteria();
        CriterionBuilder cb = c.createBuilder("u");
        // Ties the portfolio user to the association's portfolio through a column Reference rather
        // than a literal, then pins it to puId. For example, a portfolio user with id P, user U
        // and portfolio X matches the association for portfolio X held in a folder of user U.
        c.add(cb.equal("portfolioId", new Reference("a", "portfolioId")));
        c.add(cb.equal("id", puId));
        return loadObject(sjq, con);
    }

    /**
     * @inheritDoc
     */
    @Override
    public PortfolioFolderAssociation loadByPortfolioUserId(Id puId) throws KeyNotFoundException, PersistenceException {
        return loadByPortfolioUserId(puId, null);
    }

    /**
     * @inheritDoc
     */
    @Override
    public PortfolioFolderAssociation loadByUserIdAndPortfolioId(Id userId, Id portfolioId, Connection con) 
            throws KeyNotFoundException, PersistenceException {
        // Same shape as loadByPortfolioUserId, but the user and portfolio are given directly, so
        // no portfolio-user join is needed.
        SimpleJoinQuery sjq = new SimpleJoinQuery(PortfolioFolderAssociationDbMap.MAP, "a");
        sjq.setSingleObject(true);

        Criteria c = sjq.addJoin(SimpleJoinQuery.JoinType.Inner, PortfolioFolderDbMap.MAP, "f",
                "id", "portfolioFolderId", false).getCriteria();
        // The join's criteria restrict the folder alias "f" to folders whose userId is the given
        // user.
        c.add(c.createBuilder("f").equal("userId", userId));
        // Switches to the query's top-level criteria so the portfolio filter applies to the
        // association alias "a" and not to the folder join.
        c = sjq.getCriteria();
        c.add(c.createBuilder("a").equal("portfolioId", portfolioId));
        return loadObject(sjq, con);
    }

    /**
     * @inheritDoc
     */
    @Override
    public PortfolioFolderAssociation loadByUserIdAndPortfolioId(Id userId, Id portfolioId) throws KeyNotFoundException, PersistenceException {
        return loadByUserIdAndPortfolioId(userId, portfolioId, null);
    }
}
