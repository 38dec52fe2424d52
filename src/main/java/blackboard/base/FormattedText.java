package blackboard.base;

import blackboard.util.TextFormat;

/**
 * A text together with the way it is to be rendered: HTML, plain text, or smart text (text
 * whose line breaks are kept and which may contain HTML).
 */
public class FormattedText
{
  /**
   * The ways a text can be rendered.
   */
  public static final class Type extends BbEnum
  {
    private Type(String enumFieldName)
    {
      super(enumFieldName);
    }

    public static final Type HTML = new Type("HTML");
    public static final Type PLAIN_TEXT = new Type("PLAIN_TEXT");
    public static final Type SMART_TEXT = new Type("SMART_TEXT");
    public static final Type DEFAULT = (Type) BbEnum.defineDefault(SMART_TEXT);

    public static Type[] getValues()
    {
      return (Type[]) BbEnum.getValues(Type.class);
    }

    public static Type fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Type) BbEnum.fromExternalString(externalString, Type.class);
    }

    public static Type fromFieldName(String fieldName) throws IllegalArgumentException
    {
      return (Type) BbEnum.fromFieldName(fieldName, Type.class);
    }
  }

  private String _text;
  private Type _type;

  /**
   * An empty text of the default type.
   */
  public FormattedText()
  {
    this("", Type.DEFAULT);
  }

  public FormattedText(String text, Type type)
  {
    _text = text;
    _type = type;
  }

  /**
   * Wraps a text of the default type.
   */
  public static FormattedText toFormattedText(String text)
  {
    return new FormattedText(text, Type.DEFAULT);
  }

  public String getText()
  {
    return _text;
  }

  public void setText(String text)
  {
    _text = text;
  }

  public Type getType()
  {
    return _type;
  }

  public void setType(Type type)
  {
    _type = type;
  }

  /**
   * Returns the text rendered for display according to its type.
   */
  public String getFormattedText()
  {
    return TextFormat.format(this);
  }

  /**
   * True if the text is null or only white space.
   */
  public boolean isEmpty()
  {
    return _text == null || _text.trim().length() == 0;
  }

  @Override
  public String toString()
  {
    return _text;
  }
}
