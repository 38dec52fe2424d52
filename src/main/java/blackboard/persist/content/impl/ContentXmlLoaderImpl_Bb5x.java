package blackboard.persist.content.impl;

import blackboard.base.BbEnum;
import blackboard.base.FormattedText;
import blackboard.data.content.ChildFile;
import blackboard.data.content.Content;
import blackboard.data.content.ContentFile;
import blackboard.data.registry.FileRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.util.TextFormat;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Loader for reconstructing Content objects from their XML representations.
 * 
 *
 */
public class ContentXmlLoaderImpl_Bb5x extends BaseXmlLoader implements ContentXmlLoader, ContentXmlDef_Bb5x
{
  /**
   * Public constructor.
   */
  public ContentXmlLoaderImpl_Bb5x()
  {

  }

  //
  // Content XmlLoader methods.
  //

  /**
   * {@inheritDoc}
   */
  @Override
  public Content load(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    String str = null;

    // This loader also accepts an EXTERNALLINK root as well as CONTENT.
    if (!rootElement.getNodeName().equals("CONTENT") &&
        !rootElement.getNodeName().equals("EXTERNALLINK"))
      throw new IllegalArgumentException();

    Content obj = new Content();
    // Data version is always 1 for this format; no VERSION element is read.
    Integer version = 1;
    obj.getBbAttributes().setInteger("DataVersion", version);
    
    obj.setId(loadId(obj.getDataType(), rootElement));

    obj.setTitle(XmlUtil.getValueElementValue( rootElement, "TITLE" ));
    // If TITLE has no value element, the element's own text is used instead.
    if(obj.getTitle()==null || obj.getTitle().length()==0)
      obj.setTitle(XmlUtil.getElementValue( rootElement, "TITLE" ));

    Element descElement = XmlUtil.getFirstNamedElement(rootElement, "DESCRIPTION", false);
    // The body and title colour come from DESCRIPTION, or from MAINDATA when DESCRIPTION is
    // absent.
    if(descElement==null)
      descElement = XmlUtil.getFirstNamedElement(rootElement, "MAINDATA", false);

    if (descElement != null) {
      obj.setTitleColor(XmlUtil.getValueElementValue(descElement, "TEXTCOLOR"));
      // Boolean.valueOf gives false for null or anything but "true" ignoring case, so a missing
      // ISHTML or ISNEWLINELITERAL counts as false.
      obj.setBody( new FormattedText(XmlUtil.getElementValue( descElement, "TEXT" ),
          flagsToFormatType(
              Boolean.valueOf(XmlUtil.getValueElementValue(descElement, "ISHTML")).booleanValue(),
              Boolean.valueOf(XmlUtil.getValueElementValue(descElement, "ISNEWLINELITERAL")).booleanValue()))
      ); 
    }

    // get the flags, if any.
    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    if (flagsElement != null) {
      obj.setIsAvailable(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.getIsAvailable()));
      obj.setIsFolder(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISFOLDER"), obj.getIsFolder()));
      obj.setIsTracked(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISTRACKED"), obj.getIsTracked()));
      obj.setIsDescribed(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISDESCRIBED"), obj.getIsDescribed()));
      obj.setIsSequential(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "ISSEQUENTIAL"), obj.getIsSequential()));
      obj.setLaunchInNewWindow(XmlUtil.parseBoolean(
          XmlUtil.getValueElementValue(flagsElement, "LAUNCHINNEWWINDOW"), obj.getLaunchInNewWindow()));

      // the cartridge flag may appear under either of two tag names.
      str = XmlUtil.getValueElementValue(flagsElement, "ISFROMCARTRIDGE");
      if(str==null || str.length()==0)
        str = XmlUtil.getValueElementValue(flagsElement, "FROMCARTRIDGE");
      obj.setIsFromCartridge( XmlUtil.parseBoolean(str, obj.getIsFromCartridge()) );

      // derive the lesson flag and the render type from the lesson type.
      boolean bIsLesson = false;
      // With a FLAGS element, lesson type Y gives a lesson with REGULAR rendering, F gives a
      // lesson rendered as FILE, and anything else gives neither. Without FLAGS the render type is
      // left as the default on the Content.
      Content.RenderType rType = Content.RenderType.REGULAR;

      str = XmlUtil.getValueElementValue( flagsElement, "LESSONTYPE" );
      if(str!=null && str.length()!=0)
      {
        if( str.equalsIgnoreCase("Y") || str.equalsIgnoreCase("F") )
          bIsLesson = true;

        if( str.equalsIgnoreCase("F") )
          rType = Content.RenderType.FILE;
      }

      obj.setIsLesson( bIsLesson );
      obj.setRenderType( rType );
    }

    Element datesElement = loadDates(obj, rootElement);
    if(datesElement!=null)
    {
      // the restriction dates may appear with or without an underscore in the tag name.
      str = XmlUtil.getValueElementValue(datesElement, "RESTRICTSTART");
      if(str==null || str.length()==0)
        str = XmlUtil.getValueElementValue(datesElement, "RESTRICT_START");
      // A blank or missing date leaves the restriction date null.
      obj.setStartDate(XmlUtil.parseDate(str, null));

      str = XmlUtil.getValueElementValue(datesElement, "RESTRICTEND");
      if(str==null || str.length()==0)
        str = XmlUtil.getValueElementValue(datesElement, "RESTRICT_END");
      obj.setEndDate(XmlUtil.parseDate(str, null));

    }

    // get the offline file info.
    Element offlineElement = null;

    offlineElement = XmlUtil.getFirstNamedElement(rootElement, "OFFLINE", false);

    // the offline tags may be nested in an offline element
    if(offlineElement!=null)
    {
      obj.setOfflineName( XmlUtil.getValueElementValue( offlineElement, "NAME" ) );
      obj.setOfflinePath( XmlUtil.getValueElementValue( offlineElement, "PATH" ) );
    }
    else
    {
      // no offline element, the tags are directly under the root
      obj.setOfflineName( XmlUtil.getValueElementValue( rootElement, "OFFLINENAME" ) );
      obj.setOfflinePath( XmlUtil.getValueElementValue( rootElement, "OFFLINEPATH" ) );
    }

    // The URL must be set before the handler is chosen, because a non-empty URL forces the URL
    // render type and so the external link handler.
    obj.setUrl( XmlUtil.getValueElementValue( rootElement, "URL" ) );

    // a URL makes this an external link; pick the content handler from the explicit tag,
    // or else from the render type and flags.
    if(obj.getUrl()!=null && obj.getUrl().length()!=0)
      obj.setRenderType( Content.RenderType.URL );

    // An explicit CONTENTHANDLER wins. Otherwise the checks run in order: URL, FILE render type,
    // lesson folder, folder, then item. A lesson that is not a folder therefore falls through to
    // item.
    str = XmlUtil.getValueElementValue( rootElement, "CONTENTHANDLER" );
    if(str!=null && str.length()!=0)
      obj.setContentHandler( str );
    else if( obj.getRenderType() == Content.RenderType.URL )
      obj.setContentHandler( ContentHandlerInfo.ExternalLink.getHandle() );
    else if( obj.getRenderType() == Content.RenderType.FILE )
      obj.setContentHandler( ContentHandlerInfo.ContentFile.getHandle() );
    else if( obj.getIsLesson() && obj.getIsFolder() )
      obj.setContentHandler( ContentHandlerInfo.LearningUnit.getHandle() );
    else if( obj.getIsFolder() )
      obj.setContentHandler( ContentHandlerInfo.Folder.getHandle() );
    else
      obj.setContentHandler( ContentHandlerInfo.Item.getHandle() );

    // add the ContentFiles, if any
    if(obj.getContentHandler().startsWith("resource/x-bb-"))
      loadFiles(rootElement, obj);

    // Files are loaded only for handlers starting with "resource/x-bb-"; any other explicit
    // handler leaves the Content with no files.
    return obj;
  }

  /**
   * {@inheritDoc}
   */
  public Content load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return(load(XmlUtil.createDocFromInputStream(is).getDocumentElement()));
    }
    catch(Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  //
  // File XmlLoader methods.
  //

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
    if( filesElement != null )
    {
      Element fileElement;
      NodeList childList = filesElement.getChildNodes();
      Node childNode;

      // Parents are keyed by file name; if two parents share a name, the later one replaces the
      // earlier in the map.
      Map<String,ContentFile> parentMap = new HashMap<String,ContentFile>();
      ArrayList<ChildFileWithParent> childFiles = new ArrayList<ChildFileWithParent>();

      // loop through each file element and create an associated model object.
      for( int nLoop = 0; nLoop < childList.getLength(); nLoop++ )
      {
        childNode = (Node) childList.item( nLoop );
        // This format lists files as FILEREF elements; a PACKAGEPARENT child marks one as a child
        // file of a named parent.
        if( childNode instanceof Element && childNode.getNodeName().equals( "FILEREF" ) )
        {
          fileElement = (Element) childNode;

          Element parentElement = null;

          parentElement = XmlUtil.getFirstNamedElement(fileElement, "PACKAGEPARENT", false);
          if(parentElement==null)
          {
            // add the regular file to the collection
            ContentFile obj = new ContentFile();
            // File ids are newly generated here rather than read from the XML, so EMBED references
            // below point to these new ids.
            obj.setId(_pm.generateId( ContentFile.DATA_TYPE, XmlUtil.createKey()));
            obj.setName( XmlUtil.getValueElementValue( fileElement, "RELFILE" ) );
            obj.setLinkName( XmlUtil.getValueElementValue( fileElement, "LINKNAME" ) );
            obj.setSize( XmlUtil.parseLong( XmlUtil.getValueElementValue( fileElement, "FILESIZE" ), obj.getSize() ) ) ;

            String strAction = XmlUtil.getValueElementValue( fileElement, "FILEACTION" );
            // The continue comes after the file object is built but before it is added, so a file
            // with no action never reaches the Content.
            if(strAction==null || strAction.length()==0)
            {
              // files without an action are skipped
              continue;
            }
            try
            {
              // The action is matched by field name in upper case, so "embed" and "EMBED" both
              // match. An unknown name keeps the action the new file already has.
              obj.setAction( (ContentFile.Action)BbEnum.fromFieldName(strAction.toUpperCase(), ContentFile.Action.class));
            }
            catch(IllegalArgumentException iae)
            {
              // unknown action, keep the default one.
            }

            // a file that is embedded in the HTML text of the Content object needs its reference rewritten
            if(obj.getAction()==ContentFile.Action.EMBED)
            {
              // the reference text may be in the element text or in a value element
              String strRefText = XmlUtil.getElementValue( fileElement, "REFTEXT" );
              // The element's own text is tried first; the value element is the fallback when that
              // text is empty.
              if(strRefText==null || strRefText.length()==0)
                strRefText = XmlUtil.getValueElementValue( fileElement, "REFTEXT" );
              if(strRefText!=null && strRefText.length()!=0)
                repairEmbeddedFileRefs(content, obj, strRefText);
            }

            // get the file's registry, if any.
            Element regElement = XmlUtil.getFirstNamedElement(fileElement, "REGISTRY", false);

            if( regElement != null )
            {
              Registry reg = new Registry();
              FileRegistryEntry regEntry = null;

              int i = 0;
              Element entry = null;

              NodeList entryList = regElement.getElementsByTagName( "REGISTRYENTRY" );
              while( (entry = (Element) entryList.item( i++ )) != null )
              {
                regEntry = new FileRegistryEntry( entry.getAttribute( "key" ), entry.getAttribute( "value" ) );
                regEntry.setId(_pm.generateId( FileRegistryEntry.DATA_TYPE, XmlUtil.createKey() ));
                regEntry.setFileId( obj.getId() );
                reg.addEntry( regEntry );
              }

              obj.setRegistry( reg );
            }

            // files with path offsets may have child files; remember them by name
            if(XmlUtil.getFirstNamedElement(fileElement, "PATHOFFSETS", false)!=null)
              parentMap.put( obj.getName(), obj);

            // add the file to its owning Content object.
            content.addContentFile( obj );
          }
          else
          {
            String strParent = XmlUtil.getValueElementValue(parentElement);
            // A child with an empty parent name is skipped outright.
            if(strParent==null || strParent.length()==0)
              continue;

            // this is a child file, save it for adding to its parent later
            ChildFile childFile = new ChildFile();
            childFile.setId(_pm.generateId( ChildFile.DATA_TYPE, XmlUtil.createKey()));
            childFile.setName( XmlUtil.getValueElementValue( fileElement, "RELFILE" ) );
            // A child file's link name is always the same as its name.
            childFile.setLinkName(childFile.getName());
            childFiles.add(new ChildFileWithParent(strParent, childFile));
          }
        }
      }

      // if we have any children, add them to their parents
      if(childFiles.size()>0)
      {
        ContentFile parentFile = null;
        ChildFileWithParent childFileWP = null;

        Iterator<ChildFileWithParent> itr = childFiles.iterator();
        while(itr.hasNext())
        {
          childFileWP = itr.next();
          parentFile = parentMap.get(childFileWP.getParent());
          // A child whose parent name matches no recorded parent is silently dropped.
          if(parentFile!=null)
            parentFile.addChildFile(childFileWP.getChildFile());
        }
      }
    }
  }

  /**
   * Replaces the given reference text in the body of the Content object with an
   * @X@file_id(...)@X@ placeholder that points to the given file.
   * @param content Content container object
   * @param contentFile ContentFile object the reference points to
   * @param strReplaceText string from the body that is to be replaced
   */
  private void repairEmbeddedFileRefs(Content content, ContentFile contentFile, String strReplaceText)
  {
    FormattedText ftBody = content.getBody();

    // Example: a file with external id X gives the placeholder @X@file_id(X)@X@.
    String strAtXAtFile = "@X@file_id(" + contentFile.getId().toExternalString() + ")@X@";

    // Every occurrence of the reference text is replaced as a literal string, not a regular
    // expression, and the body keeps its text type.
    String strNewBody = TextFormat.noRegExReplace(ftBody.getText(), strReplaceText, strAtXAtFile);
    content.setBody(new FormattedText(strNewBody, ftBody.getType()));
  }

  /**
   * Utility class for keeping track of ChildFiles and their parent names.
   */
  protected class ChildFileWithParent
  {
    /** string name of parent file. */
    private String _strParent = null;
    /** child file object. */
    private ChildFile _childFile = null;

    /**
     * Constructor.
     * @param strParent String name of parent file to associate with child file object.
     * @param childFile ChildFile object to be added to parent file object.
     */
    public ChildFileWithParent(String strParent, ChildFile childFile)
    {
      _strParent = strParent;
      _childFile = childFile;
    }

    /**
     * Return the String name of the parent file.
     * @return parent
     */
    public String getParent()
    {
      return(_strParent);
    }

    /**
     * Return the ChildFile object.
     * @return child
     */
    public ChildFile getChildFile()
    {
      return(_childFile);
    }
  }

  /**
   * Both flags set gives SMART_TEXT, only HTML gives HTML, only the newline flag gives PLAIN_TEXT,
   * and neither gives DEFAULT.
   */
  private static final FormattedText.Type flagsToFormatType(boolean isHtml, boolean isNewLineLiteral)
  {
    if (isHtml && isNewLineLiteral)
      return FormattedText.Type.SMART_TEXT;
    if (isHtml && !isNewLineLiteral)
      return FormattedText.Type.HTML;
    if (!isHtml && isNewLineLiteral)
      return FormattedText.Type.PLAIN_TEXT;
    else
      return FormattedText.Type.DEFAULT;
  }
}
