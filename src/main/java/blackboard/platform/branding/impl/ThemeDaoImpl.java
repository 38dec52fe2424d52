/*
 * Reads and writes Theme records through the generic SimpleDAO support, which is set up for Theme
 * with "Theme" as its permission target. The create, read, update, delete and list methods pass
 * straight to that support. Lookups by branding and by extRef build a query and load a single
 * theme.
 */
package blackboard.platform.branding.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.branding.common.Theme;
import blackboard.platform.branding.service.ThemeDAO;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.portal.persist.impl.PortalBrandingDbMap;

import java.util.List;

public class ThemeDaoImpl extends SimpleDAO<Theme> implements ThemeDAO
{
  public ThemeDaoImpl()
  {
    super(Theme.class);
    getDAOSupport().setPermissionTarget("Theme");
  }

  @Override
  public List<Theme> getAllThemes()
  {
    return getDAOSupport().loadAll();
  }

  @Override
  public Theme getThemeByThemeId(Id themeId) throws KeyNotFoundException, PersistenceRuntimeException
  {
    return getDAOSupport().loadById(themeId);
  }

  @Override
  public void createTheme(Theme theme) throws PersistenceRuntimeException
  {
    getDAOSupport().insert(theme);
  }

  @Override
  public void updateTheme(Theme theme) throws PersistenceRuntimeException
  {
    getDAOSupport().update(theme);
  }

  @Override
  public void deleteThemeByThemeId(Id themeId) throws PersistenceRuntimeException
  {
    getDAOSupport().deleteById(themeId);
  }
  
  /**
   * An inner join to the portal branding map, aliased branding, pairs its ThemeId with the theme
   * id. The join criteria then keep only the branding whose id equals brandingId, so the one theme
   * that branding uses is loaded.
   */
  @Override
  public Theme getThemeByBrandingId(Id brandingId) throws KeyNotFoundException, PersistenceRuntimeException
  {
    final SimpleJoinQuery q = new SimpleJoinQuery(getDAOSupport().getMap(), "theme_a");
    q.setSingleObject(true);
    final SimpleJoinQuery.Join j = q.addJoin(SimpleJoinQuery.JoinType.Inner,
                                       PortalBrandingDbMap.MAP,
                                       "branding",
                                       "ThemeId",
                                       "id",
                                       false);
    final Criteria joinCriteria = j.getCriteria();
    final CriterionBuilder m = joinCriteria.createBuilder("branding");
    joinCriteria.add(m.equal("id", brandingId));    
    
    return getDAOSupport().load(q);
  }

  /**
   * A select on the theme map with an extRef equality clause, loaded as one object.
   */
  @Override
  public Theme getThemeByExtRef(String extRef) throws KeyNotFoundException, PersistenceRuntimeException
  {
    final SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "theme");
    query.addWhere("extRef", extRef);
    return getDAOSupport().load(query);
  }

}
