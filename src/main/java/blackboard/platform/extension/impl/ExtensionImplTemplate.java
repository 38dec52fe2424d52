package blackboard.platform.extension.impl;

import java.util.Properties;

/**
 * Template for an extension implementation.
 */
public class ExtensionImplTemplate implements ExtensionTemplate
{
  /**
   * Module ns.
   */
  private final String _module;

  /**
   * Id of the extension.
   */
  private final String _id;

  /**
   * The extension point id.
   */
  private final String _point;

  /**
   * The qualified classs name.
   */
  private final String _className;

  /**
   * <code>true</code> for singleton.
   */
  private final boolean _isSingleton;

  /**
   * Whether to use factory.
   */
  private final boolean _useFactory;

  /**
   * The extension config.
   */
  private final Properties _config;

  /**
   * Instantiates a new extension implementation template.
   *
   * @param module The module ns.
   * @param id the extension id.
   * @param className Qualified class name.
   * @param point extension point id.
   * @param isSingleton <code>true</code> if singleton.
   * @param useFactory Whether to use factory.
   */
  public ExtensionImplTemplate(String module, String id, String className, String point, boolean isSingleton, boolean useFactory)
  {
    _module = module;
    _id = id;
    // The arguments arrive as className then point, but the fields are assigned in a different
    // order; callers must pass them in the parameter order.
    _point = point;
    _className = className;
    _isSingleton = isSingleton;
    _useFactory = useFactory;
    // Every template starts with an empty config, which ModuleXmlContentHandler fills with all of
    // the extension element's attributes after construction.
    _config = new Properties();
  }

  /* (non-Javadoc)
   * @see blackboard.platform.extension.impl.ExtensionTemplate#getModule()
   */
  @Override
  public String getModule()
  {
    return _module;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.extension.impl.ExtensionTemplate#getId()
   */
  @Override
  public String getId()
  {
    return _id;
  }

  /**
   * Returns the extension point id.
   *
   * @return the extension point id.
   */
  public String getPoint()
  {
    return _point;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.extension.impl.ExtensionTemplate#getClassName()
   */
  @Override
  public String getClassName()
  {
    return _className;
  }

  /**
   * Returns <code>true</code> if singleton.
   *
   * @return <code>true</code> if singleton.
   */
  public boolean isSingleton()
  {
    return _isSingleton;
  }

  /**
   * Returns whether to use factory.
   *
   * @return whether to use factory.
   */
  public boolean isUseFactory()
  {
    // When true, the class name holds the element's factory attribute rather than its class
    // attribute.
    return _useFactory;
  }

  /**
   * Returns the extension config.
   *
   * @return the extension config.
   */
  public Properties getConfig()
  {
    // This returns the live Properties instance rather than a copy, so changes made through it are
    // kept in this template and appear in toString.
    return _config;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("ExtensionPointTemplate [");
    sb.append("id=").append(_id);
    sb.append(", className=").append(_className);
    sb.append(", point=").append(_point);
    sb.append(", module=").append(_module);
    sb.append(", isSingleton=").append(_isSingleton);
    sb.append(", useFactory=").append(_useFactory);
    sb.append(", config=").append(_config);
    sb.append("]");
    return sb.toString();
  }
}
