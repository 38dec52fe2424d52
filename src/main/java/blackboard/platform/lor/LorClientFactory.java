package blackboard.platform.lor;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

/** 
 * Extension factory that returns the {@link LorClient} extension that is currently installed into the server.
 * <p/>
 *
 */
public class LorClientFactory
{
	/**
	 * The extension point for the {@link LorClientFactory} utility.
	 */
	private final static String EXTENSION_POINT = "blackboard.platform.lorClient";

	 /**
	  * Never returns null; each call asks the extension registry again.
	  */
	 public static LorClient getInstance() 
	 {
			/*
			 * Iterate over the extension registry looking for installed extensions associated with the LorClient extension point.
			 */
			Collection<LorClient> extensions = ExtensionRegistryFactory.getInstance().getExtensions(EXTENSION_POINT, true);
			
			/*
			 * If the collection is not empty then return the first extension
			 */
			if(!extensions.isEmpty())
			{
				// Only the first registered extension is used; any others are ignored.
				return extensions.iterator().next();
			}
			else
			{
				/*
				 * If no extension installed return a blank LorClient
				 */
				return new NullLorClient();
			}
	 }
	 
}
