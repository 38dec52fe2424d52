package blackboard.util;

import blackboard.data.ReceiptOptions;
import blackboard.platform.servlet.InlineReceiptUtil;
import blackboard.util.resolver.Resolver;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility class containing static helper methods and constants for sequence map pages.
 */
public final class SequenceMapUtils
{
   //========== ACTION CONSTANTS ==========
   public static final String ACTION = "SEQUENCE_MAP_ACTION";
   public static final String SAVE_ACTION = "SEQUENCE_MAP_SAVE_ACTION";
   public static final String SAVE_AND_EXIT_ACTION = "SEQUENCE_MAP_SAVE_AND_EXIT_ACTION";
   //========== END ACTION CONSTANTS ==========

   private SequenceMapUtils(){}


  /**
   * Returns true if current action is "SEQUENCE_MAP_SAVE_AND_EXIT_ACTION". otherwise returns false.
   * @param request Request object.
   *
   * @return boolean
   */
	public static boolean isSaveAndExit(HttpServletRequest request){

		String action = request.getParameter(ACTION);
		return StringUtil.isEqual(SAVE_AND_EXIT_ACTION, action);
	}


   /**
    * Returns true if the 'sequenceMapDestinationUrl' is present in the current request, indicating
    * that the request is from a sequence map tab. false is returned otherwise.
    * @param request Request object.
    *
    * @return boolean
    */
   public static boolean isSequenceMapTabUrlRequest(HttpServletRequest request)
   {
      String sequenceMapDestinationUrl = request.getParameter("sequenceMapDestinationUrl");

      return false == StringUtil.isEmpty(sequenceMapDestinationUrl);
   }

   /**
    * Returns the full sequence map url to the destination target.
    * <p>
    * Note: A 'receipt' reference can be included, as well.
    * <p>
    * @param request Request object.
    */
   public static String getNextTargetForSequenceMapUrl(HttpServletRequest request)
   {
      String sequenceMapDestinationUrl = request.getParameter("sequenceMapDestinationUrl");
      String sequenceMapPreviousTabIndex = request.getParameter("sequenceMapPreviousTabIndex");
      String targetUrl = "";
      if(StringUtil.notEmpty( sequenceMapDestinationUrl ))
      {
         sequenceMapDestinationUrl = Resolver.getDefaultResolver().resolve( sequenceMapDestinationUrl );
         targetUrl = UrlUtil.addParameterToUrl( sequenceMapDestinationUrl, "sequenceMapPreviousTabIndex",
            sequenceMapPreviousTabIndex, false );
         targetUrl = UrlUtil.calculateFullUrl(request, targetUrl);
      }

      String contextPath = UrlUtil.calculateFullUrl( request, request.getContextPath() );
      if(!targetUrl.startsWith( contextPath ))
      {
         ReceiptOptions receipt = InlineReceiptUtil.getReceiptFromRequest( request );
         if(null != receipt)
         {
            targetUrl = InlineReceiptUtil.addReceiptToUrl( targetUrl, receipt );
          }
      }

      return targetUrl;
   }

}
