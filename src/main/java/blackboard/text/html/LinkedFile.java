package blackboard.text.html;

import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.text.Renderer;
import blackboard.util.ArtifactUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.UrlUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * Html Anchor
 */
public class LinkedFile extends EmbeddedObject implements Renderer {
  private String _isNewWindow = "No";
  private String _linkName = "";

  private Map<String, String> _attributeValues; // Metadata Item list
  private String _displayFormat; // Metadata Display Format String
  private String _fileUrl;
  private boolean _isSynchronized;

  /**
   * Metadata Information is needed to generate custom HTML
   * @param fileUrl File URL
   * @param attributeValues File Metadata
   * @param displayFormat File Display Format String
   * @param isSynchronized File Synchronized Status
   */
  public void setLinkMetadataInfo(String fileUrl, Map<String, String> attributeValues, String displayFormat, boolean isSynchronized) {
    _fileUrl = fileUrl;
    _attributeValues = attributeValues;
    _displayFormat = displayFormat;
    _isSynchronized = isSynchronized;
  }

  /**
   * New window
   * @param isNewWindow
   */
  public void setIsNewWindow(String isNewWindow) {
    _isNewWindow = isNewWindow;
  }

  /**
   * LinkName
   * @param linkName
   */
  public void setLinkName(String linkName) {
    _linkName = TextFormat.escape(linkName);
  }

  /**
   *  Filling in all the values
   */
  @Override
  public void init() {
    // href is always set from _src, so init must run before the attributes are written.
    _obj.put("href", _src);
    if (StringUtil.isEmpty(_linkName)) {
      //------ No link name specified - setting as file name --------------------

      int nSlash = _src.lastIndexOf("/"); //find '/' in string, else -1
      String fileName = _src;
      // A slash at index 0 is not treated as a path separator, so "/a.txt" keeps the leading
      // slash.
      if (nSlash > 0)
        fileName = _src.substring(nSlash + 1);
      int nQuery = fileName.indexOf("?"); //is there a query?
      if (nQuery > 0)
        fileName = fileName.substring(0, nQuery);
      String textFileName = UrlUtil.decodeUrl(fileName); //decoded fileName
      // Unlike LinkedArtifactFile, the derived name is escaped here because getHtml writes
      // _linkName straight into the anchor body.
      textFileName= TextFormat.escape(textFileName);
      _linkName =textFileName;
    }
    // Only the exact string "Yes" opens a new window; any other value, including "yes", leaves
    // target unset.
    if ("Yes".equals(_isNewWindow)) {
      _obj.put("target", "_blank");
    }
  }

  /**
   * Used to expand Anchor tag, Allow metadata to be displayed, either static or dynamic
   *
   * @return StringBuffer HTML
   */
  @Override
  public StringBuffer getHtml() {
    init();

    // Synchronized metadata links get the embedded_artifact_name class
    _sb.append("<a ");
    // The class attribute is written before the _obj attributes; a "class" key in _obj would
    // produce a second class attribute.
    if (_attributeValues != null && _isSynchronized) {
      _sb.append(" class=\"embedded_artifact_name\" ");
    }
    // Attribute order follows the key order of _obj.
    Iterator<String> iObj = _obj.keySet().iterator();
    while (iObj.hasNext()) {
      String key = iObj.next();
      String value = _obj.get(key);
      add(key, value);
    }
    _sb.append(">");
    _sb.append(_linkName);
    _sb.append("</a>");
    
    // Metadata errors are logged and dropped, leaving the closed anchor in _sb.
    try {
    if (_attributeValues != null) {
      MetadataManager mDataMgr = ContentSystemServiceFactory.getInstance().getMetadataManager();

      //------------- This adds Dynamic Metadata -----------------------------------------------
      if (_isSynchronized) {
        // Each metadata block is wrapped in line breaks so it renders below the link.
        _sb.append("<br/>");
        
        //-------- Display the Metadata Artifact ---------------------------------------------
        StringBuilder artifactValue = mDataMgr .getMetadataPickerArtifactValue(
                                               _fileUrl, 
                                               _attributeValues, 
                                               _displayFormat);
        ArtifactUtil.getEmbeddedHtml(artifactValue, _sb);
        _sb.append("<br/>");

      //---------- This adds static metadata ---------------------------------------------------
      } else {
        _sb.append("<br/>");
        _sb.append(mDataMgr.renderStatic(_attributeValues, _displayFormat));
        _sb.append("<br/>");

      }
    }
    } catch (Exception e) {
      LogServiceFactory.getInstance().logError("Could not generate static metadata display", e);
    }
    return _sb;
  }

}
