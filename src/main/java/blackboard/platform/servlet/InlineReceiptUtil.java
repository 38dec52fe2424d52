package blackboard.platform.servlet;

import blackboard.data.ReceiptMessage;
import blackboard.data.ReceiptOptions;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.NameValuePair;

public class InlineReceiptUtil {

	public static final String INLINE_RECEIPT_BASE = "inline_receipt";
	public static final String RECEIPT_KEY = "inline_receipt_options";
	public static final String SIMPLE_STRING_KEY = "inline_receipt_message";
	public static final String SIMPLE_ERROR_KEY = "inline_receipt_error_msg";
	public static final String SIMPLE_BUNDLE_NAME = "inline_receipt_bundle";
	public static final String SIMPLE_RESOURCE_KEY = "inline_receipt_key";
	
	public static final String MULTIPLE_RECEIPT_PARAMS = "inline_receipt_multiparam_msg";
	public static final String MULTIPLE_ERROR_RECEIPT_PARAMCT = "inline_receipt_multiparam_err_msg_ct";
	public static final String MULTIPLE_SUCCESS_RECEIPT_PARAMCT = "inline_receipt_multiparam_success_msg_ct";	
	
	/**
	 * Given a ReceiptOptions object, getUrlParams gets its url param representation.
	 * 
	 * With one message, it becomes:
	 * SIMPLE_STRING_KEY = "some message" (or SIMPLE_ERROR_KEY for an error)
	 * 
	 * Multiple messages are separated in to success and error messages.
	 * In url params, these are represented as:
	 *  MULTIPLE_RECEIPT_PARAMS - "true", marking that multiple messages follow
	 *  INLINE_RECEIPT_BASE + "_message" + index - numbered success message keys
	 *  INLINE_RECEIPT_BASE + "_error_msg" + index - numbered error message keys
	 * 
	 * Error and success counts are provided if mult. messages. This avoids having to count the numbered keys.
	 *  MULTIPLE_ERROR_RECEIPT_PARAMCT
	 *  MULTIPLE_SUCCESS_RECEIPT_PARAMCT
	 *  
	 * @param ro
	 * @return
	 */	
	public static List<NameValuePair> getUrlParamsFromReceiptOptions(ReceiptOptions ro){
		List<NameValuePair> nvPairList = new ArrayList<NameValuePair>();
		List<ReceiptMessage> messages = ro.getMessages();
		
		if(messages.size() > 1){			
			int numErrors = ro.getErrorCount();
			int numSuccess = ro.getSuccessCount();
			int errorIndex = 0;
			int successIndex = 0;			
			
			nvPairList.add(new NameValuePair(MULTIPLE_RECEIPT_PARAMS, "true"));
			nvPairList.add(new NameValuePair(MULTIPLE_ERROR_RECEIPT_PARAMCT, Integer.toString(numErrors)));
			nvPairList.add(new NameValuePair(MULTIPLE_SUCCESS_RECEIPT_PARAMCT, Integer.toString(numSuccess)));
			
			String paramKey = "";
			for(ReceiptMessage msg : messages){				
				if(msg.isSuccess()){
					paramKey =  INLINE_RECEIPT_BASE + "_message" + successIndex;
					successIndex++;										
				} else {
					paramKey = INLINE_RECEIPT_BASE + "_error_msg" + errorIndex;					
					errorIndex++;					
				}				
				
				nvPairList.add(new NameValuePair(paramKey, msg.getMessage()));
			}
		} else {
			// single message, simple param						
			try
			{				
				ReceiptMessage message = (ReceiptMessage)ro.getMessages().get(0);
				if(message.isSuccess()){
					nvPairList.add(new NameValuePair(SIMPLE_STRING_KEY, message.getMessage()));
				} else {
					nvPairList.add(new NameValuePair(SIMPLE_ERROR_KEY, message.getMessage()));
				}
			}
			catch (Exception e)
			{
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		
		return nvPairList;
	}
	
	/**
	 * quickie method for storing ReceiptOptions objects
	 * in the session
	 */
	public static  void addReceiptToRequest(HttpServletRequest request, ReceiptOptions ro){
		request.getSession(true).setAttribute(RECEIPT_KEY,ro);
	}
	
	/**
	 * Appends the receipt's url params (see getUrlParamsFromReceiptOptions) to the url.
	 */
	public static String addReceiptToUrl(String url, ReceiptOptions ro){
		for(NameValuePair nvPair : getUrlParamsFromReceiptOptions(ro)){
			url = UrlUtil.addParameterToUrl(url, nvPair.getName(), nvPair.getValue(), true);
		}
		return url;
	}
	
	/**
	 * Pull the ReceiptOptions object from the request, if available
	 * 
	 * @return null if no such object
	 */
	public static ReceiptOptions getReceiptFromRequest(HttpServletRequest request){
		HttpSession session = request.getSession(false);
		Object ro = (session == null) ? null : session.getAttribute(RECEIPT_KEY);
		
		if(null == ro){
			//fall back to the request attribute
			ro = request.getAttribute(RECEIPT_KEY);
		}
				
		return (ReceiptOptions)ro;
	}

	
}//end of class
