/*
 * Turns CSS text into read-only objects of the W3C CSS object model. parse strips comments, then
 * walks the text block by block: findBlockEnd matches each opening brace to its closing one, the
 * text before the brace becomes the selector, and parseDeclarations splits the block body into a
 * name-to-value map. Sheet, StyleRule and Declaration wrap the results, and each of their setters,
 * inserts and removes throws the DOMException from readOnly.
 */
package blackboard.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.stylesheets.MediaList;
import org.w3c.dom.stylesheets.StyleSheet;

/**
 * Reads a style sheet into a read-only CSS object model of its style rules: each rule's selector
 * text and its declarations. At-rules (@media, @import, ...) are skipped.
 */
public class CSSParser
{
  /**
   * Parses the UTF-8 style sheet of the stream; the stream is not closed.
   */
  public CSSStyleSheet parse(InputStream stream) throws IOException
  {
    // Comments are removed first so that braces or semicolons inside them cannot end a rule; the
    // non-greedy match with (?s) removes each comment separately, even when it spans lines.
    String css = new String(stream.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s)/\\*.*?\\*/", "");
    Sheet sheet = new Sheet();
    int pos = 0;
    while (true)
    {
      int open = css.indexOf('{', pos);
      if (open < 0)
        break;
      // Depth counting makes an at-rule block with nested rules, such as @media print { p { color:
      // red } }, a single block that is skipped whole, so its inner rules are not kept.
      int close = findBlockEnd(css, open);
      String selector = css.substring(pos, open).trim();
      // A statement such as @import ...; may precede the selector.
      int semicolon = selector.lastIndexOf(';');
      if (semicolon >= 0)
        selector = selector.substring(semicolon + 1).trim();
      // Example: "@import url(a.css); p { color: red }" leaves "p" after the semicolon cut, so one
      // rule is added; a lone "@font-face" selector is dropped.
      if (!selector.startsWith("@") && selector.length() > 0)
        sheet._rules.add(new StyleRule(sheet, selector, parseDeclarations(css.substring(open + 1, close))));
      // If the block never closes, close is the text length and pos passes the end, so the next
      // indexOf returns -1 and the loop stops.
      pos = close + 1;
    }
    return sheet;
  }

  private static int findBlockEnd(String css, int open)
  {
    int depth = 0;
    for (int i = open; i < css.length(); i++)
    {
      char c = css.charAt(i);
      if (c == '{')
        depth++;
      else if (c == '}' && --depth == 0)
        return i;
    }
    // With unbalanced braces, the block runs to the end of the text.
    return css.length();
  }

  private static Map<String, String> parseDeclarations(String body)
  {
    Map<String, String> properties = new LinkedHashMap<String, String>();
    StringBuilder current = new StringBuilder();
    int parens = 0;
    char quote = 0;
    // Running one step past the end with a made-up ';' flushes a last declaration that has no
    // semicolon.
    for (int i = 0; i <= body.length(); i++)
    {
      char c = i < body.length() ? body.charAt(i) : ';';
      // Semicolons inside quotes or parentheses, as in url(data:image/png;base64,...), stay part
      // of the value instead of splitting it.
      if (quote != 0)
      {
        if (c == quote)
          quote = 0;
      }
      else if (c == '"' || c == '\'')
        quote = c;
      else if (c == '(')
        parens++;
      else if (c == ')')
        parens--;
      else if (c == ';' && parens == 0)
      {
        int colon = current.indexOf(":");
        // colon > 0 drops pieces with no colon or no name before it; names are lower-cased, so
        // "COLOR: red; color: blue" leaves one entry, color = blue, at the first one's position.
        if (colon > 0)
          properties.put(current.substring(0, colon).trim().toLowerCase(), current.substring(colon + 1).trim());
        current.setLength(0);
        continue;
      }
      current.append(c);
    }
    return properties;
  }

  private static DOMException readOnly()
  {
    return new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, "The style sheet is read-only");
  }

  /**
   * Serves as its own rule list, so getCssRules returns this, and item returns null outside
   * 0..getLength()-1.
   */
  private static class Sheet implements CSSStyleSheet, CSSRuleList
  {
    private final List<CSSRule> _rules = new ArrayList<CSSRule>();

    public CSSRule getOwnerRule() { return null; }
    public CSSRuleList getCssRules() { return this; }
    public int insertRule(String rule, int index) { throw readOnly(); }
    public void deleteRule(int index) { throw readOnly(); }
    public String getType() { return "text/css"; }
    public boolean getDisabled() { return false; }
    public void setDisabled(boolean disabled) { throw readOnly(); }
    public Node getOwnerNode() { return null; }
    public StyleSheet getParentStyleSheet() { return null; }
    public String getHref() { return null; }
    public String getTitle() { return null; }
    public MediaList getMedia() { return null; }
    public int getLength() { return _rules.size(); }
    public CSSRule item(int index) { return index >= 0 && index < _rules.size() ? _rules.get(index) : null; }
  }

  private static class StyleRule implements CSSStyleRule
  {
    private final Sheet _sheet;
    private final String _selectorText;
    private final Declaration _style;

    StyleRule(Sheet sheet, String selectorText, Map<String, String> properties)
    {
      _sheet = sheet;
      _selectorText = selectorText;
      _style = new Declaration(this, properties);
    }

    public short getType() { return CSSRule.STYLE_RULE; }
    /**
     * Rebuilds the text from the parsed parts, e.g. "p { color: red; }", not from the original
     * source.
     */
    public String getCssText() { return _selectorText + " { " + _style.getCssText() + " }"; }
    public void setCssText(String cssText) { throw readOnly(); }
    public CSSStyleSheet getParentStyleSheet() { return _sheet; }
    public CSSRule getParentRule() { return null; }
    public String getSelectorText() { return _selectorText; }
    public void setSelectorText(String selectorText) { throw readOnly(); }
    public CSSStyleDeclaration getStyle() { return _style; }
  }

  private static class Declaration implements CSSStyleDeclaration
  {
    private final CSSRule _rule;
    private final Map<String, String> _properties;
    private final List<String> _names;

    Declaration(CSSRule rule, Map<String, String> properties)
    {
      _rule = rule;
      _properties = properties;
      // A copy of the key order gives item its index access.
      _names = new ArrayList<String>(properties.keySet());
    }

    public String getCssText()
    {
      StringBuilder text = new StringBuilder();
      for (String name : _names)
        text.append(name).append(": ").append(_properties.get(name)).append("; ");
      return text.toString().trim();
    }

    public void setCssText(String cssText) { throw readOnly(); }

    public String getPropertyValue(String propertyName)
    {
      // Lookups lower-case the name to match the stored keys; a missing property gives an empty
      // string, not null.
      String value = _properties.get(propertyName.toLowerCase());
      return value == null ? "" : value;
    }

    /** Values are kept as text only; there is no CSSValue form of them. */
    public CSSValue getPropertyCSSValue(String propertyName) { return null; }
    public String removeProperty(String propertyName) { throw readOnly(); }

    public String getPropertyPriority(String propertyName)
    {
      // "red !important" gives "important", and the marker stays in getPropertyValue's result.
      return getPropertyValue(propertyName).endsWith("!important") ? "important" : "";
    }

    public void setProperty(String propertyName, String value, String priority) { throw readOnly(); }
    public int getLength() { return _names.size(); }
    public String item(int index) { return index >= 0 && index < _names.size() ? _names.get(index) : ""; }
    public CSSRule getParentRule() { return _rule; }
  }
}
