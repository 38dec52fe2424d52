/*
 * Checked exception for language pack installation failures; the no-argument constructor supplies
 * a default message, and the others take a message and an optional cause.
 */
package blackboard.platform.intl;

/**
 * 
 * Exception for language pack installation errors
 *
 */
public class LanguagePackInstallationException  extends Exception {
	
	static String DEF_MESSAGE = "Installation of Language pack failed";
	
	public LanguagePackInstallationException() {
		super(DEF_MESSAGE);
	}
	
	public LanguagePackInstallationException(String msg){
		super(msg);
	}
	
	public  LanguagePackInstallationException(String msg, Exception nestedException) {
		super(msg, nestedException);
	}

}
