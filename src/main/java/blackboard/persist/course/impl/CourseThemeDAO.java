/*
 * Loads course themes through a shared named cache and fills in each theme's navigation colors and
 * preview image URL, which are worked out from the theme rather than read as columns. loadAll
 * serves the whole list from one cache entry. On a miss it loads every theme, fills in each one,
 * and caches the list. loadById goes through the superclass's cached lookup and fills in a theme
 * only when a navigation color is unset.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.CourseTheme;
import blackboard.persist.AbstractObjectCache;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleCachedDAO;
import blackboard.platform.branding.common.ThemeMenuColorBean;
import blackboard.util.CdnUtil;
import blackboard.util.CourseThemeUtil;

import java.util.ArrayList;
import java.util.List;

public class CourseThemeDAO extends SimpleCachedDAO<CourseTheme>
{

  public CourseThemeDAO()
  {
    // Every instance shares the single CourseThemeCache, so separate DAO objects see the same
    // cached data.
    super(CourseTheme.class, CourseThemeCache.getInstance());

    getDAOSupport().setPermissionTarget("CourseTheme");
  }

  public static CourseThemeDAO get()
  {
    // Each call builds a new DAO; the cache is shared through the singleton, not through this
    // object.
    return new CourseThemeDAO();
  }

  @Override
  public List<CourseTheme> loadAll() throws PersistenceRuntimeException
  {
    List<CourseTheme> themes = CourseThemeCache.getInstance().getAll();
    // Only null counts as not cached; an empty list that was cached earlier is returned without
    // touching the database.
    if (themes == null)
    {
      themes = getDAOSupport().loadAll();
      for(CourseTheme theme : themes)
      {
        _initNavColors(theme);
      }
      CourseThemeCache.getInstance().putAll(themes);
    }
    // The caller gets a copy of the list, so adding or removing items leaves the cached list
    // unchanged; the theme objects themselves are shared.
    return new ArrayList<CourseTheme>(themes);
  }

  @Override
  public CourseTheme loadById(Id userId) throws PersistenceRuntimeException, KeyNotFoundException
  {
    CourseTheme theme = super.loadById(userId);
    // If either color is null, both colors are set again and the preview image URL is rebuilt too.
    if(null != theme && (null == theme.getNavColorFg() || null == theme.getNavColorBg()))
    {
      _initNavColors(theme);
    }
    return theme;
  }

  private void _initNavColors(CourseTheme theme)
  {
    ThemeMenuColorBean menuColors = CourseThemeUtil.getMenuColors(theme);
    // When no menu colors are found, the existing colors stay as they were, but the preview image
    // URL below is still set.
    if (null != menuColors)
    {
      theme.setNavColorFg(menuColors.getTextColor());
      theme.setNavColorBg(menuColors.getBgColor());
    }
    // The preview path is turned into a CDN URL before it is stored on the theme.
    theme.setPreviewImgSrc(CdnUtil.getCdnURL(CourseThemeUtil.getThemePreviewImgSrc(theme)));
  }

  static class CourseThemeCache extends AbstractObjectCache<CourseTheme>
  {
    /** The one and only instance for the CourseThemeCache */
    private static final CourseThemeCache COURSE_THEME_CACHE = new CourseThemeCache();
    private static final String CACHE_NAME = "CourseThemeCache";
    private static final String COURSE_THEME_LIST = "CourseThemeList";

    /**
     * Gets the instance.
     *
     * @return the CourseThemeCache instance
     */
    public static final CourseThemeCache getInstance()
    {
      return COURSE_THEME_CACHE;
    }

    /**
     * @see blackboard.persist.AbstractObjectCache#getCacheName()
     */
    @Override
    protected String getCacheName()
    {
      return CACHE_NAME;
    }

    /**
     * Get the cached entities
     */
    public List<CourseTheme> getAll()
    {
      // The whole list sits under one key in the region named by CACHE_NAME; the cast holds
      // because putAll is what stores that entry.
      return (List<CourseTheme>) getCache().get(CACHE_NAME, COURSE_THEME_LIST);
    }

    /**
     * Puts all entities to the cache.
     */
    public void putAll(List<CourseTheme> themes)
    {
      // The given list object itself is stored, which is why loadAll hands out copies rather than
      // this list.
      getCache().put(CACHE_NAME, COURSE_THEME_LIST, themes);
    }

  }
}
