/*
 * Checked exception for language pack persistence failures; the no-argument constructor uses a
 * default message, and the others take a message and an optional cause.
 */
package blackboard.platform.intl;

/**
 * 
 * Exception for language pack persistence errors
 *
 */
public class LanguagePackPersistenceException  extends Exception {
	
	static String DEF_MESSAGE = "Persistence of Language pack failed";
	
	public LanguagePackPersistenceException() {
		super(DEF_MESSAGE);
	}
	public LanguagePackPersistenceException(String msg){
		super(msg);
	}
	public LanguagePackPersistenceException(String msg, Exception nestedException){
		super(msg,nestedException);
	}

}
