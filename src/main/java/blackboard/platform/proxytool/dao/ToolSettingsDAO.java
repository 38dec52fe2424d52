package blackboard.platform.proxytool.dao;

import blackboard.platform.filesystem.FileSystemService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Properties;

/**
 * Settings a proxy tool keeps on this server, for the whole system, a course or a content item.
 * They are stored as properties files in the system data folder, one folder per vendor and
 * program and one file per course or content item (named through the folder's key map).
 */
public class ToolSettingsDAO
{
  private static LogService LOG = LogServiceFactory.getInstance();
  private static final String TOOL_SETTINGS_FOLDER = "proxyToolSettings";
  private static final String SYSTEM_SETTINGS_FILE = "settings.properties";

  public enum ToolSettingScope
  {
    System, Course, Content
  }

  private ToolSettingsDAO() {}

  public static ToolSettingsDAO get()
  {
    return new ToolSettingsDAO();
  }

  /**
   * @param scope what the settings are for
   * @param key the external id of the course or content item; ignored for System
   * @return the settings, empty when none are stored
   */
  public HashMap<String, String> loadSettings(ToolSettingScope scope, String key, String vendorId, String programId)
  {
    HashMap<String, String> settings = new HashMap<String, String>();
    try
    {
      FileSystemService fss = FileSystemServiceFactory.getInstance();
      File pgmDir = FileDAOUtil.getInstance().getVendorProgramDir(fss.getVISystemDataDirectory(), TOOL_SETTINGS_FOLDER,
                                                                    vendorId, programId);
      if (pgmDir == null)
      {
        return settings;
      }
      File scopeDir = new File(pgmDir, scope.name());
      File file;
      if (scope == ToolSettingScope.System)
      {
        file = new File(scopeDir, SYSTEM_SETTINGS_FILE);
      }
      else
      {
        file = key == null ? null : FileDAOUtil.getInstance().getActualFile(scopeDir, key, false);
      }
      if (file == null || !file.exists())
      {
        return settings;
      }
      Properties props = new Properties();
      Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
      try
      {
        props.load(reader);
      }
      finally
      {
        reader.close();
      }
      for (String name : props.stringPropertyNames())
      {
        settings.put(name, props.getProperty(name));
      }
    }
    catch (Exception e)
    {
      LOG.logError("Error loading " + scope + " settings of " + vendorId + ":" + programId, e);
    }
    return settings;
  }
}
