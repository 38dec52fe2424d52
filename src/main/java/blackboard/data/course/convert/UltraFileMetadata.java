/*
 * Holds the alternative text, link name and MIME type of an embedded file and turns them into
 * compact JSON through Jackson. Properties are written in alphabetical order, null values are left
 * out, and unknown properties are ignored when reading.
 */
package blackboard.data.course.convert;

import blackboard.platform.rest.documentation.BaseSelfDocumentingType;
import blackboard.platform.rest.documentation.SelfDocumenting;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

/**
 * With ignoreUnknown, JSON that carries extra properties still deserializes without error instead
 * of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder(alphabetic = true)
public class UltraFileMetadata extends BaseSelfDocumentingType
{
  private String _alternativeText;
  private String _linkName;
  private String _mimeType;

  /**
   * A null alternative text leaves the property out of the JSON entirely instead of writing null;
   * the link name and MIME type getters follow the same rule.
   */
  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getAlternativeText()
  {
    return _alternativeText;
  }

  public void setAlternativeText(String alternativeText)
  {
    _alternativeText = alternativeText;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getLinkName()
  {
    return _linkName;
  }

  public void setLinkName(String linkName)
  {
    _linkName = linkName;
  }

  @JsonInclude(JsonInclude.Include.NON_NULL)
  public String getMimeType()
  {
    return _mimeType;
  }

  public void setMimeType(String mimeType)
  {
    _mimeType = mimeType;
  }

  @JsonIgnore
  public String toJSON() throws JsonProcessingException
  {
    // Each call builds a new mapper with indentation off, so the whole result fits on one line, as
    // an HTML attribute value needs.
    ObjectMapper mapper = new ObjectMapper();
    mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
    // Alphabetical sorting here matches the class-level property order, so output order stays
    // fixed whichever setting takes effect.
    mapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
    mapper.enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);
    return mapper.writeValueAsString(this);
  }

  @Override
  public SelfDocumenting getSampleObject(String sampleType, Integer intention)
  {
    // Only the "full" sample type is supported; any other value returns null. The sample is a
    // new instance, so this one's fields stay as they are.
    if("full".equals(sampleType))
    {
      UltraFileMetadata sample = new UltraFileMetadata();
      sample.setAlternativeText("");
      sample.setLinkName("link");
      sample.setMimeType("image/gif");
      
      return sample;
    }

    return null;
  }
}
