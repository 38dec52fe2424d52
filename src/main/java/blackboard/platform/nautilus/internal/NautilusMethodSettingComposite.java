/*
 * Answers whether a notification method is enabled for a given course, source type and event type,
 * using per-course settings added beforehand. Two static maps are loaded once when the class is
 * initialized. One translates event types into the names the settings are stored under. The other
 * marks source and event pairs that are enabled whatever the course settings say.
 */
package blackboard.platform.nautilus.internal;

import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.platform.nautilus.service.impl.DiscoverableModuleFactory;
import blackboard.platform.nautilus.service.impl.NautilusToolbox;
import blackboard.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class NautilusMethodSettingComposite
{
  /**
   * Keyed by the course's integer primary key, then by source type, then by registered event type,
   * then by method key.
   */
  private Map<Integer, Map<String, Map<String, Map<String, NotificationMethodSetting>>>> _methodSettings = 
    new HashMap<Integer, Map<String, Map<String, Map<String, NotificationMethodSetting>>>>();
  
  
  private static Map<String, String> _availableEventTypes = null;
  static
  {
    _availableEventTypes = NotificationMethodSetting.getAvailableEventTypes();    
  }
  
  
  
  private static Map<String, Map<String, String>> _sourceTypeToEventTypeTranslationMap = null;
  static
  {
    _sourceTypeToEventTypeTranslationMap = DiscoverableModuleFactory.getEventTypeToSettingsEventTypeMap();
  }
  
  /**
   * An invalid course id is rejected through assertParam. A null or empty map is ignored, and
   * adding again for the same course replaces the earlier map. The id must be a PkId because its
   * pk1 value is used as the key.
   */
  public void addCourseMethodSettings(Id courseId,
                                      Map<String, Map<String, Map<String, NotificationMethodSetting>>> sourceTypeToSettingsMap)
  {
    NautilusToolbox.assertParam(Id.isValid(courseId), "courseId", "Invalid courseId");
    
    if(sourceTypeToSettingsMap != null && sourceTypeToSettingsMap.size() > 0)
    {
      int courseIdInt = ((PkId)courseId).getPk1();
      _methodSettings.put(Integer.valueOf(courseIdInt), sourceTypeToSettingsMap);
    }
  }
  
  public boolean isMethodEnabled(String methodKey,
                                 int courseId,
                                 String sourceType,
                                 String eventType)
  {
    String registeredEventType = getEventTypeRegisteredWithSettings(sourceType, eventType);
    
    
    boolean isEnabled = false;
    // When a source type is listed in the available event types map and its entry equals the
    // registered event type, the method counts as enabled for every course without looking at
    // settings.
    if(_availableEventTypes.containsKey(sourceType) &&
       _availableEventTypes.get(sourceType).equals(registeredEventType))
    {
      isEnabled = true;
    }
    else
    {    
      // Otherwise every level of the map must exist and be non-empty; a missing level or a missing
      // method setting leaves the result false.
      Map<String, Map<String, Map<String, NotificationMethodSetting>>> sourceTypeMap = _methodSettings.get(Integer.valueOf(courseId));
      if(sourceTypeMap != null && sourceTypeMap.size() > 0)
      {
        Map<String, Map<String, NotificationMethodSetting>> eventTypeMap = sourceTypeMap.get(sourceType);
        if(eventTypeMap != null && eventTypeMap.size() > 0)
        {
          Map<String, NotificationMethodSetting> methodTypeMap = eventTypeMap.get(registeredEventType);
          if(methodTypeMap != null && methodTypeMap.size() > 0)
          {
            NotificationMethodSetting setting = methodTypeMap.get(methodKey);
            if(setting != null)
            {
              isEnabled = setting.getIsEnabled();
            }
          }
        }
      }
    }
    return isEnabled;
  }
  
  public boolean hasSettings()
  {
    return !_methodSettings.isEmpty();
  }
  
  /**
   * Returns the translated name when the source type has a translation map and that map gives a
   * non-empty value for this event type; otherwise the event type comes back unchanged. For
   * example, with a map from A to B, event A becomes B and event C stays C.
   */
  private String getEventTypeRegisteredWithSettings(String sourceType, String eventType)
  {
    String registeredEventType = eventType;
    Map<String, String> eventTypeToRegisteredEventTypeMap = _sourceTypeToEventTypeTranslationMap.get(sourceType);
    if(eventTypeToRegisteredEventTypeMap != null &&
       eventTypeToRegisteredEventTypeMap.size() > 0)
    {
      registeredEventType = eventTypeToRegisteredEventTypeMap.get(eventType);
      if(StringUtil.isEmpty(registeredEventType))
      {
        registeredEventType = eventType; 
      }
    }
    return registeredEventType;
  }
}
