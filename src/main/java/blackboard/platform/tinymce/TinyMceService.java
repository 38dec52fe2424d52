package blackboard.platform.tinymce;

import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Contract for the rich text editor service. TinyMceServiceFactory returns the first registered
 * extension, or NullTinyMceService when there is none. Callers should check isAvailable() before
 * relying on URLs or generated config, because the fallback returns empty strings and echoes
 * parameters unchanged.
 */
public interface TinyMceService {

	public static final String TINYMCE_SETTING = "TINYMCE_SETTING";
	
	/**
	 * For RTE to determine whether the desired editor version is available 
	 */
	boolean isAvailable();
	
	/**
	 * Get base url where TinyMCE javascript is deployed
	 */
	String getBaseUrl();
	
	/**
	 * Generates the desired TinyMCE settings.
	 * @param ceRequestParams - TinyMCE parameters 
	 * @return Set of key:value properties describing the editor parameters
	 * @throws Exception 
	 */
	Properties generateTinyMceConfig(Map<String, Object> ceRequestParams) throws Exception;

	/**
	 * Get whether the HTML validation is turned on or off by the system admin
	 * @return true if system admin has turned HTML auto validation ON. 
	 * Otherwise false.  
	 */
	boolean isAutoValidateHtmlOn();
	
	/**
	 * Get whether the Spell check is turned on or off by the system admin
	 * @return true if system admin has turned spell check ON. 
	 * Otherwise false.  
	 */
	boolean isSpellCheckOn();

	/**
	 * Get image for Mathml
	 * @param params - params passed to create and edit Mathml
	 * @param request - the current request
	 * @return string for the Mathml image
	 */
	String getImageForMathml(String params, HttpServletRequest request);
	
	/**
	 * Update wiris Mathml image with updated string
	 * @param params - string passed to MathML
	 * @return updated string passed to MathML
	 */
	String updateWirisMathmlWithoutImage(String params);
	
	/**
	 * Get lightbox javascript
	 * @return javascript url for lightbox
	 */
	String getLightboxUrl();
	
	/**
	 * Remove mathml image file from CS server 
	 * @param oldMl - old Mathml detail
	 * @param newMl - new Mathml detail
	 */
	void removeMathmlImageFileFromCS(String oldMl, String newMl);
	
	/**
	 * Get base url where Mathml Library javascript is deployed
	 * @throws Exception
	 */
	String getWirisCodebasePath() throws Exception;
	
	/**
	 * Converts MathMl data to plain text suitable for placing in a hidden div 
	 * @param wirisMathml - the MathMl data
	 * @return the converted text
	 */
	String convertToWirisMathml(String wirisMathml);

	/**
	 * This method generates the Mathml image
	 * @param params - params describing the Mathml
	 * @param request - the current request
	 * @return string for the generated Mathml image
	 */
	String generateImageForMathml(String params, HttpServletRequest request);

	/**
	 * This method returns the localized version of the string 
	 * @param key - key for string to be localized
	 * @return String - the localized version of string with key passed
	 */
	String getLocalizedString(String key);

}
