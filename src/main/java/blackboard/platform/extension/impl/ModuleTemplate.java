package blackboard.platform.extension.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * A holder for parsed module data.
 */
public class ModuleTemplate
{
  /**
   * The namespace.
   */
  private final String _namespace;

  /**
   * List of extensions.
   */
  private final List<ExtensionTemplate> _extensions;

  /**
   * Instantiates a new module template.
   *
   * @param namespace The namespace.
   */
  public ModuleTemplate(String namespace)
  {
    _namespace = namespace;
    // The list starts empty and is mutable; ModuleXmlContentHandler appends to it through
    // getExtensions.
    _extensions = new ArrayList<ExtensionTemplate>();
  }

  /**
   * The namespace of the module.
   *
   * @return the namespace of the module.
   */
  public String getNamespace()
  {
    return _namespace;
  }

  /**
   * Returns the list of templates for the module.
   *
   * @return Returns the extensions for the module.
   */
  public List<ExtensionTemplate> getExtensions()
  {
    // This returns the live list rather than a copy, so callers add templates through it.
    return _extensions;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("ModuleTemplate [");
    sb.append("namespace=").append(_namespace);
    sb.append(", extensions=").append(_extensions);
    sb.append("]");
    return sb.toString();
  }

}
