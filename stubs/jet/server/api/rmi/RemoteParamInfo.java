/*
 * Stand-in for outside code that cannot be had here: the report server's parameter description.
 */
package jet.server.api.rmi;

import java.util.Locale;

public interface RemoteParamInfo {
    String getName();

    String getPrompt();

    String getType();

    String getMinLimit(Locale locale);

    String getMaxLimit(Locale locale);

    String getDefaultValue();

    boolean isRequired();
}
