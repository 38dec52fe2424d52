package blackboard.platform.rest.data;

import blackboard.platform.rest.util.RawText;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * BbML TextPart
 * Represents a run of rich text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BbMLTextPart extends BbMLPart
{
  public static final String TYPE_NAME = "text";

  private RawText _value;

  public BbMLTextPart()
  {
    _type = new RawText(TYPE_NAME);
  }

  @JsonInclude(value = JsonInclude.Include.NON_NULL)
  public RawText getValue()
  {
    return _value;
  }

  public void setValue(RawText value)
  {
    _value = value;
  }

  /**
   * The text reduced to BbML; nothing for a part without text.
   */
  @Override
  public String toPersistenceString()
  {
    String text = RawText.safeGetRawText(_value);
    return text == null ? "" : BbMLUtil.handleTextAsPureBlackboardMarkup(text, false, false);
  }
}
