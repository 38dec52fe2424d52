package blackboard.data.registry;

/**
 * Data definition class for AppRegistry
 */
public interface ApplicationRegistryEntryDef extends RegistryEntryDef
{
    /*
     * Application
     *
     * Application assigned to given key-value pair (i.e. Application that owns such a pair).
     */
    public static final String APPLICATION = "Application";
}
