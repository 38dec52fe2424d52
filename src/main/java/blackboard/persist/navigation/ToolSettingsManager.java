/*
 * Declares loading and saving of tool settings at three scopes: system-wide, per node given by
 * nodeId, and per course. Settings are grouped by ToolSettings.Type and addressed by a type plus a
 * string identifier; course settings use a CourseToolType instead. Loads return single settings,
 * lists, or maps keyed by type. ToolSettingsManagerFactory returns a new ToolSettingsManagerImpl
 * on each call.
 */
package blackboard.persist.navigation;

import blackboard.data.navigation.CourseToolSettings;
import blackboard.data.navigation.ToolSettings;
import blackboard.data.navigation.ToolSettingsException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.util.List;
import java.util.Map;

/**
 * Loads and saves the availability settings of tools at system, node and course level.
 */
public interface ToolSettingsManager
{
  /**
   * Groups every setting under its type; the boolean decides whether settings marked unmodifiable
   * are left out.
   */
  public Map<ToolSettings.Type, List<ToolSettings>> loadAllToolSettings(boolean excludeUnmodifiable)
    throws PersistenceException;

  public List<ToolSettings> loadAllToolSettings(ToolSettings.Type type, boolean excludeUnmodifiable)
    throws PersistenceException;

  public ToolSettings loadToolSettings(ToolSettings.Type type, String identifier)
    throws PersistenceException, ToolSettingsException;

  /**
   * Node-level counterparts of the system loads above. doHeavyLoad selects a fuller or a lighter
   * load, as the implementation defines.
   */
  public Map<ToolSettings.Type, List<ToolSettings>> loadAllToolSettings(Id nodeId, boolean excludeUnmodifiable, boolean doHeavyLoad)
    throws PersistenceException;

  public List<ToolSettings> loadAllToolSettings(Id nodeId, ToolSettings.Type type, boolean excludeUnmodifiable, boolean doHeavyLoad)
    throws PersistenceException;

  public List<ToolSettings> loadAllPluginToolSettings(Id pluginId)
    throws PersistenceException;

  public ToolSettings loadToolSettings(Id nodeId, ToolSettings.Type type, String identifier)
    throws PersistenceException, ToolSettingsException;

  public List<CourseToolSettings> loadAllCourseToolSettings(Id courseId, CourseToolSettings.CourseToolType courseToolType, boolean availableOnly)
    throws PersistenceException;

  public CourseToolSettings loadCourseToolSettings(Id courseId, String identifier, CourseToolSettings.CourseToolType courseToolType)
    throws PersistenceException, ToolSettingsException;

  /**
   * System-level save for one application. The availability and permission arguments are Boolean
   * objects and so may be null, while the typed saves below take an Availability value for
   * availability.
   */
  public void saveSystemToolSettings(String application, Boolean available, Boolean guestAllowed, Boolean observerAllowed)
    throws PersistenceException;

  public void saveToolSettings(ToolSettings.Type type, String identifier, ToolSettings.Availability available, Boolean guestAllowed, Boolean observerAllowed)
    throws PersistenceException, ToolSettingsException;

  public void saveToolSettings(Id nodeId, ToolSettings.Type type, String identifier, ToolSettings.Availability available, Boolean guestAllowed, Boolean observerAllowed)
    throws PersistenceException, ToolSettingsException;

  /**
   * Course-level save adds an isVisible flag that the system and node saves do not have.
   */
  public void saveCourseApplicationSettings(Id courseId, String application, Boolean available, Boolean guestAllowed, Boolean observerAllowed, Boolean isVisible)
    throws PersistenceException, ToolSettingsException;

  /**
   * Content handlers take a primitive boolean, so availability cannot be null here.
   */
  public void saveCourseContentHandlerSettings(Id courseId, String handle, boolean available)
    throws PersistenceException, ToolSettingsException;
}

