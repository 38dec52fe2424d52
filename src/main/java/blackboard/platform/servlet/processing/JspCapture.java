/*
 * Renders a JSP into a String: values are first placed as request attributes, then the JSP is
 * included through a BbServletResponseWrapper whose writer collects the text. Attributes must be
 * added before capture, since the included JSP reads them from the same request.
 */
package blackboard.platform.servlet.processing;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JspCapture
{
  public static final String POUND_TOKEN = "___POUND___";
  public static final String HYPHEN_TOKEN = "___HYPHEN___";
  
  private HttpServletRequest _request;
  private HttpServletResponse _response;
 
  public JspCapture(HttpServletRequest request, HttpServletResponse response)
  {
    _request = request;
    _response = response;
  }
 
  public void addRequestStringAttribute(String key, String value)
  {
    addRequestStringAttribute(key, value, false);
  }
  
  public void addRequestStringAttribute(String key, String value, boolean escape)
  {
    if(escape == true)
    {
      value = escape(value);
    }
    addRequestAttribute(key, value);
  }
  
  public void addRequestAttribute(String key, Object value)
  {
    _request.setAttribute(key, value);
  }
  
  /**
   * The include writes into the wrapper instead of the real response, so the text comes back to
   * the caller rather than going to the client.
   */
  public String capture(String pathToJsp) throws ServletException, IOException
  {
    BbServletResponseWrapper wrapper = new BbServletResponseWrapper(_response);
      
    RequestDispatcher rd = _request.getRequestDispatcher(pathToJsp);
    
    rd.include(_request, wrapper);
    
    return wrapper.getContents();
  }

  /**
   * The value must not be null. For example, "a-#1" becomes "a___HYPHEN______POUND___1".
   */
  private String escape(String value)
  {
    String escapedString = value.replace("#", POUND_TOKEN);
    escapedString = escapedString.replace("-", HYPHEN_TOKEN);
    
    return escapedString;
  }
}
