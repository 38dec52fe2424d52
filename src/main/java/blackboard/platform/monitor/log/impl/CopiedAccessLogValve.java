/*
 * Maps access-log pattern codes to element objects that render one piece of each request line.
 * Codes that carry a braced parameter (a header, cookie, request or session attribute name, or
 * response header) go through createAccessLogElement. Plain single-letter codes go through
 * customCreateAccessLogElement. Most branches build one of the empty Visible* subclasses, which
 * only re-expose the superclass's own element classes under names usable here. Because it extends
 * MonitoringAccessLogValve, its output writer is also monitored.
 */
package blackboard.platform.monitor.log.impl;

import org.apache.catalina.valves.AccessLogValve;

/**
 * Reimplements org.apache.catalina.valves.AccessLogValve since we need specialized backport versions of some of the package private elements in order to make them
 * visible in here.
 */
public class CopiedAccessLogValve extends MonitoringAccessLogValve
{
  //------------------------------ Overridden from AccessLogValve --------------------------------------------------
  @Override
  protected AccessLogElement createAccessLogElement(String header, char inputPattern)
  {
    // Example: a pattern item of %{User-Agent}i reaches here with header "User-Agent" and input
    // 'i', and yields a HeaderElement for that header.
    switch (inputPattern)
    {
      case 'i':
        return new HeaderElement(header);
      case 'c':
        return new CookieElement(header);
      case 'r':
        return new RequestAttributeElement(header);
      case 's':
        return new SessionAttributeElement(header);
      case 'o':
        return new ResponseHeaderElement(header);
      // An unknown parameterized code becomes the literal "???" without naming the code.
      default:
        return new StringElement("???");
    }
  }

  protected AccessLogElement customCreateAccessLogElement(char inputPattern)
  {
    switch (inputPattern)
    {
      // Each case returns a new element instance, so no element object is shared between calls.
      case 'a':
        return new VisibleRemoteAddrElement();
      case 'A':
        return new VisibleLocalAddrElement();
      // 'B' and 'b' share ByteSentElement and differ only by its flag; 'D' and 'T' likewise share
      // ElapsedTimeElement.
      case 'B':
        return new ByteSentElement(false);
      case 'D':
        return new ElapsedTimeElement(true);
      case 'H':
        return new VisibleProtocolElement();
      case 'I':
        return new VisibleThreadNameElement();
      case 'l':
        return new VisibleLogicalUserNameElement();
      case 'm':
        return new VisibleMethodElement();
      case 'p':
        return new VisibleLocalPortElement();
      case 'q':
        return new VisibleQueryElement();
      case 'r':
        return new VisibleRequestElement();
      case 's':
        return new VisibleHttpStatusCodeElement();
      case 'S':
        return new VisibleSessionIdElement();
      case 'T':
        return new ElapsedTimeElement(false);
      case 't':
        return new VisibleDateAndTimeElement();
      case 'u':
        return new VisibleUserElement();
      case 'U':
        return new VisibleRequestURIElement();
      case 'v':
        return new VisibleLocalServerNameElement();
      case 'b':
        return new ByteSentElement(true);
      case 'h':
        return new VisibleHostElement();
      // Example: an input of 'x' produces the literal text "???x???" in every logged line.
      default:
        // Unknown codes embed the unrecognized code character
        return new StringElement("???" + inputPattern + "???");
    }
  }

  //------------------------------ Backports -----------------------------------------------------------------------

  protected class VisibleDateAndTimeElement extends DateAndTimeElement
  {
  }

  /**
   * Like the other Visible* classes, it adds no members and behaves exactly as its parent element.
   */
  protected class VisibleRemoteAddrElement extends RemoteAddrElement
  {
  }

  protected class VisibleLocalAddrElement extends LocalAddrElement
  {
  }

  protected class VisibleHostElement extends HostElement
  {
  }

  protected class VisibleProtocolElement extends ProtocolElement
  {
  }

  protected class VisibleLogicalUserNameElement extends LogicalUserNameElement
  {
  }

  protected class VisibleMethodElement extends MethodElement
  {
  }

  protected class VisibleLocalPortElement extends LocalPortElement
  {
  }

  protected class VisibleQueryElement extends QueryElement
  {
  }

  protected class VisibleRequestElement extends RequestElement
  {
  }

  protected class VisibleHttpStatusCodeElement extends HttpStatusCodeElement
  {
  }

  protected class VisibleSessionIdElement extends SessionIdElement
  {
  }

  protected class VisibleUserElement extends UserElement
  {
  }

  protected class VisibleRequestURIElement extends RequestURIElement
  {
  }

  protected class VisibleLocalServerNameElement extends LocalServerNameElement
  {
  }

  protected class VisibleThreadNameElement extends ThreadNameElement
  {
  }
}
