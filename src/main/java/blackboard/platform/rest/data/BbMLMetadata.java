/*
 * Carries BbML editor metadata, currently just an editor version, and converts it to and from
 * JSON. toJSON and fromJSON each build their own mapper on every call. fromJSON uses isEmpty to
 * turn a parsed object with no version into null, so callers receive either null or metadata that
 * has a version.
 */
package blackboard.platform.rest.data;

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

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonPropertyOrder(alphabetic = true)
public class BbMLMetadata extends BaseSelfDocumentingType
{

  private Integer _bbMLEditorVersion;

  public BbMLMetadata()
  {

  }


  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public Integer getBbMLEditorVersion()
  {
    return _bbMLEditorVersion;
  }

  public void setBbMLEditorVersion(Integer bbMLEditorVersion)
  {
    this._bbMLEditorVersion = bbMLEditorVersion;
  }

  @JsonIgnore
  public String toJSON() throws JsonProcessingException
  {
    // A new mapper per call, with sorted properties and no indentation, gives compact and stable
    // output; with no version set the result is {}.
    ObjectMapper mapper = new ObjectMapper();
    mapper.configure(SerializationFeature.INDENT_OUTPUT, false);
    mapper.configure(MapperFeature.SORT_PROPERTIES_ALPHABETICALLY, true);
    mapper.enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);

    String valueAsString = mapper.writeValueAsString(this);
    return valueAsString;
  }

  @JsonIgnore
  public static BbMLMetadata fromJSON(String json) throws IOException
  {
    ObjectMapper mapper = new ObjectMapper();
    mapper.enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);
    // Fields missing from the JSON stay null, and unknown ones are ignored because of the class
    // annotation.
    BbMLMetadata bbMLMetadata = mapper.readValue(json, BbMLMetadata.class);

    // Example: {} or {"other":1} parse to an object without a version, so null is returned.
    if (isEmpty(bbMLMetadata))
    {
      bbMLMetadata = null;
    }

    return bbMLMetadata;
  }

  /**
   * Returns true when the metadata is missing or carries no data, so that a deserialized empty
   * object is not treated as real.
   */
  public static boolean isEmpty(BbMLMetadata bbMLMetadata)
  {
      return null == bbMLMetadata ||
             null == bbMLMetadata.getBbMLEditorVersion() ;
  }


  @Override
  public SelfDocumenting getSampleObject(String sampleType, Integer intention)
  {
    // Only the "full" sample is provided; any other sample type, including null, yields null.
    if ("full".equals(sampleType))
    {
      BbMLMetadata sample = new BbMLMetadata();
      sample.setBbMLEditorVersion(1);
      return sample;
    }
    else
    {
      return null;
    }
  }
}
