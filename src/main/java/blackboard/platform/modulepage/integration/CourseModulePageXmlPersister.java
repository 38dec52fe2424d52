/*
 * Serializes course module pages into a DOM tree. persistList emits one COURSEMODULEPAGE per page
 * under COURSEMODULEPAGES and ends with a single MODULEREFS block, while persist nests the tab,
 * layout family, layouts, module layouts and required modules through the per-type methods below.
 * Each method builds its element from the given Document and returns it for the caller to append.
 * Ids go through the inherited persistId and persistMappedId. For layout families, layouts and
 * module layouts, the value persistMappedId returns is written back onto the object, so
 * serializing changes those objects.
 */
package blackboard.platform.modulepage.integration;

import blackboard.base.FormattedText;
import blackboard.data.navigation.Tab;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.ModuleLayout;
import blackboard.xml.XmlUtil;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CourseModulePageXmlPersister extends BaseXmlPersister implements CourseModulePageXmlDef
{
  public Element persistList(List<CourseModulePage> cmps, Document doc) throws PersistenceException
  {
    // Root for the whole list; when cmps is empty it gets no page children and no MODULEREFS
    // child.
    Element rootElement = XmlUtil.buildElement(doc, "COURSEMODULEPAGES", null);
    // Stays null until some page returns a non-null map; only that first map is written, once,
    // after all pages.
    Map<String, Id> modRefs = null;
    for(CourseModulePage cmp : cmps)
    {
      rootElement.appendChild(persist(cmp, doc));

      // Later pages' references are ignored; e.g. for pages A (null refs), B and C, only B's map
      // is written.
      if(modRefs == null)
      {
        modRefs = cmp.getModRefs();
      }
    }

    // Appended after the loop, so MODULEREFS follows every page element.
    if (modRefs != null)
      rootElement.appendChild(persistModRefs(modRefs, doc));

    return rootElement;
  }
  
  /**
   * Emits one MODULE per key, holding the key's Id as an external string under id and the key
   * under EXTREF; an empty map gives an empty MODULEREFS. Every key must map to a non-null Id,
   * since toExternalString is called on it, and child order follows the map's key iteration order.
   */
  public Element persistModRefs(Map<String, Id> modRefs, Document doc)
  {
    Element rootElement = XmlUtil.buildElement(doc, "MODULEREFS", null);
    for(String extRef : modRefs.keySet())
    {
      Element moduleElement = XmlUtil.buildChildElement(doc, rootElement, "MODULE", null);
      XmlUtil.buildChildValueElement(doc, moduleElement, "id", modRefs.get(extRef).toExternalString());
      XmlUtil.buildChildValueElement(doc, moduleElement, "EXTREF", extRef);
    }
    return rootElement;
  }
  
  /**
   * Writes one REQUIREDMOD per entry, with MODULEID and LAYOUTFAMILYID children whose ids go
   * through persistMappedId under the name "value". Unlike the other mapped ids in this class, the
   * returned values are not stored back on the LayoutFamilyRequiredModule.
   */
  public Element persistLayoutFamilyRequiredModules(List<LayoutFamilyRequiredModule> reqMods, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "REQUIREDMODS", null);
    for(LayoutFamilyRequiredModule reqMod : reqMods)
    {
      Element reqModElement = XmlUtil.buildChildElement(doc, rootElement, "REQUIREDMOD", null);
      Element modIdElement = XmlUtil.buildChildElement(doc, reqModElement, "MODULEID", null);
      persistMappedId(reqMod.getModuleId(), modIdElement, "value");
      Element layoutFamilyIdElement = XmlUtil.buildChildElement(doc, reqModElement, "LAYOUTFAMILYID", null);
      persistMappedId(reqMod.getLayoutFamilyId(), layoutFamilyIdElement, "value");
    }
    return rootElement;
  }

  /**
   * Builds one page from TAB, LAYOUTFAMILY, LAYOUTS, MODULELAYOUTS and REQUIREDMODS. The tab,
   * layout family and required modules are returned by their methods and appended here, while the
   * LAYOUTS and MODULELAYOUTS containers are made on the root and filled in list order. getLayouts
   * and getModLayouts are iterated directly, so they must not return null.
   */
  public Element persist(CourseModulePage cmp, Document doc) throws PersistenceException 
  {
    Element rootElement = XmlUtil.buildElement(doc, "COURSEMODULEPAGE", null);
    rootElement.appendChild(persistTab(cmp.getTab(), doc));
    rootElement.appendChild(persistLayoutFamily(cmp.getLayoutFamily(), doc));
    Element layoutsElement = XmlUtil.buildChildElement(doc, rootElement, "LAYOUTS", null);
    for(Layout layout : cmp.getLayouts())
    {
      layoutsElement.appendChild(persistLayout(layout, doc));
    }
    Element moduleLayoutsElement = XmlUtil.buildChildElement(doc, rootElement, "MODULELAYOUTS", null);
    for(ModuleLayout modLayout : cmp.getModLayouts())
    {
      moduleLayoutsElement.appendChild(persistModuleLayout(modLayout,doc));
    }
    rootElement.appendChild(persistLayoutFamilyRequiredModules(cmp.getReqMods(), doc));
    return rootElement;
  }

  /**
   * Writes the tab's id, labels, handle, url and its enum-valued scope, title type and type as
   * value children, then a FLAGS child with settings rendered through String.valueOf.
   */
  public Element persistTab(Tab obj, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "TAB", null);
    persistId(obj, rootElement);

    //PROPERTIES...
    XmlUtil.buildChildValueElement(doc, rootElement, "COURSESEARCHLABEL", obj.getCourseSearchLabel());

    XmlUtil.buildChildValueElement(doc, rootElement, "EXTREF", obj.getExtRef());
    XmlUtil.buildChildValueElement(doc, rootElement, "LINKSLABEL", obj.getLinksLabel());
    XmlUtil.buildChildValueElement(doc, rootElement, "INTERNALHANDLE", obj.getNavigationItemHandle());

    XmlUtil.buildChildValueElement(doc, rootElement, "LABEL", obj.getPersistentLabel());

    XmlUtil.buildChildValueElement(doc, rootElement, "SCOPE", XmlUtil.writeEnum(obj.getScope()));

    // The header is optional: when it is null, neither PAGEHEADER nor PAGEHEADER_FORMAT_TYPE is
    // written, so a reader must treat both as absent together.
    FormattedText pageHeader = obj.getPageHeader();
    if(pageHeader != null)
    {
      XmlUtil.buildChildValueElement(doc, rootElement, "PAGEHEADER", pageHeader.getText());
      // The format type is stored by its field name, not through writeEnum like scope and type.
      XmlUtil.buildChildValueElement(doc, rootElement, "PAGEHEADER_FORMAT_TYPE", pageHeader.getType().toFieldName().toString());
    }

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLETYPE", XmlUtil.writeEnum(obj.getTitleType()));
    XmlUtil.buildChildValueElement(doc, rootElement, "SEARCHLABEL", obj.getSearchLabel());
    XmlUtil.buildChildValueElement(doc, rootElement, "SHORTNAME", obj.getShortName());
    XmlUtil.buildChildValueElement(doc, rootElement, "SPONSORSLABEL", obj.getSponsorsLabel());
    XmlUtil.buildChildValueElement(doc, rootElement, "TYPE", XmlUtil.writeEnum(obj.getType()));
    XmlUtil.buildChildValueElement(doc, rootElement, "TOOLSLABEL", obj.getToolsLabel());
    XmlUtil.buildChildValueElement(doc, rootElement, "URL", obj.getUrl());

    // All nine flags below go under this one FLAGS element, not on the TAB root.
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);

    //FLAGS...
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWDELETE", String.valueOf(obj.getAllowDelete()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWDISABLE", String.valueOf(obj.getAllowDisable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISCOURSESEARCHAVAILABLE", String.valueOf(obj.getIsCourseSearchAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISENABLED", String.valueOf(obj.getIsEnabled()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISLINKSAVAILABLE", String.valueOf(obj.getIsLinksAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISSEARCHAVAILABLE", String.valueOf(obj.getIsSearchAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISSPONSORSAVAILABLE", String.valueOf(obj.getIsSponsorsAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISTOOLSAVAILABLE", String.valueOf(obj.getIsToolsAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "RESTRICTTOROLES", String.valueOf(obj.getRestrictToRoles()));

    return rootElement;
  }

  public Element persistLayoutFamily(LayoutFamily obj, Document doc) throws PersistenceException
  {
    // Created with doc.createElement rather than XmlUtil.buildElement; persist appends it to the
    // page.
    Element rootElement = doc.createElement("LAYOUTFAMILY");
    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, "FOOTERWIDTH", XmlUtil.writeBbEnum(obj.getFooterWidth()));
    XmlUtil.buildChildValueElement(doc, rootElement, "HEADERWIDTH", XmlUtil.writeBbEnum(obj.getHeaderWidth()));
    XmlUtil.buildChildValueElement(doc, rootElement, "LAYOUTFAMILYTYPE", XmlUtil.writeBbEnum(obj.getLayoutFamilyType()));
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISCUSTOMIZABLE", String.valueOf(obj.getCustomizableInd()));

    Element tabElement = XmlUtil.buildChildElement(doc, rootElement, "TABID", null);
    // The id returned by persistMappedId replaces the family's tab id, so the LayoutFamily is
    // modified as a side effect.
    obj.setTabId(persistMappedId((obj.getTabId()), tabElement, "value"));

    return rootElement;
  }

  public Element persistLayout(Layout obj, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement("LAYOUT");
    persistId(obj, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "CONTENTCOLUMN1", String.valueOf(obj.getContentColumn1()));
    XmlUtil.buildChildValueElement(doc, rootElement, "CONTENTCOLUMN2", String.valueOf(obj.getContentColumn2()));
    XmlUtil.buildChildValueElement(doc, rootElement, "CONTENTCOLUMN3", String.valueOf(obj.getContentColumn3()));
    // FLAGS holds only ISDEFAULT; LAYOUTTYPE goes back on the LAYOUT root.
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISDEFAULT", String.valueOf(obj.getDefaultInd()));
    XmlUtil.buildChildValueElement(doc, rootElement, "LAYOUTTYPE", XmlUtil.writeBbEnum(obj.getLayoutType()));

    Element layoutFamilyElement = XmlUtil.buildChildElement(doc, rootElement, "LAYOUTFAMILYID", null);
    // Both the layout family id and the user id below are replaced on the Layout with
    // persistMappedId's result.
    obj.setLayoutFamilyId(persistMappedId((obj.getLayoutFamilyId()), layoutFamilyElement, "value"));

    XmlUtil.buildChildValueElement(doc, rootElement, "LAYOUTUISTYLE", obj.getUIStyle());
    XmlUtil.buildChildValueElement(doc, rootElement, "MENUCOLUMNWIDTH", String.valueOf(obj.getMenuColumnWidth()));
    XmlUtil.buildChildValueElement(doc, rootElement, "MENUCOLUMNWIDTHTYPE", XmlUtil.writeBbEnum(obj.getMenuColumnWidthType()));

    Element userElement = XmlUtil.buildChildElement(doc, rootElement, "USERID", null);
    obj.setUserId(persistMappedId((obj.getUserId()), userElement, "value"));

    return rootElement;
  }

  /**
   * Writes column number and position, a FLAGS child with the manually-added and minimized
   * indicators, then the layout and module ids, both run through persistMappedId and stored back
   * on the ModuleLayout.
   */
  public Element persistModuleLayout(ModuleLayout obj, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement("MODULELAYOUT");
    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, "COLUMNNUMBER", String.valueOf(obj.getColumnNumber()));
    XmlUtil.buildChildValueElement(doc, rootElement, "POSITION", String.valueOf(obj.getPosition()));

    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISMANUALLYADDED", String.valueOf(obj.getManuallyAddedInd()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISMINIMIZED", String.valueOf(obj.getMinimizedInd()));

    Element layoutElement = XmlUtil.buildChildElement(doc, rootElement, "LAYOUTID", null);
    obj.setLayoutId(persistMappedId((obj.getLayoutId()), layoutElement, "value"));

    Element moduleElement = XmlUtil.buildChildElement(doc, rootElement, "MODULEID", null);    
    obj.setModuleId(persistMappedId((obj.getModuleId()), moduleElement, "value"));

    return rootElement;
  }
}
