package blackboard.text.html;

import blackboard.platform.contentsystem.manager.MetadataManager;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.text.Renderer;
import blackboard.util.ArtifactUtil;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.UrlUtil;

import java.util.Map;

/**
 * Anchor which contains the attached file content.
 */
public class LinkedArtifactFile extends EmbeddedObject implements Renderer {
  private String _linkName = "";
  private String _artifactType;
  private String _artifactFileId;

  private Map<String, String> _attributeValues; // Metadata Item list
  private String _displayFormat; // Metadata Display Format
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
   * LinkName
   * @param linkName
   */
  public void setLinkName(String linkName) {
    // The stored name is already HTML-escaped, so callers must pass raw text.
    _linkName = TextFormat.escape(linkName);
  }

  /**
   * Artifact type
   *
   * @param type
   */
  public void setArtifactType(String type) {
    // Empty or null values are ignored, keeping any earlier type; getHtml renders nothing while
    // the type is still unset.
    if (StringUtil.notEmpty(type)) {
      _artifactType = type;
    }
  }

  /**
   * Artifact fileId
   *
   * @param fileId
   */
  public void setArtifactFileId(String fileId) {
    // Empty or null ids are ignored, keeping any earlier id.
    if (StringUtil.notEmpty(fileId)) {
      _artifactFileId = fileId;
    }
  }

  /**
   * Filling in display name
   */
  @Override
  public void init() {
    if (StringUtil.isEmpty(_linkName)) {
      //------ No link name specified - setting as file name --------------------

      int nSlash = _src.lastIndexOf("/"); //find '/' in string, else -1
      String fileName = _src;
      // nSlash of 0 (a leading slash with no other) keeps the whole src as the name; only a slash
      // after the first character strips the path.
      if (nSlash > 0) 
        fileName = _src.substring(nSlash + 1);
      int nQuery = fileName.indexOf("?"); //is there a query?
      // A '?' at position 0 is not stripped, so a name that is only a query string is kept as is.
      if (nQuery > 0)
        fileName = fileName.substring(0, nQuery);
      // The decoded name is stored unescaped here; ArtifactUtil.getEmbeddedHtml escapes it, so a
      // name set through setLinkName is escaped twice.
      String textFileName = UrlUtil.decodeUrl(fileName); //decoded fileName
      _linkName =textFileName;
    }    
  }


  /**
   * Format files that have been identified as artifacts as an embedded artifact input with the file's name.
   * Allow metadata to be displayed, either static or dynamic
   *
   * @return StringBuffer containing the HTML
   */
  @Override
  public StringBuffer getHtml() {
    // init runs on every call, so the derived name is fixed once and later setLinkName calls still
    // win.
    init();

    // Without both a type and a file id nothing is appended, not even the metadata, and _sb is
    // returned as it was.
    if (StringUtil.isEmpty(_artifactType) || StringUtil.isEmpty(_artifactFileId)) {
      return _sb;
    }

    //------- Add Artifact HTML ----------------------------
    ArtifactUtil.getEmbeddedHtml(_linkName, _artifactFileId, _sb);

    // Any metadata failure is logged and swallowed, so the artifact input already in _sb is still
    // returned.
    try {
    // A null map means no metadata block at all; an empty map still goes to the manager.
    if (_attributeValues != null) {
      MetadataManager mDataMgr = ContentSystemServiceFactory.getInstance().getMetadataManager();

      //------------- This adds Dynamic Metadata -----------------------------------------------
      if (_isSynchronized) {
        // Synchronized metadata is emitted as a disabled input whose id carries the picker value,
        // so it can be refreshed later; static metadata is rendered once as text.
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
