package blackboard.base;

import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.ParseError;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

/**
 * Parses the input with jsoup's HTML parser, records its parse errors and rebuilds the content
 * from the head's style elements followed by the body's inner HTML.
 */
public class MarkupValidation
{
  /**
   * jsoup records at most this many errors, so _numErrors never exceeds 10 and later errors go
   * unreported.
   */
  private final int MAX_ERRORS_TO_TRACK = 10;
  private final String _originalContent;
  private String _fixedContent;
  private int _numErrors = 0;
  private String _warningMessage;

  public MarkupValidation(String originalString)
  {
    this(originalString, true);
  }

  /**
   * @param originalString the markup to check
   * @param prettyPrint whether the rebuilt markup is indented and broken into lines (jsoup's
   *          pretty printing); false keeps the original white space
   */
  public MarkupValidation(String originalString, boolean prettyPrint)
  {
    if (null == originalString)
    {
      // Null is treated as empty input, so the parser and getOrignalString never see null.
      originalString = "";
    }

    _originalContent = originalString;

    // Initialize the HTML parser to parse the HTML string.
    final Parser htmlParser = Parser.htmlParser();

    // Set to track max errors.
    htmlParser.setTrackErrors(MAX_ERRORS_TO_TRACK);

    // Parse the HTML input.
    final Document document = htmlParser.parseInput(originalString,"");
    document.outputSettings().prettyPrint(prettyPrint);

    // Get if there are any parsing errors.
    final List<ParseError> errors = htmlParser.getErrors();

    // Initialize a list of error strings.
    List<String> errorMessages = Lists.newArrayList();

    for (ParseError err:errors)
    {
      // "Self closing flag not acknowledged" shows up when elements such as divs are written in
      // self closing style like <div/>; these are left out of the error message.
      if (err.getErrorMessage().contains("Self closing flag not acknowledged"))
      {
        continue;
      }

      errorMessages.add(err.getErrorMessage());
    }

    _warningMessage = StringUtils.join(errorMessages, "\n");
    // This counts only the reported errors, leaving out the skipped self-closing ones, so hasError
    // matches getErrorMessage.
    _numErrors = errorMessages.size();

    // Rebuild the HTML string from the head's style elements and the body content.
    StringBuilder fixedContent = new StringBuilder();

    // Get all style elements inside head.
    Elements styles = document.head().getElementsByTag("style");

    // Run through the collection and append to rebuilt variable.
    for (Element style:styles)
    {
      // Only style elements survive from the head; title, meta, script and other head content are
      // dropped.
      fixedContent.append(style.outerHtml());
    }
    // html() gives the body's inner HTML, so the body tag itself is not part of the result.
    fixedContent.append(document.body().html());

    _fixedContent = fixedContent.toString();
  }

  /**
   * Get the updated string to persist to the DB.
   *
   * @return String
   */
  public String getFixedString()
  {
    return _fixedContent;
  }

  /**
   * Check if there are any parsing errors for the given string.
   *
   * @return boolean
   */
  public boolean hasError()
  {
    return _numErrors > 0;
  }

  /**
   * Get the original string.
   *
   * @return String
   */
  public String getOrignalString()
  {
    return _originalContent;
  }

  /**
   * Retrieve the error message.
   * @return String
   */
  public String getErrorMessage()
  {
    return (null != _warningMessage) ? _warningMessage : "";
  }
}
