package blackboard.db.schema;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the comments of schema elements: the text of an element's own "comment" child. Elements
 * without one are noted as warnings, which schema validation reports.
 */
public class SchemaCommentParser
{
  private static final String XML_COMMENT = "comment";

  private static final SchemaCommentParser INSTANCE = new SchemaCommentParser();

  private final List<CommentWarning> _warnings = new ArrayList<CommentWarning>();

  public static SchemaCommentParser getInstance()
  {
    return INSTANCE;
  }

  /**
   * The comment of the element, or null when it has none.
   */
  public synchronized String parse(Element element)
  {
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      Node child = children.item(i);
      if (child instanceof Element && XML_COMMENT.equals(((Element) child).getTagName()))
      {
        String comment = child.getTextContent().trim();
        if (comment.length() == 0)
        {
          _warnings.add(new CommentWarning(element, CommentWarning.Type.EMPTY));
          return null;
        }
        return comment;
      }
    }
    _warnings.add(new CommentWarning(element, CommentWarning.Type.MISSING));
    return null;
  }

  /**
   * The warnings noted since the last clearWarnings; missing comments only when flagMissing.
   */
  public synchronized List<CommentWarning> getWarnings(boolean flagMissing)
  {
    List<CommentWarning> warnings = new ArrayList<CommentWarning>();
    for (CommentWarning warning : _warnings)
    {
      if (flagMissing || warning.getType() != CommentWarning.Type.MISSING)
      {
        warnings.add(warning);
      }
    }
    return warnings;
  }

  public synchronized void clearWarnings()
  {
    _warnings.clear();
  }

  /**
   * A schema element whose comment is missing or empty.
   */
  public static class CommentWarning
  {
    public enum Type
    {
      MISSING("No comment given"), EMPTY("Empty comment");

      private final String _message;

      Type(String message)
      {
        _message = message;
      }

      public String getMessage()
      {
        return _message;
      }
    }

    private final String _element;
    private final String _fullElement;
    private final Type _type;

    CommentWarning(Element element, Type type)
    {
      _element = element.getTagName();
      String name = element.getAttribute("name");
      _fullElement = name.length() == 0 ? _element : _element + " " + name;
      _type = type;
    }

    public String getElement()
    {
      return _element;
    }

    /**
     * The element with its name, e.g. "column pk1".
     */
    public String getFullElement()
    {
      return _fullElement;
    }

    public Type getType()
    {
      return _type;
    }
  }
}
