/*
 * Holds the XML names for course module pages as string constants. A COURSEMODULEPAGES root holds
 * COURSEMODULEPAGE entries, and the remaining element names are grouped by the portal object they
 * describe: tab, layout family, layout, module layout and required module. It also has one
 * attribute name. It extends CommonXmlDef, so that interface's shared names are reachable through
 * this one too.
 */
package blackboard.platform.modulepage.integration;

import blackboard.persist.impl.CommonXmlDef;

/**
 * Fields in an interface are implicitly public, static and final, so a class that implements it
 * can use these names without qualification.
 */
public interface CourseModulePageXmlDef extends CommonXmlDef
{
	/**
	 * Container element for the list of pages; each entry in it uses the name on the next line.
	 */
	static final String STR_XML_COURSEMODULEPAGES				= "COURSEMODULEPAGES";
    static final String STR_XML_COURSEMODULEPAGE 				= "COURSEMODULEPAGE";
    
    //Tab(module page) fields
    static final String STR_XML_ALLOWDELETE            		 	= "ALLOWDELETE";
    static final String STR_XML_ALLOWDISABLE            		= "ALLOWDISABLE";
    static final String STR_XML_COURSESEARCHLABEL				= "COURSESEARCHLABEL";
    /**
     * Tab fields start here; TAB and TABS further down name the tab element and its container.
     */
    static final String STR_XML_EXTREF							= "EXTREF";
    static final String STR_XML_INTERNALHANDLE					= "INTERNALHANDLE";
    static final String STR_XML_ISCOURSESEARCHAVAILABLE			= "ISCOURSESEARCHAVAILABLE";
    static final String STR_XML_ISENABLED						= "ISENABLED";
    static final String STR_XML_ISLINKSAVAILABLE				= "ISLINKSAVAILABLE";
    static final String STR_XML_ISSEARCHAVAILABLE				= "ISSEARCHAVAILABLE";
    static final String STR_XML_ISSPONSORSAVAILABLE				= "ISSPONSORSAVAILABLE";
    static final String STR_XML_ISTOOLSAVAILABLE				= "ISTOOLSAVAILABLE";
    static final String STR_XML_LABEL							= "LABEL";
    static final String STR_XML_LINKSLABEL						= "LINKSLABEL";
    static final String STR_XML_RESTRICTTOROLES					= "RESTRICTTOROLES";
    static final String STR_XML_SCOPE							= "SCOPE";
    static final String STR_XML_SEARCHLABEL						= "SEARCHLABEL";
    static final String STR_XML_SHORTNAME						= "SHORTNAME";
    static final String STR_XML_SPONSORSLABEL					= "SPONSORSLABEL";
    static final String STR_XML_TAB								= "TAB";
    static final String STR_XML_TABS							= "TABS";
    static final String STR_XML_TOOLSLABEL						= "TOOLSLABEL";
    static final String STR_XML_TYPE							= "TYPE";
    static final String STR_XML_URL								= "URL";
    //Portal framework layout family fields
    static final String STR_XML_PAGEHEADER						= "PAGEHEADER";
    static final String STR_XML_PAGEHEADER_FORMAT_TYPE			= "PAGEHEADER_FORMAT_TYPE";
    static final String STR_XML_TITLETYPE						= "TITLETYPE";
    static final String STR_XML_FOOTERWIDTH						= "FOOTERWIDTH";
    static final String STR_XML_HEADERWIDTH						= "HEADERWIDTH";
    static final String STR_XML_ISCUSTOMIZABLE					= "ISCUSTOMIZABLE";
    static final String STR_XML_LAYOUTFAMILY					= "LAYOUTFAMILY";
    static final String STR_XML_LAYOUTFAMILYTYPE				= "LAYOUTFAMILYTYPE";
    /**
     * Tab id held by a layout family, the same link CourseModulePage uses when it loads a family
     * by tab id.
     */
    static final String STR_XML_TABID							= "TABID";
    //Portal framework layout fields
    static final String STR_XML_CONTENTCOLUMN1					= "CONTENTCOLUMN1";
    static final String STR_XML_CONTENTCOLUMN2					= "CONTENTCOLUMN2";
    static final String STR_XML_CONTENTCOLUMN3					= "CONTENTCOLUMN3";
    static final String STR_XML_ISDEFAULT						= "ISDEFAULT";
    static final String STR_XML_LAYOUT							= "LAYOUT";
    static final String STR_XML_LAYOUTS							= "LAYOUTS";
    /**
     * Layout family id held by a layout. CourseModulePage loads layouts by this link, as it loads
     * module layouts by the LAYOUTID link below.
     */
    static final String STR_XML_LAYOUTFAMILYID					= "LAYOUTFAMILYID";
    static final String STR_XML_LAYOUTTYPE						= "LAYOUTTYPE";
    static final String STR_XML_LAYOUTUISTYLE					= "LAYOUTUISTYLE";
    static final String STR_XML_MENUCOLUMNWIDTH					= "MENUCOLUMNWIDTH";
    static final String STR_XML_MENUCOLUMNWIDTHTYPE				= "MENUCOLUMNWIDTHTYPE";
    /**
     * A layout can belong to a user, which matches loading every family layout only when user data
     * is included.
     */
    static final String STR_XML_USERID							= "USERID";
    
    //Portal framework module layout fields
    static final String STR_XML_COLUMNNUMBER					= "COLUMNNUMBER";
    static final String STR_XML_ISMANUALLYADDED					= "ISMANUALLYADDED";
    static final String STR_XML_ISMINIMIZED						= "ISMINIMIZED";
    static final String STR_XML_LAYOUTID 						= "LAYOUTID";
    static final String STR_XML_MODULELAYOUT 					= "MODULELAYOUT";
    static final String STR_XML_MODULELAYOUTS 					= "MODULELAYOUTS";
    /**
     * Module id held by a placement; MODULEREFS can map an external reference back to such an id.
     */
    static final String STR_XML_MODULEID						= "MODULEID";
    static final String STR_XML_POSITION						= "POSITION";
    //Portal framework layout family required module fields
    static final String STR_XML_ISREQUIRED						= "ISREQUIRED";
    /**
     * The name matches the external-reference-to-module-id map in CourseModulePage, whose entries
     * would use the MODULE name on the next line.
     */
    static final String STR_XML_MODULEREFS						= "MODULEREFS";
    static final String STR_XML_MODULE							= "MODULE";
    static final String STR_XML_REQUIREDMODS					= "REQUIREDMODS";
    static final String STR_XML_REQUIREDMOD						= "REQUIREDMOD";
    
    /**
     * Lower case, unlike the element names, because it names an attribute, not an element.
     */
    static final String STR_XML_ATTR_VALUE						= "value";

}
