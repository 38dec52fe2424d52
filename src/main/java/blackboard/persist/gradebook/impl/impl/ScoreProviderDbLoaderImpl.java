/*
 * Reads ScoreProvider records from score_provider by primary key or by handle, and lists the
 * actions stored for one provider. Each method without a Connection forwards to its overload with
 * a null connection. Each overload builds a SimpleSelectQuery on a ScoreProviderDbMap map, filters
 * on one mapped property name, and hands the query to the base loader.
 */
package blackboard.persist.gradebook.impl.impl;

import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.platform.gradebook2.ScoreProviderAction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.gradebook.impl.ScoreProviderDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class ScoreProviderDbLoaderImpl extends NewBaseDbLoader<ScoreProvider> implements ScoreProviderDbLoader
{
    public ScoreProvider loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
        return this.loadById(id, null);
    }

    /*
     * (non-Javadoc)
     * @see blackboard.persist.gradebook.impl.ScoreProviderDbLoader#loadById(blackboard.persist.Id,
     * java.sql.Connection)
     */
    public ScoreProvider loadById(Id id, Connection con) throws KeyNotFoundException,
            PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(ScoreProviderDbMap.MAP);
        // "id" names the mapping property in ScoreProviderDbMap.MAP, which that map ties to the
        // pk1 column.
        query.addWhere("id", id);

        return super.loadObject(query, con);
    }

    public ScoreProvider loadByHandle(String handle) throws KeyNotFoundException, PersistenceException
    {
        return this.loadByHandle(handle, null);
    }

    public ScoreProvider loadByHandle(String handle, Connection con) throws KeyNotFoundException,
            PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(ScoreProviderDbMap.MAP);
        // Same query shape as loadById, but it filters on the handle property.
        query.addWhere("handle", handle);

        return super.loadObject(query, con);
    }
    
    public List<ScoreProviderAction> loadScoreProviderActions(ScoreProvider scoreProvider) throws KeyNotFoundException, PersistenceException
    {
        return this.loadScoreProviderActions(scoreProvider, null);
    }
    
    public List<ScoreProviderAction> loadScoreProviderActions(ScoreProvider scoreProvider, Connection con) throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(ScoreProviderDbMap.ACTION_MAP);
        // Selects score_provider_action rows whose score_provider_pk1 column matches the
        // provider's id, through the scoreProviderId mapping; scoreProvider must be non-null
        // because getId is called on it.
        query.addWhere("scoreProviderId", scoreProvider.getId());

        // Loads through ACTION_MAP, so the list elements are ScoreProviderAction objects, not the
        // loader's own element type.
        return (List) super.loadList(query, con);           
    }
    
}
