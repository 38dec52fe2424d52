package blackboard.platform.extension.impl;

/**
 * Template for an extension point.
 */
public class ExtensionPointTemplate implements ExtensionTemplate
{
  /**
   * Module ns.
   */
  private final String _module;

  /**
   * Id of the extension point.
   */
  private final String _id;

  /**
   * The qualified name of the type extensions of the point implement.
   */
  private final String _className;

  /**
   * Instantiates a new extension point template.
   *
   * @param module The module ns.
   * @param id the extension point id.
   * @param className Qualified name of the point's type.
   */
  public ExtensionPointTemplate(String module, String id, String className)
  {
    _module = module;
    _id = id;
    _className = className;
  }

  @Override
  public String getModule()
  {
    return _module;
  }

  @Override
  public String getId()
  {
    return _id;
  }

  @Override
  public String getClassName()
  {
    return _className;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("ExtensionPointTemplate [");
    sb.append("id=").append(_id);
    sb.append(", className=").append(_className);
    sb.append(", module=").append(_module);
    sb.append("]");
    return sb.toString();
  }
}
