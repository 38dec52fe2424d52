/*
 * Rebuilds a Content object from a CONTENT XML element, or from a stream that is parsed into a DOM
 * document whose root goes to the same element loader. The element loader reads the title, body,
 * dates, flags, handler, render type, version, URL, view mode, offline info and parent id onto a
 * new Content. It then calls loadFiles to attach each FILE child as a ContentFile. Each file
 * carries its registry entries, picker preferences and nested child files. Optional sections that
 * are absent leave the values the new objects start with.
 */
package blackboard.persist.content.impl;

import blackboard.base.FormattedText;
import blackboard.data.content.AbstractContentFile;
import blackboard.data.content.ChildFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.registry.FileRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loader for reconstructing Content objects from their XML representations.
 * 
 *
 */
public class ContentXmlLoaderImpl extends BaseXmlLoader implements ContentXmlLoader, ContentXmlDef
{  
  /**
   * Public constructor.
   */
  public ContentXmlLoaderImpl()
  {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Content load(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    // Any root other than CONTENT is rejected before an object is built, with an
    // IllegalArgumentException that has no message.
    if (!rootElement.getNodeName().equals("CONTENT")) 
      throw new IllegalArgumentException();
    
    Content obj = new Content();
    // The id comes from the XML through the inherited loadId, keyed by Content's data type, so the
    // result keeps its serialized identity.
    obj.setId(loadId(obj.getDataType(), rootElement));

    obj.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));
    obj.setTitleColor(XmlUtil.getValueElementValue(rootElement, "TITLECOLOR"));

    // BODY is optional; without it the body stays as the Content constructor left it. The TYPE
    // string is mapped to a FormattedText type by DbFormattedTextMapping.
    Element bodyElement = XmlUtil.getFirstNamedElement(rootElement, "BODY", false);
    if (bodyElement != null) {
      obj.setBody(new FormattedText(XmlUtil.getElementValue(bodyElement, "TEXT"),
          DbFormattedTextMapping.stringToType(XmlUtil.getValueElementValue(bodyElement, "TYPE")))); 
    }

    // loadDates fills the common dates on the object and returns the dates element, which is
    // reused here to read START and END. Both are parsed with null as the default.
    Element datesElement = loadDates(obj, rootElement);
    if(datesElement!=null)
    {
      obj.setStartDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "START"), null));
      obj.setEndDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "END"), null));
    }

    // Each flag passes the object's current getter value as the parse default, so a missing flag
    // keeps the Content default rather than turning false.
    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    if (flagsElement != null) {
      obj.setIsAvailable(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.getIsAvailable()));
      obj.setIsFromCartridge(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISFROMCARTRIDGE"), obj.getIsFromCartridge()));
      obj.setIsFolder(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISFOLDER"), obj.getIsFolder()));
      obj.setIsDescribed(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISDESCRIBED"), obj.getIsDescribed()));
      obj.setIsTracked(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISTRACKED"), obj.getIsTracked()));
      obj.setIsLesson(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISLESSON"), obj.getIsLesson()));
      obj.setIsSequential(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISSEQUENTIAL"), obj.getIsSequential()));
      obj.setAllowGuests(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ALLOWGUESTS"), obj.getAllowGuests()));
      obj.setAllowObservers(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ALLOWOBSERVERS"), obj.getAllowObservers()));
      obj.setLaunchInNewWindow(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "LAUNCHINNEWWINDOW"), obj.getLaunchInNewWindow()));
      obj.setIsReviewable(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISREVIEWABLE"), obj.getIsReviewable()));
      obj.setIsGroupContent(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISGROUPCONTENT"), obj.getIsGroupContent()));
    }
    obj.setContentHandler(XmlUtil.getValueElementValue(rootElement, "CONTENTHANDLER"));
    
    // A missing or unrecognised render type falls back to RenderType.DEFAULT.
    String strTemp = XmlUtil.getValueElementValue(rootElement, "RENDERTYPE");
    obj.setRenderType((Content.RenderType)XmlUtil.parseBbEnum(strTemp, Content.RenderType.class, Content.RenderType.DEFAULT));

    strTemp = XmlUtil.getValueElementValue(rootElement, "VERSION");
    
    // A missing or empty VERSION counts as 1, so the value stored under DataVersion is never null.
    // For example, VERSION "3" stores 3. A non-numeric value makes Integer.valueOf throw
    // NumberFormatException, which propagates from here.
    if(strTemp==null || strTemp.length()==0)
      strTemp="1";
    
    Integer version = Integer.valueOf(strTemp);
    obj.getBbAttributes().setInteger("DataVersion", version);
    
    obj.setUrl(XmlUtil.getValueElementValue(rootElement, "URL"));

    String strViewMode = XmlUtil.getValueElementValue(rootElement, "VIEWMODE");
    // The view mode is only set when present. An empty tag keeps the starting value instead of
    // forcing ContentView.DEFAULT.
    if(!StringUtil.isEmpty(strViewMode))
    {
      obj.setViewMode(
          (Content.ContentView)XmlUtil.parseBbEnum(strViewMode, Content.ContentView.class, Content.ContentView.DEFAULT));
    } 
    
    obj.setOfflineName(XmlUtil.getValueElementValue(rootElement, "OFFLINENAME"));
    obj.setOfflinePath(XmlUtil.getValueElementValue(rootElement, "OFFLINEPATH"));
    
    String strparentId = XmlUtil.getValueElementValue(rootElement,  "PARENTID");
    
    // A parent id is only set when the text is non-empty and does not contain the external form of
    // Id.UNSET_ID. This keeps a serialized unset id from becoming a parent reference.
    if (StringUtil.notEmpty(strparentId) && (strparentId.indexOf(Id.UNSET_ID.toExternalString()) < 0))
    {
      Id parentId = Id.generateId(Content.DATA_TYPE, strparentId);
      obj.setParentId(parentId);
    }
    
    // Files go onto this same object through addContentFile, after all scalar fields are set.
    loadFiles(rootElement, obj);
    
    return obj;
  }
  
  /**
   * {@inheritDoc}
   */
  public Content load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // The stream is parsed into a DOM and the root element is delegated to load(Element). Any
      // exception, including the IllegalArgumentException for a wrong root, is wrapped in a
      // PersistenceException. That exception carries a localized message from the common bundle.
      return(load(XmlUtil.createDocFromInputStream(is).getDocumentElement()));
    }
    catch(Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
  
  /**
   * Loads the ContentFiles from the given rootElement and adds them to the given Content object.
   * @param rootElement the element containing the file definitions.
   * @param content the Content object which owns the files.
   * @throws PersistenceException
   */
  private void loadFiles( Element rootElement, Content content ) throws PersistenceException
  {
    // there may be no files for this Content object.
    Element filesElement = XmlUtil.getFirstNamedElement( rootElement, "FILES", false );
    // Without a FILES element the content is returned with no files.
    if( filesElement != null )
    {
      Element fileElement;
      ContentFile obj;
      NodeList childList = filesElement.getChildNodes();
      Node childNode;

      // loop through each file element and create an associated model object.
      for( int nLoop = 0; nLoop < childList.getLength(); nLoop++ )
      {
        childNode = (Node) childList.item( nLoop );
        // Only direct children of FILES named FILE become ContentFiles; text nodes and other
        // elements are skipped.
        if( childNode instanceof Element && childNode.getNodeName().equals( "FILE" ) )
        {
          fileElement = (Element) childNode;
          obj = new ContentFile();
          // The file id is read from the XML before the registry is built, because each registry
          // entry is tied to it through setFileId.
          obj.setId( loadId(obj.getDataType(), fileElement) );
          obj.setName( XmlUtil.getElementValue( fileElement, "NAME" ) );
          obj.setSize( XmlUtil.parseLong( XmlUtil.getValueElementValue( fileElement, "SIZE" ),
              obj.getSize() ) );
          String strTemp = XmlUtil.getValueElementValue( fileElement, "FILEACTION" );
          // An absent or unknown action falls back to Action.DEFAULT; the storage type below
          // follows the same rule.
          obj.setAction( (ContentFile.Action)XmlUtil.parseBbEnum(strTemp, ContentFile.Action.class, ContentFile.Action.DEFAULT));
          obj.setLinkName( XmlUtil.getValueElementValue( fileElement, "LINKNAME" ) );

          // the enumerated value is stored as the field name for this field, but must be set using
          // the value. so need to convert between the two here.
          strTemp = XmlUtil.getValueElementValue( fileElement, "STORAGETYPE" );
          obj.setStorageType( (AbstractContentFile.StorageType)XmlUtil.parseBbEnum(strTemp, AbstractContentFile.StorageType.class, AbstractContentFile.StorageType.DEFAULT));

          // The returned dates element is ignored here; only the dates set on the file itself
          // matter.
          loadDates(obj, fileElement);

          // add file's registry, if it exists.
          Element regElement = XmlUtil.getFirstNamedElement(fileElement, "REGISTRY", false);

          if( regElement != null )
          {
            Registry reg = new Registry();
            FileRegistryEntry regEntry = null;

            int i = 0;
            Element entry = null;

            NodeList entryList = regElement.getElementsByTagName( "REGISTRYENTRY" );
            // getElementsByTagName searches all descendants, so REGISTRYENTRY elements at any
            // depth under REGISTRY are included. The loop stops when item returns null past the
            // last index. Each entry gets a freshly generated id rather than one from the XML.
            while( (entry = (Element) entryList.item( i++ )) != null )
            {
              regEntry = new FileRegistryEntry( entry.getAttribute( "key" ), entry.getAttribute( "value" ) );
              regEntry.setId(_pm.generateId( FileRegistryEntry.DATA_TYPE, XmlUtil.createKey() ) );
              regEntry.setFileId( obj.getId() );
              reg.addEntry( regEntry );
            }

            obj.setRegistry( reg );
          }

          MetadataManager mMgr = ContentSystemServiceFactory.getInstance().getMetadataManager();

          // Attribute values are only unmarshalled when user preferences exist. They are stored
          // under the keys "user.preferences" and "user.attributesvalues".
          Object pref = mMgr.unmarshallPickerUserPreferenceElement( fileElement );
          if( pref != null )
          {
            obj.getBbAttributes().setObject( "user.preferences", pref );

            pref = mMgr.unmarshallPickerAttributeValuesElement( fileElement );
            if( pref != null )
              obj.getBbAttributes().setObject( "user.attributesvalues", pref );
          }

          int i = 0;
          Element childFileElement = null;

          // getElementsByTagName returns every FILE descendant of this file element, excluding the
          // element itself. So nested FILE elements at any depth become ChildFiles of this
          // ContentFile. They are not treated as top-level files, since they are not direct
          // children of FILES.
          NodeList childFileList = fileElement.getElementsByTagName("FILE" );

          while( ( childFileElement = (Element) childFileList.item( i++ ) ) != null )
          { 	
            ChildFile childFile = new ChildFile();
            // Child files take their id, name, size, action, link name and dates from their own
            // element. An unknown action again defaults to ChildFile.Action.DEFAULT.
            childFile.setId(loadId(childFile.getDataType(), childFileElement));
            childFile.setName( XmlUtil.getElementValue( childFileElement, "NAME" ) );
            childFile.setSize(XmlUtil.parseLong(XmlUtil.getValueElementValue(childFileElement,"SIZE"), childFile.getSize()));
            strTemp = XmlUtil.getValueElementValue( childFileElement, "FILEACTION" );
            childFile.setAction((ChildFile.Action)XmlUtil.parseBbEnum(strTemp, ChildFile.Action.class, ChildFile.Action.DEFAULT));
            childFile.setLinkName( XmlUtil.getValueElementValue( childFileElement, "LINKNAME" ) );
            loadDates(childFile, childFileElement);
            obj.addChildFile(childFile);
          }

          // add the file to its owning Content object.
          content.addContentFile( obj );
        }
      }
    }
  }

}
