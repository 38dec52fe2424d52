/*
 * Collects the modules registered at the discoverable-module extension point into a map keyed by
 * each module's source type, and builds per-source-type views from that map: message maps, digest
 * message maps, localized module names, notification-type maps and
 * event-type-to-settings-event-type maps. Every public method calls getModulesMap afresh, so each
 * call queries the extension registry again and nothing is cached or shared between calls. When
 * two modules report the same source type, the first one met in the registry's order stays in the
 * map and a warning is logged for each later one. Four of the derived maps leave out source types
 * whose module returns a null or empty map; the localized-name map includes every source type.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.DiscoverableModule;
import blackboard.platform.nautilus.DiscoverableModuleSettingEvent;
import blackboard.platform.nautilus.SimpleMessage;
import blackboard.platform.nautilus.internal.NautilusSource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DiscoverableModuleFactory {

    /**
     * Extension point queried on every getModulesMap call; modules registered under any other
     * point are never seen here.
     */
    private static final String DISCOVERABLE_MODULE_EXTENSION_POINT = "blackboard.platform.discoverableModule";

    /**
     * The view wraps a HashMap built for this call only, so its iteration order is hash order
     * rather than registration order, and later registry changes do not show up in it.
     */
    public static Collection<DiscoverableModule> getModules() {
        return Collections.unmodifiableCollection(getModulesMap().values());
    }

    public static Map<String, DiscoverableModule> getModulesMap() {
        Map<String, DiscoverableModule> modules = new HashMap<String, DiscoverableModule>();

        // A null result from the registry is handled the same as an empty one.
        Collection<DiscoverableModule> extensions = ExtensionRegistryFactory.getInstance().getExtensions(DISCOVERABLE_MODULE_EXTENSION_POINT);
        if (extensions != null && extensions.size() > 0) {

            for (DiscoverableModule module : extensions) {
                NautilusSource sourceInfo = module.getSourceInfo();
                // First registration wins. For example, if modules A and B both report type "x", A
                // is stored, a warning names "x" for B, and the map ends up with one entry for
                // "x".
                if (!modules.containsKey(sourceInfo.getType())) {
                    modules.put(sourceInfo.getType(), module);
                } else {
                    NautilusToolbox.logWarning("Invalid duplicate name(s): " + sourceInfo.getType() +
                            " are registered for Notification Source Datatypes, and thus will not be supported.", null);
                }
            }
        } else {
            // With no registrations the method logs and returns an empty map rather than throwing,
            // so every derived map below is also empty.
            logWarning("No valid source data types have been registered.");
        }

        return modules;
    }

    /**
     * The two-level map each module returns is stored by reference under that module's source
     * type, so the result is three levels deep.
     */
    public static Map<String, Map<String, Map<String, SimpleMessage>>> getDiscoverableModuleMessageMap() {
        Map<String, Map<String, Map<String, SimpleMessage>>> sourceTypeMap = new HashMap<String, Map<String, Map<String, SimpleMessage>>>();
        Map<String, DiscoverableModule> modulesMap = getModulesMap();
        for (String sourceType : modulesMap.keySet()) {
            DiscoverableModule tool = modulesMap.get(sourceType);
            Map<String, Map<String, SimpleMessage>> methodKeyMap = tool.getAllMessageMap();
            // Modules with no messages are left out, so a missing source type and one with no
            // messages look the same to callers.
            if (methodKeyMap != null && methodKeyMap.size() > 0) {
                sourceTypeMap.put(sourceType, methodKeyMap);
            }
        }

        return sourceTypeMap;
    }

    public static Map<String, Map<String, SimpleMessage>> getDiscoverableModuleDigestMessageMap() {
        Map<String, Map<String, SimpleMessage>> sourceTypeMap = new HashMap<String, Map<String, SimpleMessage>>();
        Map<String, DiscoverableModule> modulesMap = getModulesMap();
        for (String sourceType : modulesMap.keySet()) {
            DiscoverableModule tool = modulesMap.get(sourceType);
            Map<String, SimpleMessage> eventKeyMap = tool.getAllDigestMessageMap();
            if (eventKeyMap != null && eventKeyMap.size() > 0) {
                sourceTypeMap.put(sourceType, eventKeyMap);
            }
        }

        return sourceTypeMap;
    }

    /**
     * Each module names its own resource bundle, so the lookup for its name key goes to that
     * bundle and not to the shared "nautilus" one.
     */
    public static Map<String, String> getDiscoverableModuleSourceTypeLocalizedModuleNameMap() {
        Map<String, String> sourceTypeModuleNameMap = new HashMap<String, String>();
        Map<String, DiscoverableModule> modulesMap = getModulesMap();
        for (String sourceType : modulesMap.keySet()) {
            DiscoverableModule module = modulesMap.get(sourceType);
            BbResourceBundle bundle = BundleManagerFactory.getInstance()
                    .getBundle(module.getResourceBundleForNautilusMessages());

            // Unlike the other derived maps, there is no filter here, so every source type in
            // getModulesMap gets an entry.
            String localizedModuleName = bundle.getString(module.getSourceInfo().getNameKey());
            sourceTypeModuleNameMap.put(sourceType, localizedModuleName);
        }

        return sourceTypeModuleNameMap;
    }

    /**
     * Logs a warning.
     */
    private static void logWarning(String message) {
        NautilusToolbox.logWarning(message, null);
    }

    /**
     * Same pattern as the message maps: source type mapped to the module's own map, stored as
     * returned, with null or empty maps skipped.
     */
    public static Map<String, Map<String, DiscoverableModuleSettingEvent>> getSourceTypeToNotificationTypeMap() {
        final Map<String, Map<String, DiscoverableModuleSettingEvent>> notificationTypeMap = new HashMap<String, Map<String, DiscoverableModuleSettingEvent>>();
        final Map<String, DiscoverableModule> modulesMap = getModulesMap();
        for (String sourceType : modulesMap.keySet()) {
            final DiscoverableModule tool = modulesMap.get(sourceType);
            final Map<String, DiscoverableModuleSettingEvent> eventTypeToEventMap = tool.getNotificationTypeMap();
            if ((eventTypeToEventMap != null) && (eventTypeToEventMap.size() > 0)) {
                notificationTypeMap.put(sourceType, eventTypeToEventMap);
            }
        }
        return notificationTypeMap;
    }

    /**
     * Collects each module's event-type-to-settings-event-type map under its source type, skipping
     * modules that return null or an empty map.
     */
    public static Map<String, Map<String, String>> getEventTypeToSettingsEventTypeMap() {
        final Map<String, Map<String, String>> sourceTypeToSettingsEventTypeMap = new HashMap<String, Map<String, String>>();
        final Map<String, DiscoverableModule> modulesMap = getModulesMap();
        for (String sourceType : modulesMap.keySet()) {
            final DiscoverableModule tool = modulesMap.get(sourceType);
            final Map<String, String> eventTypeToSettingsEventTypeMap = tool.getEventTypeToSettingsEventTypeMap();
            if ((eventTypeToSettingsEventTypeMap != null) && (eventTypeToSettingsEventTypeMap.size() > 0)) {
                sourceTypeToSettingsEventTypeMap.put(sourceType, eventTypeToSettingsEventTypeMap);
            }
        }
        return sourceTypeToSettingsEventTypeMap;
    }
}
