/*
 * Loads DesignTemplateCourseToc rows from design_template_item through
 * DesignTemplateCourseTocDbMap. Rows can be loaded one at a time by id, or as all items of one
 * template sorted by Position. Each single-argument overload passes a null connection to its
 * two-argument form, so the query logic exists in one place only.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.DesignTemplateCourseTocDbLoader;

import java.sql.Connection;
import java.util.List;

public class DesignTemplateCourseTocDbLoaderImpl
    extends NewBaseDbLoader<DesignTemplateCourseToc>
    implements DesignTemplateCourseTocDbLoader
{
    public final DesignTemplateCourseToc loadById(Id id)
        throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, null);
    }

    public final DesignTemplateCourseToc loadById(Id id, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(
            DesignTemplateCourseTocDbMap.MAP);
        // "id" is the mapping's property name, which the map ties to the pk1 column; the column
        // name is not used here.
        query.addWhere("id", id);
        return super.loadObject(query, con);
    }

    public final List<DesignTemplateCourseToc> loadByTemplateUid(String templateUid)
        throws KeyNotFoundException, PersistenceException
    {
        return loadByTemplateUid(templateUid, null);
    }

    public final List<DesignTemplateCourseToc> loadByTemplateUid(String templateUid,
        Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(
            DesignTemplateCourseTocDbMap.MAP);
        // Filters on the TemplateUid property, mapped to template_uid. Sorting by the Position
        // property returns the items in their stored order, which is the order reposition changes.
        query.addWhere("TemplateUid", templateUid);
        query.addOrderBy("Position");
        return super.loadList(query, con);
    }
}
