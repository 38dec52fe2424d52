/*
 * Reads and changes a course's design settings: its table of contents, entry point, menu style and
 * default content view. Table-of-contents items come from the course map manager for the context's
 * course, user and membership, and the entry-point methods filter and choose from that list.
 * Updates take one of three paths: the menu view style goes to the course registry, the entry
 * point goes to the course TOC manager, and the remaining settings reload the stored Course by id,
 * change fields and persist it.
 */
package blackboard.platform.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.ButtonStyle;
import blackboard.data.course.Course;
import blackboard.data.coursemap.CourseTocItem;
import blackboard.data.coursemap.MapItem;
import blackboard.data.navigation.CourseMenu;
import blackboard.data.registry.CourseRegistryUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ButtonStyleDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.context.Context;
import blackboard.platform.course.CourseDesignManager;
import blackboard.data.coursemap.CourseMapManager;
import blackboard.data.coursemap.CourseMapManagerFactory;
import blackboard.platform.coursemenu.CourseTocManagerFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the {@link CourseDesignManager} interface, which controls course design functionality.
 * 
 */
public class CourseDesignManagerImpl implements CourseDesignManager
{
  @Override
  public List<CourseTocItem> loadCourseToc(Context ctx) throws PersistenceException
  {
    List<CourseTocItem> result = new ArrayList<CourseTocItem>();
    CourseMapManager cmm = CourseMapManagerFactory.getInstance();
    // Each returned map item is cast to CourseTocItem below, so this call must yield only
    // CourseTocItem instances or the loop throws ClassCastException.
    List<MapItem> mapItems = cmm.getItems(null, ctx.getCourse(), ctx.getUser(),
        ctx.getCourseMembership(), false);
    
    for(MapItem m : mapItems)
    {
      result.add((CourseTocItem)m);
    }
    return result;
  }
  
  @Override
  public List<CourseTocItem> loadCourseEntryPoints(Context ctx)
      throws PersistenceException
  {
    List<CourseTocItem> tocList = loadCourseToc(ctx);
    List<CourseTocItem> courseEntryPoints = new ArrayList<CourseTocItem>();
    // Keeps the menu order of loadCourseToc, which getCourseEntryPoint relies on when it falls
    // back to the first item.
    for (CourseTocItem toc : tocList)
    {
      if (isPotentialEntryPoint(toc))
      {
        courseEntryPoints.add(toc);
      }
    }
    return courseEntryPoints;
  }

  @Override
  public boolean isPotentialEntryPoint(CourseTocItem toc)
  {
    if(toc == null)
    {
      return false;
    }
    
    // An item qualifies only if it is a real, available destination. Subheaders, dividers, help
    // items and empty containers are rejected even when available.
    return !toc.getIsSubheader() && !toc.getIsDivider() && !toc.getIsHelp() && toc.isAvailable() &&
        !toc.getIsEmptyContainer();
  }

  @Override
  public CourseTocItem getCourseEntryPoint(List<CourseTocItem> courseEntryPoints)
  {
    // The first item whose stored TOC is flagged as the entry point wins. If none is flagged, the
    // first item is used, so an empty list makes get(0) throw IndexOutOfBoundsException; callers
    // must pass at least one item.
    for (CourseTocItem toc : courseEntryPoints)
    {
      if (toc.getCourseToc().getIsEntryPoint())
      {
        return toc;
      }
    }

    //The first one is the default entry point
    return courseEntryPoints.get(0);
  }

  @Override
  public CourseMenu.MenuStyle loadCourseMenuViewStyle(Course crs) 
  {
    // The style is derived from a CourseMenu built around the course rather than read from a
    // stored field.
    CourseMenu courseMenu = new CourseMenu(crs);

    return courseMenu.getMenuStyle();
  }

  @Override
  public String loadCourseContentView(Course crs)
  {
    return crs.getDefaultViewContent().toFieldName();
  }

  @Override
  public void updateCourseMenuViewStyle(Course crs, CourseMenu.MenuStyle menuStyle)
  {
    // The style is stored under the "course_menustyle" course registry key as its registry key
    // string.
    CourseRegistryUtil.setString(crs.getId(), "course_menustyle",
        menuStyle.getRegistryKey());
  }

  @Override
  public void updateCourseEntryPoint(Course crs, Id entryPointCourseTocId)
      throws ValidationException, PersistenceException
  {          
    CourseTocManagerFactory.getInstance().updateCourseEntryPoint(crs.getId(), entryPointCourseTocId);
  }

  @Override
  public void updateCourseMenuStyle(Course crs, 
                                           Course.NavStyle menuNavStyle,
                                           String textMenuTextColor,
                                           String textMenuBackgroundColor,
                                           String buttonMenuStyleName,
                                           String buttonMenuButtonShape,
                                           String buttonMenuButtonType)
  throws ValidationException, PersistenceException
  {
    // Reloading by id means only the fields set below come from the caller; every other field
    // keeps its stored value rather than taking the passed object's state.
    Course loadedCourse = CourseDbLoader.Default.getInstance().loadById(crs.getId());
    loadedCourse.setNavStyle(menuNavStyle);
    loadedCourse.setNavColorFg(textMenuTextColor);
    loadedCourse.setNavColorBg(textMenuBackgroundColor);
    
    
    // The button style changes only when name, shape and type are all non-empty. Otherwise the
    // course keeps its current button style id while nav style and colors still update.
    if(StringUtil.notEmpty(buttonMenuStyleName) &&              
       StringUtil.notEmpty(buttonMenuButtonShape) &&
       StringUtil.notEmpty(buttonMenuButtonType))
    {                                         
      ButtonStyleDbLoader buttonLoader = ButtonStyleDbLoader.Default.getInstance();
      ButtonStyle buttonStyle = buttonLoader.loadByNameAndShapeAndType(buttonMenuStyleName,
        ButtonStyle.Shape.fromPathComponent(buttonMenuButtonShape), ButtonStyle.Type.fromPathComponent(buttonMenuButtonType));
      loadedCourse.setButtonStyleId(buttonStyle.getId());
    }
    
    CourseDbPersister.Default.getInstance().persist(loadedCourse);
  }

  @Override
  public void updateCourseContentView(Course crs,
                                      Course.ContentView selectedContentView)
    throws ValidationException, PersistenceException                                      
  {                                      
    // Same reload-then-persist pattern, so only the content view changes on the stored course.
    Course loadedCourse = CourseDbLoader.Default.getInstance().loadById(crs.getId());
    loadedCourse.setDefaultViewContent(selectedContentView);
    CourseDbPersister.Default.getInstance().persist(loadedCourse);
  }
}
