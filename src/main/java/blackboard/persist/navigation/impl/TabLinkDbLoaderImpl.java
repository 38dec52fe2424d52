package blackboard.persist.navigation.impl;

import blackboard.data.content.Content;
import blackboard.data.content.ExternalLink;
import blackboard.data.content.Folder;
import blackboard.data.course.Course;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.impl.ContentDbLoaderImpl;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.navigation.TabLinkDbLoader;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implementation of an interface to load data relating to external links
 * associated with tabs.
 */
public class TabLinkDbLoaderImpl extends NewBaseDbLoader<ExternalLink> implements TabLinkDbLoader
{

  /*
   * (non-Javadoc)
   * @see blackboard.persist.navigation.TabLinkDbLoader#loadByTabId(blackboard.persist.Id)
   */
  public List<ExternalLink> loadByTabId(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadByTabId(id, null);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.persist.navigation.TabLinkDbLoader#loadByTabId(blackboard.persist.Id, java.sql.Connection)
   */
  public List<ExternalLink> loadByTabId(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // First check for the results in the cache
    CacheKey ck = new CacheKey("TabLinkDbLoader", "loadByTabId");
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();
    List<ExternalLink> value = null;
    try
    {
      // A cast or lookup failure here becomes an unchecked exception rather than a
      // PersistenceException.
      value = (List<ExternalLink>)cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new RuntimeException("Error retrieving object from the cache", e);
    }
    // A cached list, including an empty one, is returned as it is without touching the database.
    if (value != null)
    {
      return value;
    }

    // Don't return null, just look up the system folder for this tab and get
    // it's links.
    Course sysCourse = CourseDbLoader.Default.getInstance().loadByCourseId("SYSTEM", con);
    ContentDbLoaderImpl cntDbLdrImpl = (ContentDbLoaderImpl)getLoader("ContentDbLoader");
    // Each tab's links live in a folder in the course with id "SYSTEM", whose title is "oc_tab"
    // followed by the tab's external id string.
    Folder f = (Folder)cntDbLdrImpl.loadByTocTitleAndCourseId("oc_tab" + id.toExternalString(), sysCourse.getId(), con, true);
    // Grab the tab folder's children.
    List<Content> l = f.getChildren();

    // Find the links beneath this folder
    value = new ArrayList<ExternalLink>();
    for (int i = 0; i < l.size(); i++)
    {
      Content cnt = l.get(i);
      
      // Don't include this link if its dates speak otherwise (i.e. restrict
      //  availability).
      Calendar calStart = cnt.getStartDate();
      Calendar calEnd = cnt.getEndDate();
      Calendar calNow = Calendar.getInstance();
      boolean bOutdated = false;
      // A missing start or end date leaves that side open.
      if (calStart != null)
      {
        // If the link starts after now, it's out of date
        if (!calStart.before(calNow))
        {
          bOutdated = true;
        }
      }
      // If the link ends before now, it's out of date
      if (!bOutdated && calEnd != null && !calEnd.after(calNow))
      {
        bOutdated = true;
      }
      
      // Only accept this link if it is one and it's current
      if (cnt instanceof ExternalLink && !bOutdated)
      {
        value.add((ExternalLink)cnt);
      }
    }
    // Add list to cache.
    try
    {
      // The date filter runs once per load, so the cached list keeps its date-based result until
      // the cache is cleared.
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    return value;
  }

  public void refreshCache()
  {
    FilterCacheByLoader filter = new FilterCacheByLoader("TabLinkDbLoader");
    // Clears every entry keyed under "TabLinkDbLoader", so results for all tabs are reloaded, not
    // just the changed one.
    _pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "tab_link.db";
  }

}
