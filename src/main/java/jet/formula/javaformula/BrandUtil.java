/*
 * Fetches the bytes behind a URL stored in a DbChar into an fImage, returning an empty fImage when
 * the value is null or empty or the fetch fails. It also resolves the absolute path of a spacer
 * image under the configured shared content directory, once per class load.
 */
package jet.formula.javaformula;

import blackboard.platform.config.ConfigurationService;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.util.IOUtil;
import blackboard.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedExceptionAction;

import jet.connect.DbChar;
import jet.formula.fImage;

public class BrandUtil {

	private static String defaultImagePath = null;
	
	private static final String  getDefaultImagePath() {
		// The path is computed on the first call and reused by later calls.
		if (defaultImagePath == null) {
			ConfigurationService config = ConfigurationServiceFactory.getInstance();
			defaultImagePath = (new File(config.getSharedContentDir(), "images/spacer.gif")).getAbsolutePath();
		}
		return defaultImagePath;
	}
	
	
	public static final fImage loadImageFromURL(final DbChar urlWrapper) {
		
		final fImage image = new fImage();
		
		if (!urlWrapper.isNull() && !StringUtil.isEmpty(urlWrapper.get())) {
			try {
				// The download runs with this class's own permissions, so callers lower on the
				// stack need no network access rights.
				AccessController.doPrivileged(new PrivilegedExceptionAction() {
					public Object run() throws IOException {
						URL url = new URL(urlWrapper.get());
						InputStream inputstream = url.openStream();
						
			            ByteArrayOutputStream out = new ByteArrayOutputStream();
			            try {
			                IOUtil.writeInputStreamToOutputStream(inputstream,out);
			            } finally {
			                inputstream.close();
			            }
			            out.close();
			                
			            // An empty response leaves the image unset rather than storing a
			            // zero-length array.
			            if (out.size() > 0) {
							byte [] imageData = out.toByteArray();
			
							image.set(imageData);
			            }
			 
						return image;
					}
				});
			}
			catch (Exception ex) {
				//in the case of an error, the empty image is returned
				ex.printStackTrace();
			}
		}
		
		return image;
	}
	
}
