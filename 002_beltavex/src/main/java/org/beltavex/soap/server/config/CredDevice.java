/*
 * Holds one credential-service configuration entry as plain strings plus a Vector of credential
 * types. Each string field starts as "" and its setter rejects null or "" by throwing
 * ConfigException, with a message built from the key ERR_CONF_badConfigFormat and the field's
 * name. A malformed entry therefore fails when it is filled in rather than when it is used. The
 * credTypes list is not checked at all.
 */
package org.beltavex.soap.server.config;

import java.util.Vector;

import org.beltavex.soap.util.i18n.Message;

/**
 * 凭证服务配置项
 */
public class CredDevice {

    private String type = "";

    private String className = "";

    private String deviceName = "";

    private String keyStoreFile = "";

    private String keyStorePassWord = "";

    private String credType = "";

    /**
     * Starts as an empty Vector. The setter stores whatever reference it is given, including null,
     * and the getter returns that same object, so changes a caller makes to it show up in this
     * entry.
     */
    private Vector credTypes = new Vector();



    public String getType() {
        return type;
    }

    public void setType(String type) throws ConfigException {
        // "".equals(type) is used so that a null argument cannot throw NullPointerException here;
        // null is already handled by the first test.
        if (type == null || "".equals(type)) {
            throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "Type"));
        }

        this.type = type;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) throws ConfigException {
        if (className == null || "".equals(className)) {
            throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "ClassName"));
        }

        this.className = className;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) throws ConfigException {
        if (deviceName == null || "".equals(deviceName)) {
            throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "DeviceName"));
        }

        this.deviceName = deviceName;
    }

    public String getKeyStoreFile() {
        return keyStoreFile;
    }

    public void setKeyStoreFile(String keyStoreFile) throws ConfigException {
        if (keyStoreFile == null || "".equals(keyStoreFile)) {
            throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "KeyStoreFile"));
        }

        this.keyStoreFile = keyStoreFile;
    }

    public String getKeyStorePassWord() {
        return keyStorePassWord;
    }

    public void setKeyStorePassWord(String keyStorePassWord) throws ConfigException {
        if (keyStorePassWord == null || "".equals(keyStorePassWord)) {
            throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "KeyStorePassWord"));
        }

        this.keyStorePassWord = keyStorePassWord;
    }

    public String getCredType() {
        return credType;
    }

    public void setCredType(String credType) throws ConfigException {
        if (credType == null || "".equals(credType)) {
            throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "CredType"));
        }

        this.credType = credType;
    }

    public Vector getCredTypes() {
        return credTypes;
    }

    /**
     * Unlike the other setters, this one has no null or empty check and cannot throw
     * ConfigException.
     */
    public void setCredTypes(Vector credTypes) {
        this.credTypes = credTypes;
    }

}
