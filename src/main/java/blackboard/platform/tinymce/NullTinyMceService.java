package blackboard.platform.tinymce;

import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * Fallback used when no TinyMCE extension is registered. It reports itself unavailable and either
 * echoes its inputs back or returns empty strings.
 */
public class NullTinyMceService implements TinyMceService {
	
	@Override
	public boolean isAvailable() {
		return false;
	}

	@Override
	public String getBaseUrl() {
		return "";
	}

	@Override
	public Properties generateTinyMceConfig(Map<String, Object> param){
		Properties p = new Properties();
		// Copies every entry into the Properties. Properties is a Hashtable, so a null map, or a
		// null key or value in it, throws NullPointerException here.
		p.putAll(param);
		return p;
	}

	@Override
	public boolean isAutoValidateHtmlOn() {
		//nothing to do
		return false;
	}

	@Override
	public boolean isSpellCheckOn() {
		//nothing to do
		return false;
	}
	
	@Override
	public String getImageForMathml(String params, HttpServletRequest request) {
		//nothing to do
		return params;
	}

	@Override
	public String updateWirisMathmlWithoutImage(String params){
		//nothing to do
		return params;
	}
	
	@Override
	public String getLightboxUrl(){
		return "";
	}
	
	@Override
	public void removeMathmlImageFileFromCS(String oldParam, String newParam){
		//nothing to do
	}
	
	@Override
	public String getWirisCodebasePath() {
		//nothing to do
		return "";
	}
	
	@Override
	public String convertToWirisMathml(String params) {
		//nothing to do
		return params;
	}
	
	@Override
	public String generateImageForMathml(String params, HttpServletRequest request) {
		//nothing to do
		return params;
	}
	
	@Override
	public String getLocalizedString(String key){
		//nothing to do
		return key;
	}
}
