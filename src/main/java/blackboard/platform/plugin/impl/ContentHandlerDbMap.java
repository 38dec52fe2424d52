/*
 * Builds, once when the class loads, the single object map that ties ContentHandler properties to
 * columns of the content_handlers table. The loader and persister in this package pass this same
 * map to their select, persist and delete queries, so a mapping added or changed here affects
 * every read and write they do.
 */
package blackboard.platform.plugin.impl;

import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.proxytool.dao.ProxyTool;

/**
 * Database mapping of the ContentHandler bean. 
 */
public class ContentHandlerDbMap
{
  public static final DbObjectMap MAP;
  static
  {
    MAP = new DbBbObjectMap(ContentHandler.class,"content_handlers");
    // Only this mapping uses Use.OUTPUT and Use.NONE; every other mapping passes Use.INPUT for
    // both uses.
    MAP.addMapping(new DbIdMapping("id", ContentHandler.DATA_TYPE, "pk1", Use.OUTPUT, Use.NONE, true));
    MAP.addMapping(new DbStringMapping("Name", "name", Use.INPUT, Use.INPUT, false, true));
    // ContentHandlerDbLoaderImpl.loadByHandle filters on the property name "Handle", so renaming
    // this property breaks that lookup.
    MAP.addMapping(new DbStringMapping("Handle", "handle", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionCreate", "action_http_create", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionModify", "action_http_modify", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionRemove", "action_http_remove", Use.INPUT, Use.INPUT, false));    
    MAP.addMapping(new DbBooleanMapping("Available", "available_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbBooleanMapping("CanCopy", "can_copy_ind", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("IconList", "icon_list", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("IconToolbar", "icon_toolbar", Use.INPUT, Use.INPUT, false));
    // loadByPluginId filters on "PlugInId", so this property name must stay in step with that
    // call.
    MAP.addMapping(new DbIdMapping("PlugInId", PlugIn.DATA_TYPE, "plugins_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("ProxyToolId", ProxyTool.DATA_TYPE, "proxy_tools_pk1", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionView", "action_http_view", Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbStringMapping("HttpActionCPView", "action_http_cpview", Use.INPUT, Use.INPUT, false));
    // The loader's course queries join this column to application.application to test enabled_mask
    // and the course's enable_ind.
    MAP.addMapping(new DbStringMapping("Application", "application", Use.INPUT, Use.INPUT, false));
  }  
}
