/*
 * Stand-in for outside code that cannot be had here: the course-system SDK's JNDI settings.
 */
package com.webct.platform.sdk.utils;

/**
 * Stores JNDI lookup settings through setters; in this stub, only the provider URL can be read
 * back.
 */
public class JndiProperties {
    private String _factoryClass;
    private String _providerUrl;
    private String _username;
    private String _password;
    private boolean _optimizeEjbLookup;

    public void setFactoryClass(String factoryClass) {
        _factoryClass = factoryClass;
    }

    public String getProviderUrl() {
        return _providerUrl;
    }

    public void setProviderUrl(String providerUrl) {
        _providerUrl = providerUrl;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public void setOptimizeEjbLookup(boolean optimizeEjbLookup) {
        _optimizeEjbLookup = optimizeEjbLookup;
    }
}
