package blackboard.platform.extension;

/**
 * This class is used to manipulate the module identifiers that are returned by 
 * extensions, modules, and so on. These methods can reduce an identifier into its 
 * composite namespace and module id and vice-versa.
 */
public final class ExtensionUtil
{
    /**
     * Private constructor, this class is not meant to be instantiated.
     */
    private ExtensionUtil()
    {
        
    }
    
    /**
     * Get the module identifier component from a composite, unique module id 
     * that is a result of a combination of the namespace and id. This is the
     * "id" parameter that was passed to a module element in the modules file.
     * @param uniqueId Namespace and module id combined.
     * @return The module id extracted from the unique id parameter.
     */
    public static final String getModuleIdentifier(String uniqueId)
    {
        // Splitting at the last dot lets the namespace contain dots while the id cannot. "a.b.c"
        // gives id "c".
        int index = uniqueId.lastIndexOf('.');
        
        // A null uniqueId throws NullPointerException before this point. A trailing dot passes
        // this check and yields an empty id.
        if (index == -1)
        {
            throw new IllegalArgumentException("Unique id '" + uniqueId + "' is not properly formatted.");
        }
        
        return uniqueId.substring(index + 1);
    }
    
    /**
     * Get the namespace component from a composite, unique module id 
     * that is a result of a combination of the namespace and id. This is the
     * "namespace" parameter that was passed to a module element in the modules file.
     * @param uniqueId Namespace and module id combined.
     * @return The namespace extracted from the unique id parameter.
     */
    public static final String getNamespace(String uniqueId)
    {
        // This uses the same last-dot rule as getModuleIdentifier. "a.b.c" gives namespace "a.b".
        int index = uniqueId.lastIndexOf('.');
        
        if (index == -1)
        {
            throw new IllegalArgumentException("Unique id '" + uniqueId + "' is not properly formatted.");
        }
        
        return uniqueId.substring(0, index);
    }
    
    /**
     * Get the unique identifier given the namespace and module id (these are the
     * parameters to the module stanza in the modules.xml file).
     * @param namespace A namespace.
     * @param identifier The id within the namespace.
     * @return A unique, composite id constructed from the two parameters.
     */
    public static final String getUniqueIdentifier(String namespace, String identifier)
    {
        // Splitting the result returns the inputs only when identifier has no dot. ("a.b", "c.d")
        // would split back as ("a.b.c", "d").
        return namespace + '.' + identifier;
    }
    
}
