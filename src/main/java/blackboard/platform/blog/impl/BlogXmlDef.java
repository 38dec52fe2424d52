package blackboard.platform.blog.impl;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Element and attribute names for blog XML; the blog persister writes its own element names and
 * takes the common ones from CommonXmlDef.
 */
public interface BlogXmlDef extends CommonXmlDef
{
}
