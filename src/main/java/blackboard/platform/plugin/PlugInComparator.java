package blackboard.platform.plugin;

import java.text.Collator;
import java.util.Comparator;

/**
 * Class to sort PlugIn objects.
 *
 *
 */
public class PlugInComparator implements Comparator<PlugIn>
{
    /* Some constants... */
    public static final int MODE_NAME           = 0;
    /**
     * Mode values are plain ints; any value outside these falls through to the name comparison in
     * compare.
     */
    public static final int MODE_AVAILABILITY   = 1;
    public static final int MODE_VERSION        = 2;
    public static final int MODE_VENDOR         = 3;
    public static final int MODE_WEBAPP_TYPE    = 4;
    public static final int MODE_DEFAULT_ON     = 5;

    /**
     * These constants relate to the java.util.Comparator.compare method results.
     */
    static final int LESS_THAN = -1;
    static final int EQUALS = 0;
    static final int GREATER_THAN = 1;

    /**
     * Fixed at construction, so one comparator instance always sorts by a single key.
     */
    int _mode;
    Collator _collator;  // Used for name, etc.

    /**
     * Creates the comparator.
     */
    public PlugInComparator(int mode)
    {
        // Uses the default locale's collator, so name and vendor order follows locale rules rather
        // than raw character codes.
        _collator = Collator.getInstance();

        _mode = mode;
    }

    /**
     * Compare two PlugIn objects according to the configured mode.
     * @param pinOne
     * @param pinTwo
     * @return A value of java.util.Comparator.compare
     */
    public int compare (PlugIn pinOne, PlugIn pinTwo)
    {
        // Every mode assigns result, so this initial value is never returned.
        int result = LESS_THAN;

        switch (_mode)
        {
            case MODE_AVAILABILITY:
                result = compareStatus(pinOne.getStatus(), pinTwo.getStatus());
                break;

            case MODE_VERSION:
                // Delegates to Version.compare, which treats a missing patch or build as matching
                // any value.
                result = pinOne.getVersion().compare(pinTwo.getVersion());
                break;

            case MODE_VENDOR:
                result = _collator.compare(pinOne.getVendorName(), pinTwo.getVendorName());
                break;

            case MODE_WEBAPP_TYPE:
                result = compareWebAppType(pinOne.getDeployType(), pinTwo.getDeployType());
                break;

            case MODE_DEFAULT_ON:
                result = compareDefaultOn(pinOne.getDefaultOn(),pinTwo.getDefaultOn());
                break;

            case MODE_NAME:
            // Unknown modes sort by name rather than failing.
            default:
                result = _collator.compare(pinOne.getName(), pinTwo.getName());
                break;
        }

        return result;
    }

    /**
     * Compares status values.
     * @param sOne PlugIn Status for one.
     * @param sTwo PlugIn Status for two.
     * @return A value of java.util.Comparator.compare
     */
    int compareStatus(PlugIn.Status sOne, PlugIn.Status sTwo)
    {
        // Status values are mapped to ordinals first, so AVAILABLE sorts before UNAVAILABLE and
        // any other status sorts last.
        int one = statusToOrdinal(sOne);
        int two = statusToOrdinal(sTwo);

        // Return the standard comparison for the ordinals.
        if (one < two)
        {
            return LESS_THAN;
        }
        else if (one == two)
        {
            return EQUALS;
        }
        else
        {
            return GREATER_THAN;
        }
    }

    /**
     * Same ordinal scheme as compareStatus: AVAILABLE is 1, UNAVAILABLE is 2, anything else is 3.
     */
    int compareDefaultOn(PlugIn.DefaultOn dOne, PlugIn.DefaultOn dTwo)
    {
        int one = defaultToOrdinal(dOne);
        int two = defaultToOrdinal(dTwo);

        // Return the standard comparison for the ordinals.
        if (one < two)
        {
            return LESS_THAN;
        }
        else if (one == two)
        {
            return EQUALS;
        }
        else
        {
            return GREATER_THAN;
        }
    }
    /**
     * Orders JAVA_WEBAPP, then NET_WEBAPP, then JAVA_EXT_WEBAPP; unknown types get the same
     * ordinal as JAVA_WEBAPP and compare equal to it.
     */
    int compareWebAppType(PlugIn.DeployType tOne, PlugIn.DeployType tTwo)
    {
        int one = webAppTypeToOrdinal(tOne);
        int two = webAppTypeToOrdinal(tTwo);

        // Return the standard comparison for the ordinals.
        if (one < two)
        {
            return LESS_THAN;
        }
        else if (one == two)
        {
            return EQUALS;
        }
        else
        {
            return GREATER_THAN;
        }
    }

    /**
     * Tracks the ordinal values for a status object.
     * @param stat
     * @return Ordinal corresponding to stat.  3 is returned for any other status.
     */
    int statusToOrdinal(PlugIn.Status stat)
    {
        if (PlugIn.Status.AVAILABLE == stat)
        {
            return 1;
        }
        else if (PlugIn.Status.UNAVAILABLE == stat)
        {
            return 2;
        }

        // Covers null and every other status, so all of them tie with each other.
        return 3;
    }

    int defaultToOrdinal(PlugIn.DefaultOn stat)
    {
        if (PlugIn.DefaultOn.AVAILABLE == stat)
        {
            return 1;
        }
        else if (PlugIn.DefaultOn.UNAVAILABLE == stat)
        {
            return 2;
        }

        return 3;
    }

    int webAppTypeToOrdinal(PlugIn.DeployType type)
    {
        if (PlugIn.DeployType.JAVA_WEBAPP == type)
        {
            return 0;
        }
        else if (PlugIn.DeployType.NET_WEBAPP == type)
        {
            return 1;
        }
        else if (PlugIn.DeployType.JAVA_EXT_WEBAPP == type)
        {
            return 2;
        }
        else
        {
            // Shares ordinal 0 with JAVA_WEBAPP, so other or null types compare EQUALS to a Java
            // webapp.
            return 0;
        }
    }
}
