package blackboard.platform.resource;

/**
 * Contains template types
 *
 */
public enum TemplateType
  {
  /**
   * Kinds of template output. Only these two are defined.
   */
  HTML,
  CSS;
  }
