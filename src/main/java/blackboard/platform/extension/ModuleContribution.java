package blackboard.platform.extension;

/**
 * A base class for anything that contributes in some way to a particular {@link Module}
 */
public interface ModuleContribution {
	
	/**
	 * @return The module that this object is contributed to.
	 */
	public Module getModule();
	
	/**
	 * @return The module identifier of this object.
	 */
	public String getModuleIdentifier();
	
	/**
	 * @return The unique id for this object, which is a combination of the module
	 * and the module identifier.
	 */
	public String getUniqueIdentifier();
}
