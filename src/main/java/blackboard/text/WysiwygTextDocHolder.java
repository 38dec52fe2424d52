package blackboard.text;

import blackboard.base.FormattedText;
import blackboard.util.StringUtil;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * An object that holds WYSIWYG text that can be converted into and called back from an html doc
 */
public class WysiwygTextDocHolder
{
  private String _textInput = null;
  private Document _doc = null;

  public WysiwygTextDocHolder(FormattedText formattedText)
  {
    if (StringUtil.notEmpty(formattedText))
    {
      _textInput = formattedText.getText();
    }
  }

  public WysiwygTextDocHolder(String textInput)
  {
    _textInput = textInput;
  }

  public Document getDocument()
  {
    // Parses once and caches, so edits to the returned Document show up in getHtml(). With no
    // text, a new empty Document is returned on each call and never cached. Edits to it are lost.
    if (_doc == null && StringUtil.notEmpty(_textInput))
    {
      _doc = Jsoup.parse(_textInput);
    }
    else if (_doc == null)
    {
      // return empty doc for null input
      return new Document("");
    }

    return _doc;
  }

  public String getHtml()
  {
    String html = _textInput;

    // Until getDocument() has parsed, the raw input is returned unchanged, which may be null.
    if (_doc != null)
    {
      html = _doc.html();
    }

    return html;
  }
}
