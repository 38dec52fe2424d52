/*
 * Serves the data set status endpoint for a data integration. The request form authenticates the
 * caller, skips inactive integrations, strips the plug-in URI stem, and matches the rest against
 * endpoint/service/uid before handing service and uid to the response form. That form loads the
 * status by uid, wraps it in a DataSetStatus and writes it to the response as formatted XML. The
 * handlers return true only after XML is written. getDataSetStatusEndpointUrl builds the matching
 * external URL.
 */
package blackboard.platform.dataintegration;

import blackboard.persist.KeyNotFoundException;
import blackboard.platform.dataintegration.impl.DataIntegrationDataSetStatusManager;
import blackboard.platform.plugin.PlugInUtil;
import blackboard.util.UrlUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

public class DataIntegrationEndpointUtil {

  public static final String STATUS_ENDPOINT = "dataSetStatus";
  /**
   * "[dataSetUid]" is literal text in this template, not a pattern, and it is kept as is in the
   * URL built below.
   */
  private static final String STATUS_ENDPOINT_URL_PART = "endpoint/"+STATUS_ENDPOINT+"/[dataSetUid]";
  /**
   * Each segment is one or more non-slash characters. So "endpoint/dataSetStatus/abc" matches with
   * groups "dataSetStatus" and "abc", while a trailing slash or an extra segment fails.
   */
  private static final Pattern statusEndpointUrlPattern = Pattern.compile(
      "^endpoint/([^/]+)/([^/]+)$" // endpoint/[service]/[datasetuid]
  );
  
  
  
  public static boolean handleDataSetStatusEndpoint(HttpServletResponse resp, String service, String id) throws IOException {
    
    // The service name is compared ignoring case, so "DATASETSTATUS" also reaches the lookup, and
    // any other service returns false with no status set.
    if(service.equalsIgnoreCase(STATUS_ENDPOINT)) {
      try {
        DataIntegrationDataSetStatus status = DataIntegrationDataSetStatusManager.Factory.getInstance().loadDataSetStatus(id);
        // A null result and a KeyNotFoundException both end in 400, but only the exception is
        // logged and sent with a message.
        if(status == null){
          resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
          return false;
        } else {
          DataSetStatus jaxbStatus = new DataSetStatus();
          jaxbStatus.assignInfo(status);
          JAXBContext jaxbContext = JAXBContext.newInstance(DataSetStatus.class);
 
          //Marshaller is responsible for generating xml content
          Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
 
          //for getting nice formatted output
          jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
 
          jaxbMarshaller.marshal(jaxbStatus, resp.getOutputStream());
          // A newline follows the XML, and flushBuffer commits the response before true is
          // returned.
          resp.getOutputStream().println();
          resp.flushBuffer();
          return true;
        }
      } 
      catch(KeyNotFoundException knfe) {
        DataIntegrationLogFactory.getSystemInstance().logError(String.format("Data Set Status %s not found by integration endpoint processing.", id), knfe);
        resp.sendError(HttpServletResponse.SC_BAD_REQUEST, knfe.getMessage());
        return false;
      }
      catch(Exception e){
        DataIntegrationLogFactory.getSystemInstance().logError("Unexpected error in integration endpoint processing.", e);
        resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        return false;
      }
    } else {
      return false;
    }
  }
  
  public static boolean handleDataSetStatusEndpoint(HttpServletRequest req, HttpServletResponse resp, String vendorId, String handle) throws IOException {
    
    try {
      // A null result from authentication returns false, and no status is set here.
      DataIntegration di = DataIntegrationAuthenticatorFactory.getAuthenticator().authenticate(req, resp);
      
      if (null != di) 
      {
	      // Any state other than INACTIVE lets the request through.
	      if(DataIntegrationManagerFactory.getInstance().getIntegrationState(di) != DataIntegration.IntegrationState.INACTIVE)
	      {
	        
	        String url = req.getRequestURI();
	        
	        // remove the data integration part and extract the endpoint part
	        url = url.replace(PlugInUtil.getUriStem(vendorId, handle),"");
	        
	        // Only what remains after the stem is removed gets matched, so the stem has to end
	        // with a slash for "endpoint/" to start the remainder.
	        Matcher urlMatcher = statusEndpointUrlPattern.matcher(url);
	        if(!urlMatcher.matches()){
	          return false;
	        }
	        else {
	          return handleDataSetStatusEndpoint(resp, urlMatcher.group(1), urlMatcher.group(2));
	        }
	      }
      }
      
      return false;
    }
    catch(Exception e){
      // Exceptions thrown while authenticating, checking state or matching end here with a 500.
      DataIntegrationLogFactory.getSystemInstance().logError("Unexpected error in integration endpoint processing.", e);
      resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
      return false;
    }
    
  }
  
  public static String getDataSetStatusEndpointUrl(HttpServletRequest request, String vendorId, String handle) {
    // The full URL is built from the request's server name and the stem followed by the template,
    // so the placeholder text stays in the result.
    String uriStem = PlugInUtil.getUriStem(vendorId, handle);
    return UrlUtil.calculateFullUrl(request.getServerName(), true, uriStem + STATUS_ENDPOINT_URL_PART);
  }
  
}
