/*
 * Renders a module exactly as JspModuleClass does, adding no behavior of its own.
 */
package blackboard.portal.servlet;

public class IncludeHtmlModuleClass extends JspModuleClass
{
}
