/*
 * Loads a single DesignTemplate through DesignTemplateDbMap, either by id or by template UID. Each
 * single-argument form passes a null connection to its two-argument form.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.DesignTemplate;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.DesignTemplateDbLoader;

import java.sql.Connection;

public class DesignTemplateDbLoaderImpl
    extends NewBaseDbLoader<DesignTemplate>
    implements DesignTemplateDbLoader
{
    public DesignTemplate loadById(Id id)
        throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, null);
    }
    
    public DesignTemplate loadById(Id id, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(DesignTemplateDbMap.MAP);
        // "id" is the map's property name for the key, as in the other loaders.
        query.addWhere("id", id);
        return super.loadObject(query, con);
    }
    
    public DesignTemplate loadByTemplateUid(String templateUid)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByTemplateUid(templateUid, null);
    }
    
    public DesignTemplate loadByTemplateUid(String templateUid, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(DesignTemplateDbMap.MAP);
        query.addWhere("TemplateUid", templateUid);
        // loadObject returns one template for a UID, while DesignTemplateCourseTocDbLoaderImpl
        // uses loadList to return the many items that share a UID. A missing row is reported
        // through the declared KeyNotFoundException.
        return super.loadObject(query, con);
    }
}
