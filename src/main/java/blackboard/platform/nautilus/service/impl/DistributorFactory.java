/*
 * Looks up notification distributors registered as extensions at the distributor extension point,
 * and adds a built-in dashboard distributor that is never registered. The set of usable module ids
 * is computed once from the registry, with any id that appears more than once dropped, and cached
 * in a volatile static field for later calls. getDistributor turns a key into a namespaced
 * extension identifier and throws DistributionException with a localized message when the key is
 * not in that set or the extension is not a Distributor. Lookup by characteristics key checks the
 * dashboard first and then each registered distributor in turn.
 */
package blackboard.platform.nautilus.service.impl;

import blackboard.platform.extension.ExtensionUtil;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.DistributionException;
import blackboard.persist.Id;
import blackboard.platform.nautilus.DistributionInfo;
import blackboard.platform.nautilus.Distributor;
import blackboard.platform.nautilus.DistributorCharacteristics;
import blackboard.platform.nautilus.internal.NotificationMethodSetting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DistributorFactory {

    /**
     * Combined with the distributor key by ExtensionUtil.getUniqueIdentifier to form the id used
     * for the registry lookup.
     */
    private static final String DISTRIBUTOR_EXT_NAME_SPACE = "blackboard.platform";
    private static final String DISTRIBUTOR_EXTENSION_POINT = "blackboard.platform.distributor";
    /**
     * Null until the first successful getDistributorList call. Two threads calling for the first
     * time may both build the set, and the last assignment wins.
     */
    private static volatile Set<String> _supportedDistributorModuleIds = null;

    /**
     * The dashboard is no registered extension: it shows what the notification store holds, so
     * nothing is sent to it. It stands among the distributors so that dashboard method settings
     * are handled like the others.
     */
    public static final Distributor FAKE_DASHBOARD_DISTRIBUTOR = new DashboardDistributor();

    /**
     * Delegates through the key's external string form, so both overloads follow the same rules.
     */
    public static Distributor getDistributor(Distributor.Key key) {
        return getDistributor(key.toExternalString());
    }

    private static BbResourceBundle getBundle() {
        return BundleManagerFactory.getInstance().getBundle("nautilus");
    }

    public static Distributor getDistributor(String keyStringValue) {
        Object distributor = null;

        // Keys outside the cached list never reach the registry, including the duplicate ids that
        // were dropped.
        if (getDistributorList().contains(keyStringValue)) {
            String extensionId = ExtensionUtil.getUniqueIdentifier(DISTRIBUTOR_EXT_NAME_SPACE, keyStringValue);
            distributor = ExtensionRegistryFactory.getInstance().getExtension(extensionId);
        }

        // A missing extension and one of another type both end in the same exception.
        if ((null != distributor) && (distributor instanceof Distributor)) {
            return (Distributor) distributor;
        } else {
            String message = getBundle().getString("nautilus.distribution.distributor.not.supported");
            throw new DistributionException(message);
        }
    }

    /**
     * The dashboard distributor first, then every registered one, in the order of getDistributorList.
     */
    public static List<Distributor> getRegisteredAndInternalDistributors() {
        List<Distributor> distributors = new ArrayList<Distributor>();
        // Added first, so the characteristics-key lookup finds the dashboard before any registered
        // distributor with a clashing key.
        distributors.add(FAKE_DASHBOARD_DISTRIBUTOR);
        for (String name : getDistributorList()) {
            // getDistributor throws for a listed id whose extension is not a Distributor, so one
            // such id makes this whole method throw.
            distributors.add(getDistributor(name));
        }
        return distributors;
    }

    /**
     * Returns the registered or internal distributor whose characteristics have the given key,
     * or null when there is none.
     */
    public static Distributor getDistributorByCharacteristicsKey(String key) {
        for (Distributor distributor : getRegisteredAndInternalDistributors()) {
            // Returns the first match in list order; later distributors with the same key are
            // never returned.
            if (distributor.getDistributorCharacteristics().getKey().equals(key)) {
                return distributor;
            }
        }
        return null;
    }

    public static Collection<String> getDistributorList() {

        if (_supportedDistributorModuleIds == null) {
            Collection<String> extensionNames = ExtensionRegistryFactory.getInstance().getModuleIdentifiers(DISTRIBUTOR_EXTENSION_POINT);

            // The exception is thrown before anything is cached, so the next call queries the
            // registry again.
            if (extensionNames == null || extensionNames.size() <= 0) {
                String message = getBundle().getString("nautilus.distribution.no.distributors.found");
                throw new DistributionException(message);
            }

            Set<String> supportedIds = new HashSet<String>();
            Set<String> duplicateNames = new HashSet<String>();
            // Any id seen twice is dropped completely. For ["email","sms","email"], supportedIds
            // is {email,sms} and duplicateNames is {email}; after the removal only {sms} remains.
            for (String name : extensionNames) {

                if (!supportedIds.contains(name)) {
                    supportedIds.add(name);
                } else {
                    duplicateNames.add(name);
                }
            }

            if (duplicateNames.size() > 0) {
                supportedIds.removeAll(duplicateNames);
                NautilusToolbox.logWarning("Invalid duplicate name(s): " + duplicateNames +
                        " are registered for Notification Distributor, and thus will not be supported.", null);
            }
            _supportedDistributorModuleIds = supportedIds;
        }

        // Read-only view of the cached HashSet, so the order callers see, including after the
        // dashboard in getRegisteredAndInternalDistributors, is hash order.
        return Collections.unmodifiableCollection(_supportedDistributorModuleIds);
    }

    private static class DashboardDistributor implements Distributor {
        private static final NotificationMethodSetting.MethodType TYPE = NotificationMethodSetting.MethodType.DASHBOARD;

        public Key getKey() {
            // Built from the dashboard method type on each call.
            return new Key(TYPE.getDistributorKey());
        }

        /**
         * The dashboard reads its items from the notification store, so every recipient has it.
         */
        public Collection<Id> postNotification(DistributionInfo distInfo, Set<Id> recipients) {
            // Every recipient is reported as reached, in a fresh HashSet, so later changes to the
            // caller's set do not alter this result.
            return new HashSet<Id>(recipients);
        }

        public NotificationCharacteristics getCharacteristics() {
            return new NotificationCharacteristics() {
                public int getMaxMessageLength() {
                    // No length limit on message or subject.
                    return Integer.MAX_VALUE;
                }

                public int getMaxSubjectLength() {
                    return Integer.MAX_VALUE;
                }

                public DeliveryMechanism getDeliveryMechanism() {
                    // PULL delivery: recipients fetch dashboard items themselves.
                    return DeliveryMechanism.PULL;
                }
            };
        }

        public DistributorCharacteristics getDistributorCharacteristics() {
            HashMap<String, Boolean> adminSettings = new HashMap<String, Boolean>();
            // Every admin setting is switched on.
            for (DistributorCharacteristics.AdminSetting adminSetting : DistributorCharacteristics.AdminSetting.values()) {
                adminSettings.put(adminSetting.sName(), true);
            }
            HashMap<String, String> labels = new HashMap<String, String>();
            // The display name is looked up in the "nautilus" bundle under the method type's
            // resource key.
            labels.put("distributorName", getBundle().getString(TYPE.getResourceKey()));
            return new DistributorCharacteristics(TYPE.getDistributorKey(), TYPE.getResourceKey(),
                    TYPE.getAdminDefaultIsEnabled(), 0, adminSettings, labels);
        }

        public String isEnabledForUser(Id userId) {
            // Null means enabled, as isDistAvailable reads it, so the dashboard is available to
            // every user.
            return null;
        }

        public boolean isNotificationAvailable(String sourceType, String eventType, Id userId,
                NotificationMethodSetting.ContextType contextType) {
            // Available for every source type, event type, user and context.
            return true;
        }
    }
}
