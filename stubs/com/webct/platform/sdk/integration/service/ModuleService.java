/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's module content
 * client. The server it talks to is not here, so every call fails.
 */
package com.webct.platform.sdk.integration.service;

import com.webct.platform.sdk.context.gen.SessionVO;
import com.webct.platform.sdk.integration.common.ModuleData;
import com.webct.platform.sdk.integration.common.ModuleType;
import com.webct.platform.sdk.integration.common.MyFeaturesLink;
import com.webct.platform.sdk.integration.exceptions.IntegrationException;

public class ModuleService {
    /** The message id callers read as "cannot connect to the server". */
    private static final String CANNOT_CONNECT = "SDKSDK0003";
    private static final String NOT_AVAILABLE = "The course system server is not available here";

    public ModuleData[] getContent(SessionVO session, ModuleType[] types) throws IntegrationException {
        throw new IntegrationException(CANNOT_CONNECT, NOT_AVAILABLE);
    }

    public MyFeaturesLink[] getMyFeatures(SessionVO session, String frontEndUrl) throws IntegrationException {
        throw new IntegrationException(CANNOT_CONNECT, NOT_AVAILABLE);
    }

    public boolean updateContentSetting(SessionVO session, boolean available) throws IntegrationException {
        throw new IntegrationException(CANNOT_CONNECT, NOT_AVAILABLE);
    }
}
