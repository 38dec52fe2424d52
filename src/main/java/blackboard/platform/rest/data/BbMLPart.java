/*
 * Abstract base for the parts of BbML content, holding a type and an optional id. Jackson reads
 * the existing "type" property and passes it to BbMLPartTypeIdResolver to choose the concrete
 * subclass. Each subclass renders itself to HTML through toPersistenceString and uses
 * getIdPersistenceString for its data-bbid attribute.
 */
package blackboard.platform.rest.data;

import blackboard.platform.rest.util.RawText;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type")
@JsonTypeIdResolver(BbMLPartTypeIdResolver.class)
@JsonPropertyOrder({"type", "id"})
public abstract class BbMLPart
{

  // Protected so subclasses can set their own type value in their constructors. Because the type
  // info uses the existing property, serialization writes this value as the type id.
  protected RawText _type;

  private RawText _id;

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public RawText getId()
  {
    return _id;
  }

  public void setId(RawText id)
  {
    this._id = id;
  }

  public RawText getType()
  {
    return _type;
  }

  public void setType(RawText type)
  {
    this._type = type;
  }

  // Returns "" when there is no id; otherwise an escaped attribute. Example: id a"b gives
  // data-bbid="a&quot;b".
  protected String getIdPersistenceString()
  {
    String dataBbId = getId() == null ? "" : String.format("data-bbid=\"%s\"", escapeAttributeValue(getId().toString()));
    return dataBbId;
  }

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
        // character is never escaped again.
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

  public abstract String toPersistenceString() throws JsonProcessingException;
}
