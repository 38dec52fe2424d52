package blackboard.scorm;

/**
 * Constants for Content Player
 */
public class Constants
{
  /**
   * Identifiers that together name this plugin; code that looks the plugin up by vendor and name
   * depends on both values.
   */
  public static final String PLUGIN_COMPANY = "bb"; 
  public static final String PLUGIN_NAME = "cntplayer"; 
}
