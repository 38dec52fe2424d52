package blackboard.platform.nautilus.service.impl;

import blackboard.platform.extension.ExtensionUtil;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.nautilus.DistributionException;
import blackboard.platform.nautilus.Distributor;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Looks up distributor extensions by key; the set of supported keys is computed once and cached
 * statically for the life of the class.
 */
public class DistributorFactory {

    private static final String DISTRIBUTOR_EXT_NAME_SPACE = "blackboard.platform";
    private static final String DISTRIBUTOR_EXTENSION_POINT = "blackboard.platform.distributor";
    private static Set<String> _supportedDistributorModuleIds = null;

    public static Distributor getDistributor(Distributor.Key key) {
        return getDistributor(key.toExternalString());
    }

    private static BbResourceBundle getBundle() {
        return BundleManagerFactory.getInstance().getBundle("nautilus");
    }

    public static Distributor getDistributor(String keyStringValue) {
        Object distributor = null;

        // Unknown keys, and extensions that are not Distributors, both end in
        // DistributionException.
        if (getDistributorList().contains(keyStringValue)) {
            String extensionId = ExtensionUtil.getUniqueIdentifier(DISTRIBUTOR_EXT_NAME_SPACE, keyStringValue);
            distributor = ExtensionRegistryFactory.getInstance().getExtension(extensionId);
        }

        if ((null != distributor) && (distributor instanceof Distributor)) {
            return (Distributor) distributor;
        } else {
            String message = getBundle().getString("nautilus.distribution.distributor.not.supported");
            throw new DistributionException(message);
        }
    }

    public static Collection<String> getDistributorList() {

        // The lazy initialisation is unsynchronized, and when no distributors are found it throws
        // without caching, so the lookup is retried on the next call.
        if (_supportedDistributorModuleIds == null) {
            Collection<String> extensionNames = ExtensionRegistryFactory.getInstance().getModuleIdentifiers(DISTRIBUTOR_EXTENSION_POINT);

            if (extensionNames == null || extensionNames.size() <= 0) {
                String message = getBundle().getString("nautilus.distribution.no.distributors.found");
                throw new DistributionException(message);
            }

            _supportedDistributorModuleIds = new HashSet<String>();
            Set<String> duplicateNames = new HashSet<String>();
            for (String name : extensionNames) {

                if (!_supportedDistributorModuleIds.contains(name)) {
                    _supportedDistributorModuleIds.add(name);
                } else {
                    duplicateNames.add(name);
                }
            }

            if (duplicateNames.size() > 0) {
                // Every copy of a duplicated name is dropped, not just the later ones, so a key
                // registered twice is unsupported.
                _supportedDistributorModuleIds.removeAll(duplicateNames);
                NautilusToolbox.logWarning("Invalid duplicate name(s): " + duplicateNames +
                        " are registered for Notification Distributor, and thus will not be supported.", null);
            }
        }

        return Collections.unmodifiableCollection(_supportedDistributorModuleIds);
    }
}
