/*
 * Turns an XML export of course module pages into CourseModulePage objects. The public stream
 * entry point builds a DOM and walks the COURSEMODULEPAGES root. Each COURSEMODULEPAGE child is
 * split by one private helper per element type into its tab, layout family, layouts, module
 * layouts and optional required modules. After that, a single MODULEREFS map is read and handed to
 * every page. Each helper first checks its element's name and throws IllegalArgumentException on a
 * mismatch. Links between records are kept as Id values parsed against the persistence container,
 * not resolved into objects.
 */
package blackboard.platform.modulepage.integration;

import blackboard.base.FormattedText;
import blackboard.data.navigation.Tab;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleLayout;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Declares no fields of its own, relying on the inherited loadId and _pm from BaseXmlLoader to
 * read record ids and parse cross-reference ids.
 */
public class CourseModulePageXmlLoader
    extends BaseXmlLoader
    implements CourseModulePageXmlDef
{
    /**
     * Reads and loads a list of {@link CourseModulePage} from an input stream.
     * 
     * @param is the input stream to read from.
     * @return a list of {@link CourseModulePage}
     * 
     * @throws PersistenceException if the stream cannot be read or its root element is not COURSEMODULEPAGES
     */
    public List<CourseModulePage> load(InputStream is) throws IllegalArgumentException, PersistenceException
    {
        // Any failure inside is caught and rethrown wrapped in a PersistenceException, so callers
        // see only that type here despite the throws clause. This includes the
        // IllegalArgumentException raised when the root or a child element has the wrong name.
        try
        {
            return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
        }
        catch (Exception e)
        {
            throw new PersistenceException(e);
        }
    }
    
    /**
     * A list of {@link CourseModulePage}s is parsed and loaded from an XML root element (COURSEMODULEPAGES).
     * 
     * @param rootElement
     * @return a list of {@link CourseModulePage}s
     * @throws IllegalArgumentException if root element is not COURSEMODULEPAGES
     * @throws PersistenceException 
     */
    private List<CourseModulePage> load(Element rootElement) throws IllegalArgumentException, PersistenceException
    {
        // The check is exact and case-sensitive because String.equals is used, so a root named
        // coursemodulepages is rejected.
        if (!rootElement.getNodeName().equals("COURSEMODULEPAGES"))
        {
            throw new IllegalArgumentException();
        }
        List<CourseModulePage> cmps = new ArrayList<CourseModulePage>();
        NodeList cmpNodeList = rootElement.getChildNodes();
        
        // Returns before MODULEREFS is looked up, so a root with no child nodes at all yields an
        // empty list without needing MODULEREFS. Whitespace between tags counts as a text child,
        // so a root holding only whitespace does not take this path.
        if (cmpNodeList.getLength() == 0)
        {
            return cmps;
        }
        
        // For each COURSEMODULEPAGE element, load a CourseModulePage
        for (int i = 0; i < cmpNodeList.getLength(); i++)
        {
            Node node = cmpNodeList.item(i);
            // Only element children named COURSEMODULEPAGE become pages, in document order. Text
            // nodes, comments and the MODULEREFS sibling are skipped here.
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("COURSEMODULEPAGE"))
            {
                cmps.add(loadCourseModulePage((Element)node));
            }
        }
        
        // Read and load the ModRefs map, then set the map on all CourseModulePage objects
        Map<String, Id> modRefs = loadModuleRefs(XmlUtil.getFirstNamedElement(rootElement, "MODULEREFS", false));
        // The MODULEREFS lookup result goes straight to loadModuleRefs, which reads its node name,
        // so past the early return that element must exist. All pages are built first, then the
        // same map object is given to each; two pages and one MODULEREFS give both pages that one
        // map.
        for (CourseModulePage cmp : cmps)
        {
            cmp.setModRefs(modRefs);
        }
        
        return cmps;
    }
    
    /**
     * Loads a single {@link CourseModulePage} from an XML root element.
     * 
     * @param rootElement a COURSEMODULEPAGE element to load
     * @return a {@link CourseModulePage} constructed with the DOM Element values
     * @throws PersistenceException 
     * @throws IllegalArgumentException 
     */
    private CourseModulePage loadCourseModulePage(Element rootElement) throws IllegalArgumentException, PersistenceException
    {
        if (!rootElement.getNodeName().equals("COURSEMODULEPAGE"))
        {
            throw new IllegalArgumentException();
        }
        
        // Read and load the components of the CourseModulePage
        
        Element tabElement = XmlUtil.getFirstNamedElement(rootElement, "TAB", false);
        // loadTab checks the element's name, so every page needs a TAB element; the same holds for
        // LAYOUTFAMILY just below.
        Tab tab = loadTab(tabElement);
        
        Element layoutFamilyElement = XmlUtil.getFirstNamedElement(rootElement, "LAYOUTFAMILY", false);
        LayoutFamily layoutFamily = loadLayoutFamily(layoutFamilyElement);
        
        Element layoutsElement = XmlUtil.getFirstNamedElement(rootElement, "LAYOUTS", false);
        // Unlike REQUIREDMODS further down, LAYOUTS and MODULELAYOUTS are used without a null
        // check, so each page must carry both. Either may be empty, which gives an empty list.
        NodeList layoutNodeList = layoutsElement.getChildNodes();
        List<Layout> layouts = new ArrayList<Layout>();
        for (int i = 0; i < layoutNodeList.getLength(); i++)
        {
            Node node = layoutNodeList.item(i);
            // Keeps LAYOUT elements in document order and ignores other child nodes such as
            // whitespace text; the MODULELAYOUT loop below filters the same way.
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("LAYOUT"))
            {
                layouts.add(loadLayout((Element)node));
            }
        }
        
        Element modLayoutsElement = XmlUtil.getFirstNamedElement(rootElement, "MODULELAYOUTS", false);
        NodeList modLayoutNodeList = modLayoutsElement.getChildNodes();
        List<ModuleLayout> modLayouts = new ArrayList<ModuleLayout>();
        for (int i = 0; i < modLayoutNodeList.getLength(); i++)
        {
            Node node = modLayoutNodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("MODULELAYOUT"))
            {
                modLayouts.add(loadModuleLayout((Element)node));
            }
        }
        
        Element reqModsElement = XmlUtil.getFirstNamedElement(rootElement, "REQUIREDMODS", false);
        // Stays null when REQUIREDMODS is absent, while a present but empty REQUIREDMODS gives an
        // empty list, so the page can tell the two cases apart.
        List<LayoutFamilyRequiredModule> reqMods = null;
        if (reqModsElement != null)
        {
            reqMods = loadLayoutFamilyRequiredModules(reqModsElement);
        }
        
        // Construct the CourseModulePage object
        CourseModulePage obj = new CourseModulePage();
        // The page is filled only after every part has parsed, so an exception from any helper
        // leaves no partly built page in the result list.
        obj.setTab(tab);
        obj.setLayoutFamily(layoutFamily);
        obj.setLayouts(layouts);
        obj.setModLayouts(modLayouts);
        obj.setReqMods(reqMods);
        
        return obj;        
    }
    
    /**
     * Loads a {@link Tab} object from XML.
     * 
     * @param rootElement
     * @return a {@link Tab}
     * @throws IllegalArgumentException 
     * @throws PersistenceException 
     */
    private Tab loadTab(Element rootElement) throws IllegalArgumentException, PersistenceException
    {
        if (!rootElement.getNodeName().equals("TAB"))
        {
            throw new IllegalArgumentException();
        }
        
        Tab obj = new Tab();
        // The record id comes from the inherited loadId, keyed by the Tab's data type, the same
        // way every other record in this loader gets its id.
        obj.setId(loadId(obj.getDataType(), rootElement));
        
        obj.setCourseSearchLabel(XmlUtil.getValueElementValue(rootElement, "COURSESEARCHLABEL"));
        obj.setExtRef(XmlUtil.getValueElementValue(rootElement, "EXTREF"));
        obj.setLinksLabel(XmlUtil.getValueElementValue(rootElement, "LINKSLABEL"));
        
        String strTemp = XmlUtil.getValueElementValue(rootElement, "INTERNALHANDLE");
        // An empty INTERNALHANDLE is stored as null, just like a missing one, so blank text never
        // becomes a navigation handle.
        if (strTemp != null && strTemp.length() > 0)
        {
            obj.setNavigationItemHandle(strTemp);
        }
        else
        {
            obj.setNavigationItemHandle(null);
        }
        
        obj.setLabel(XmlUtil.getValueElementValue(rootElement, "LABEL"));
        
        strTemp = XmlUtil.getValueElementValue(rootElement, "SCOPE");
        // The fallback passed to parseEnum is the new Tab's own current scope, so a missing or
        // unparsable SCOPE leaves the value a fresh Tab starts with. TITLETYPE and TYPE below
        // follow the same pattern.
        obj.setScope(XmlUtil.parseEnum(strTemp, Tab.Scope.class, obj.getScope()));
        
        String pageHeader = XmlUtil.getValueElementValue(rootElement, "PAGEHEADER");
        String pageHeaderFormatStr = XmlUtil.getValueElementValue(rootElement, "PAGEHEADER_FORMAT_TYPE");
        // The header is built only when its text is not empty, with the format type string mapped
        // through DbFormattedTextMapping. Without header text the format type is ignored and the
        // Tab keeps its constructed header.
        if (StringUtil.notEmpty(pageHeader))
        {
            obj.setPageHeader(new FormattedText(
                pageHeader, DbFormattedTextMapping.stringToType(pageHeaderFormatStr)));
        }
        
        strTemp = XmlUtil.getValueElementValue(rootElement, "TITLETYPE");
        obj.setTitleType(XmlUtil.parseEnum(strTemp, Tab.TitleType.class, obj.getTitleType()));
        
        obj.setSearchLabel(XmlUtil.getValueElementValue(rootElement, "SEARCHLABEL"));
        obj.setShortName(XmlUtil.getValueElementValue(rootElement, "SHORTNAME"));
        obj.setSponsorsLabel(XmlUtil.getValueElementValue(rootElement, "SPONSORSLABEL"));
        
        strTemp = XmlUtil.getValueElementValue(rootElement, "TYPE");
        obj.setType(XmlUtil.parseEnum(strTemp, Tab.Type.class, obj.getType()));
        obj.setToolsLabel(XmlUtil.getValueElementValue(rootElement, "TOOLSLABEL"));
        obj.setUrl(XmlUtil.getValueElementValue(rootElement, "URL"));
        
        Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
        // Each flag takes its fallback from the Tab's own getter, so flags missing from FLAGS, or
        // a missing FLAGS element, keep the constructed defaults. For example, a FLAGS block
        // holding only ISENABLED changes just that one flag.
        if (flagsElement != null)
        {
            obj.setAllowDelete(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ALLOWDELETE"), obj.getAllowDelete()));
            
            obj.setAllowDisable(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ALLOWDISABLE"), obj.getAllowDisable()));
            
            obj.setCourseSearchAvailable(XmlUtil.parseBoolean(
                XmlUtil.getValueElementValue(flagsElement, "ISCOURSESEARCHAVAILABLE"), obj.getIsCourseSearchAvailable()));
            
            obj.setIsEnabled(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISENABLED"), obj.getIsEnabled()));
            
            obj.setIsLinksAvailable(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISLINKSAVAILABLE"), obj.getIsLinksAvailable()));
            
            obj.setIsSearchAvailable(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISSEARCHAVAILABLE"), obj.getIsSearchAvailable()));
            
            obj.setIsSponsorsAvailable(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISSPONSORSAVAILABLE"), obj.getIsSponsorsAvailable()));
            
            obj.setIsToolsAvailable(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISTOOLSAVAILABLE"), obj.getIsToolsAvailable()));
            
            obj.setRestrictToRoles(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "RESTRICTTOROLES"), obj.getRestrictToRoles()));
        }
        
        return obj;
    }
    
    /**
     * Loads a {@link LayoutFamily} object from XML.
     * 
     * @param rootElement
     * @return a {@link LayoutFamily} object
     * @throws IllegalArgumentException 
     * @throws PersistenceException 
     */
    private LayoutFamily loadLayoutFamily(Element rootElement) throws IllegalArgumentException, PersistenceException
    {
        if (!rootElement.getNodeName().equals("LAYOUTFAMILY"))
        {
            throw new IllegalArgumentException();
        }
        
        LayoutFamily obj = new LayoutFamily();
        obj.setId(loadId(obj.getDataType(), rootElement));
        
        String strTemp = XmlUtil.getValueElementValue(rootElement, "FOOTERWIDTH");
        // parseBbEnum gets the enum type's DEFAULT constant as fallback, and its result is cast
        // back to the specific type. HEADERWIDTH and LAYOUTFAMILYTYPE are handled the same way.
        obj.setFooterWidth(
            (LayoutFamily.Footer)XmlUtil.parseBbEnum(strTemp, LayoutFamily.Footer.class, LayoutFamily.Footer.DEFAULT));
        
        strTemp = XmlUtil.getValueElementValue(rootElement, "HEADERWIDTH");
        obj.setHeaderWidth(
            (LayoutFamily.Header)XmlUtil.parseBbEnum(strTemp, LayoutFamily.Header.class, LayoutFamily.Header.DEFAULT));
        
        strTemp = XmlUtil.getValueElementValue(rootElement, "LAYOUTFAMILYTYPE");
        obj.setLayoutFamilyType(
            (LayoutFamily.Type)XmlUtil.parseBbEnum(strTemp, LayoutFamily.Type.class, LayoutFamily.Type.DEFAULT));
        
        Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
        if (flagsElement != null)
        {
            // ISCUSTOMIZABLE is the only flag read for a family; without FLAGS the family keeps
            // its constructed value.
            obj.setCustomizableInd(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISCUSTOMIZABLE"), obj.getCustomizableInd()));
        }
        
        String strTabId = XmlUtil.getValueElementValue(rootElement, "TABID");
        // TABID is kept as an Id parsed with the Tab data type against the container of the
        // inherited _pm. No Tab object is looked up or linked here.
        obj.setTabId(XmlUtil.parseId(_pm.getContainer(), Tab.DATA_TYPE, strTabId));
        
        return obj;
    }
    
    /**
     * Loads a {@link Layout} object from XML.
     * 
     * @param rootElement
     * @return a {@link Layout} object
     * @throws IllegalArgumentException 
     * @throws PersistenceException 
     */
    private Layout loadLayout(Element rootElement) throws IllegalArgumentException, PersistenceException
    {
        if (!rootElement.getNodeName().equals("LAYOUT"))
        {
            throw new IllegalArgumentException();
        }
        
        Layout obj = new Layout();
        obj.setId(loadId(obj.getDataType(), rootElement));
        
        // The three content column values go through parseInteger, as do MENUCOLUMNWIDTH below and
        // the module layout's column and position.
        obj.setContentColumn1(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, "CONTENTCOLUMN1")));
        obj.setContentColumn2(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, "CONTENTCOLUMN2")));
        obj.setContentColumn3(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, "CONTENTCOLUMN3")));
        
        String strLayoutFamilyId = XmlUtil.getValueElementValue(rootElement, "LAYOUTFAMILYID");
        // The family link is an Id parsed with the LayoutFamily data type, not a reference to the
        // LayoutFamily object loaded for the same page.
        obj.setLayoutFamilyId(XmlUtil.parseId(_pm.getContainer(), LayoutFamily.DATA_TYPE, strLayoutFamilyId));
        
        String strTemp = XmlUtil.getValueElementValue(rootElement, "LAYOUTTYPE");
        obj.setLayoutType(
            (Layout.Type)XmlUtil.parseBbEnum(strTemp, Layout.Type.class, Layout.Type.DEFAULT));
        
        // The UI style is copied as the raw string, with no parsing or default.
        obj.setUIStyle(XmlUtil.getValueElementValue(rootElement, "LAYOUTUISTYLE"));
        
        obj.setMenuColumnWidth(
            XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, "MENUCOLUMNWIDTH")));
        
        strTemp = XmlUtil.getValueElementValue(rootElement, "MENUCOLUMNWIDTHTYPE");
        obj.setMenuColumnWidthType(
            (Layout.MenuColumnWidthType)XmlUtil.parseBbEnum(strTemp, Layout.MenuColumnWidthType.class, Layout.MenuColumnWidthType.DEFAULT));
        
        // ISDEFAULT falls back to the constructed Layout's value when FLAGS or the flag itself is
        // absent.
        Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
        if (flagsElement != null)
        {
            obj.setDefaultInd(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISDEFAULT"), obj.getDefaultInd()));
        }
        
        String strUserId = XmlUtil.getValueElementValue(rootElement, "USERID");
        // USERID is parsed with the User data type, so the layout carries a user Id rather than a
        // user object.
        obj.setUserId(XmlUtil.parseId(_pm.getContainer(), User.DATA_TYPE, strUserId));
        
        return obj;
    }
    
    /**
     * Loads a {@link ModuleLayout} instance from XML.
     * 
     * @param rootElement
     * @return a {@link ModuleLayout} instance
     * @throws IllegalArgumentException 
     * @throws PersistenceException 
     */
    public ModuleLayout loadModuleLayout(Element rootElement) throws IllegalArgumentException, PersistenceException
    {
        // This method is public, like loadModuleRefs and loadLayoutFamilyRequiredModules, so
        // callers outside the page walk can use it, but they must pass a MODULELAYOUT element or
        // get IllegalArgumentException.
        if (!rootElement.getNodeName().equals("MODULELAYOUT"))
        {
            throw new IllegalArgumentException();
        }
        
        ModuleLayout obj = new ModuleLayout();
        obj.setId(loadId(obj.getDataType(), rootElement));
        
        obj.setColumnNumber(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, "COLUMNNUMBER")));
        obj.setPosition(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, "POSITION")));
        
        String strLayoutId = XmlUtil.getValueElementValue(rootElement, "LAYOUTID");
        // LAYOUTID and MODULEID are kept as Ids parsed with the Layout and Module data types,
        // tying this entry to a layout and a module by id only.
        obj.setLayoutId(XmlUtil.parseId(_pm.getContainer(), Layout.DATA_TYPE, strLayoutId));
        
        String strModuleId = XmlUtil.getValueElementValue(rootElement, "MODULEID");
        obj.setModuleId(XmlUtil.parseId(_pm.getContainer(), Module.DATA_TYPE, strModuleId));
        
        Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
        // Both flags keep their constructed values when FLAGS is missing.
        if (flagsElement != null)
        {
            obj.setManuallyAddedInd(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISMANUALLYADDED"), obj.getManuallyAddedInd()));
            
            obj.setMinimizedInd(
                XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISMINIMIZED"), obj.getMinimizedInd()));
        }
        
        return obj;
    }
    
    public Map<String, Id> loadModuleRefs(Element rootElement) throws IllegalArgumentException, PersistenceException
    {
        if (!rootElement.getNodeName().equals("MODULEREFS"))
        {
            throw new IllegalArgumentException();
        }
        
        // Maps each module's EXTREF text to its module Id. HashMap.put replaces an earlier entry,
        // so if two MODULE elements share the EXTREF x, the later one in document order wins.
        Map<String, Id> modRefs = new HashMap<String, Id>();
        NodeList cmpNodeList = rootElement.getChildNodes();
        for (int i = 0; i < cmpNodeList.getLength(); i++)
        {
            Node node = cmpNodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("MODULE"))
            {
                Element e = (Element)node;
                String strExtRef = XmlUtil.getValueElementValue(e, "EXTREF");
                // This child element's name is lowercase, unlike the upper-case names used
                // elsewhere in this loader, and the name match is case-sensitive.
                String strModuleId = XmlUtil.getValueElementValue(e, "id"); 
                // Parsed with the Module data type against the same container used for the other
                // ids.
                Id id = XmlUtil.parseId(_pm.getContainer(), Module.DATA_TYPE, strModuleId);
                modRefs.put(strExtRef, id);
            }
        }
        
        return modRefs;
    }
    
    public List<LayoutFamilyRequiredModule> loadLayoutFamilyRequiredModules(Element rootElement) throws IllegalArgumentException, PersistenceException
    {
        if (!rootElement.getNodeName().equals("REQUIREDMODS"))
        {
            throw new IllegalArgumentException();
        }
        
        // Returns an empty list, not null, when REQUIREDMODS has no REQUIREDMOD children; the
        // caller handles the case of a missing element.
        List<LayoutFamilyRequiredModule> reqMods = new ArrayList<LayoutFamilyRequiredModule>();

        NodeList cmpNodeList = rootElement.getChildNodes();
        for (int i = 0; i < cmpNodeList.getLength(); i++)
        {
            Node node = cmpNodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("REQUIREDMOD"))
            {
                Element e = (Element)node;
                // Each entry holds only two Ids, the module and the layout family, each parsed
                // with its own data type. Nothing here compares the family id with the page's
                // LAYOUTFAMILY.
                LayoutFamilyRequiredModule reqMod = new LayoutFamilyRequiredModule();
                
                String strModuleId = XmlUtil.getValueElementValue(e, "MODULEID"); 
                reqMod.setModuleId(XmlUtil.parseId(_pm.getContainer(), Module.DATA_TYPE, strModuleId));
                
                String strLayoutFamilyId = XmlUtil.getValueElementValue(e, "LAYOUTFAMILYID");
                reqMod.setLayoutFamilyId(XmlUtil.parseId(_pm.getContainer(), LayoutFamily.DATA_TYPE, strLayoutFamilyId));
                
                reqMods.add(reqMod);
            }
        }
        
        return reqMods;
    }
}
