package blackboard.platform.extension.impl;

/**
 * Abstract extension template.
 */
public interface ExtensionTemplate
{
  /**
   * The qualified class name.
   *
   * @return the className
   */
  String getClassName();

  /**
   * The extension id.
   *
   * @return the id
   */
  String getId();

  /**
   * The namespace of the extension.
   *
   * @return the namespace of the extension.
   */
  String getModule();

}
