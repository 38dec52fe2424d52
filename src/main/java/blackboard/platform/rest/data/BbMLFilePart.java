/*
 * Models one file link inside BbML content as an <a> element and converts between that HTML and a
 * JSON-mapped object. The Element constructor reads href, data-bbid, the inner HTML and the JSON
 * in data-bbfile, and toPersistenceString writes the same element back. Most file properties live
 * in a nested BbMLFileAttributes holder that is serialized as a whole into data-bbfile. The outer
 * getters and setters delegate to that holder, so they share its state. RenderMode holds the two
 * render choices.
 */
package blackboard.platform.rest.data;

import blackboard.platform.rest.util.RawText;
import blackboard.util.StringUtil;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;

import net.sf.json.JSONObject;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;

/**
 * BbML FilePart
 * Represents a <a> tag.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BbMLFilePart extends BbMLPart
{

  /**
   * The no-argument constructor writes this into _type, so the part reports itself as a file
   * through the inherited type property.
   */
  public static final String TYPE_NAME = "file";

  private RawText _fileReference;
  private RawText _displayFileName;
  private BbMLFileAttributes _attributes;

  /**
   * One mapper is shared by all instances and is configured once in the static block below before
   * any use. Sorted properties make the data-bbfile JSON come out in a stable order.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  static
  {
    MAPPER.configure(SerializationFeature.INDENT_OUTPUT, false);
    MAPPER.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
    MAPPER.enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);
  }

  public BbMLFilePart()
  {
    _type = new RawText(TYPE_NAME);
    // Starts with an empty holder so the delegating accessors have something to work on from the
    // start.
    _attributes = new BbMLFileAttributes();
  }

  public BbMLFilePart(Element el) throws JsonParseException, JsonMappingException, IOException
  {
    // Runs the no-argument constructor first so _type is set; the default holder it creates is
    // replaced on the next lines.
    this();
    // jsoup returns an empty string when the attribute is absent; the value is parsed as JSON into
    // a new holder, replacing the default one.
    String bbFile = el.attr("data-bbfile");
    _attributes = MAPPER.readValue(bbFile, BbMLFileAttributes.class);
    this.setFileReference(new RawText(el.attr("href")));
    this.setId(new RawText(el.attr("data-bbid")));
    this.setDisplayFileName(new RawText(el.html()));

  }

  @Override
  public String toPersistenceString() throws JsonProcessingException
  {
    // A link cannot be written without both a reference and a display name, so in that case the
    // part persists as an empty string.
    if (_fileReference == null || _displayFileName == null)
    {
      return "";
    }
    ObjectWriter writer = MAPPER.writer();

    // Double quotes in the JSON become &quot; so it fits inside a double-quoted attribute.
    // Example: {"mimeType":"image/png"} becomes {&quot;mimeType&quot;:&quot;image/png&quot;}.
    String dataBbFileAttr = writer.writeValueAsString(_attributes).replaceAll("\"", "&quot;");
    // When no attribute is set the JSON is {}, which matches an empty JSONObject, and the
    // data-bbfile attribute is left out entirely.
    String dataBbFile = StringUtil.isEqual(dataBbFileAttr, new JSONObject().toString()) ? "" : String.format("%s=\"%s\"", "data-bbfile", dataBbFileAttr);
    String dataBbId = getIdPersistenceString();
    String displayFileName = _displayFileName.toString();
    if (displayFileName != null)
    {
      // Cleans the name against jsoup's basic whitelist, so simple formatting tags are kept and
      // other markup is dropped. Pretty printing is off so the kept markup is not reflowed.
      displayFileName = Jsoup.clean(displayFileName, "", Whitelist.basic(), new Document.OutputSettings().prettyPrint(false));
    }
    // Empty attribute parts still leave their separating spaces. Example: reference x.pdf, no
    // attributes, no id and name Doc give <a href="x.pdf"  >Doc</a>.
    return String.format("<a href=\"%s\" %s %s>%s</a>", escapeAttributeValue(_fileReference.toString()), dataBbFile, dataBbId, displayFileName);
  }

  /**
   * Replaces the five HTML-special characters. Example: a"b&c becomes a&quot;b&amp;c. Null input
   * returns null.
   */
  private static String escapeAttributeValue(String value)
  {
    if (value == null)
    {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (char c : value.toCharArray())
    {
      switch (c)
      {
        // Each character is examined once, so the ampersand of an entity inserted for another
        // character is never escaped a second time.
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * @return the displayFileName
   */
  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public RawText getDisplayFileName()
  {
    return _displayFileName;
  }

  /**
   * @param displayFileName the displayFileName to set
   */
  public void setDisplayFileName(RawText displayFileName)
  {
    _displayFileName = displayFileName;
  }

  /**
   * Clears every file attribute at once by replacing the holder; the new holder serializes to {},
   * so persistence then omits data-bbfile.
   */
  public void resetAttributes()
  {
    _attributes = new BbMLFileAttributes();
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public RawText getMimeType()
  {
    // Always wraps the value in a new RawText, even when the stored string is null, so this getter
    // itself never returns null; the other wrapping getters below follow the same pattern.
    return new RawText(_attributes.getMimeType());
  }

  public void setMimeType(RawText mimeType)
  {
    // Stores the plain string form in the shared holder, so the change shows up in data-bbfile the
    // next time the part is persisted.
    _attributes.setMimeType(RawText.safeGetRawText(mimeType));
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public RenderMode getRenderMode()
  {
    return _attributes.getRender();
  }

  public void setRenderMode(RenderMode renderMode)
  {
    _attributes.setRender(renderMode);
  }

  public RawText getFileReference()
  {
    return _fileReference;
  }

  public void setFileReference(RawText fileReference)
  {
    _fileReference = fileReference;
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public RawText getLinkName()
  {
    return new RawText(_attributes.getLinkName());
  }

  public void setLinkName(RawText linkName)
  {
    _attributes.setLinkName(RawText.safeGetRawText(linkName));
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public RawText getAlternativeText()
  {
    return new RawText(_attributes.getAlternativeText());
  }

  public void setAlternativeText(RawText altText)
  {
    _attributes.setAlternativeText(RawText.safeGetRawText(altText));
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public RawText getBbFileUuid()
  {
    return new RawText(_attributes.getBbFileUuid());
  }

  public void setBbFileUuid(RawText bbFileUuid)
  {
    _attributes.setBbFileUuid(RawText.safeGetRawText(bbFileUuid));
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public RawText getViewerUuid()
  {
    return new RawText(_attributes.getViewerUuid());
  }

  public void setViewerUuid(RawText viewerUuid)
  {
    _attributes.setViewerUuid(RawText.safeGetRawText(viewerUuid));
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public RawText getViewerUrl()
  {
    // Read-only here: the viewer URL and wait time are set only from parsed data-bbfile JSON or
    // through the holder's own setters.
    return new RawText(_attributes.getViewerUrl());
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public Integer getViewerTimeToWait()
  {
    return _attributes.getViewerTimeToWait();
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public Boolean isDecorative()
  {
    // Returns the holder's Boolean as is, so null means the value was never set rather than false.
    return _attributes.isDecorative();
  }

  public void setIsDecorative(Boolean isDecorative)
  {
    _attributes.setIsDecorative(isDecorative);
  }

  /**
   * Holds the fields serialized as the data-bbfile JSON. Most getters use NON_NULL, so unset
   * fields are left out and an untouched holder gives {}; isDecorative uses NON_DEFAULT instead.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  public static class BbMLFileAttributes
  {

    private RenderMode _renderMode;
    private String _linkName;
    private String _mimeType;
    private String _alternativeText;
    private Boolean _isDecorative;
    private String _bbFileUuid;
    private String _viewerUuid;
    private String _viewerUrl;
    private Integer _viewerTimeToWait;

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public RenderMode getRender()
    {
      return _renderMode;
    }

    public void setRender(RenderMode renderMode)
    {
      this._renderMode = renderMode;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getLinkName()
    {
      return _linkName;
    }

    public void setLinkName(String linkName)
    {
      this._linkName = linkName;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getMimeType()
    {
      return _mimeType;
    }

    public void setMimeType(String mimeType)
    {
      this._mimeType = mimeType;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getAlternativeText()
    {
      return _alternativeText;
    }

    public void setAlternativeText(String alternativeText)
    {
      this._alternativeText = alternativeText;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getBbFileUuid()
    {
      return _bbFileUuid;
    }

    public void setBbFileUuid(String bbFileUuid)
    {
      this._bbFileUuid = bbFileUuid;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getViewerUuid()
    {
      return _viewerUuid;
    }

    public void setViewerUuid(String viewerUuid)
    {
      this._viewerUuid = viewerUuid;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public String getViewerUrl()
    {
      return _viewerUrl;
    }

    public void setViewerUrl(String viewerUrl)
    {
      this._viewerUrl = viewerUrl;
    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    public Integer getViewerTimeToWait()
    {
      return _viewerTimeToWait;
    }

    public void setViewerTimeToWait(Integer viewerTimeToWait)
    {
      this._viewerTimeToWait = viewerTimeToWait;
    }

    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    public Boolean isDecorative()
    {
      return _isDecorative;
    }

    public void setIsDecorative(Boolean isDecorative)
    {
      _isDecorative = isDecorative;
    }
  }

  public static enum RenderMode
  {

    inline,
    attachment;

    /**
     * Only the exact lowercase string "inline" maps to inline; anything else, including null,
     * "Inline" or an empty string, gives attachment.
     */
    public static RenderMode fromString(String s)
    {
      if ("inline".equals(s))
      {
        return inline;
      } else
      {
        return attachment;
      }
    }

  }

}
