package org.beltavex.soap.server.config;

import org.beltavex.soap.util.i18n.Message;

/**
 * <p>用户验证服务配置项</p>
 */
public class UserDevice {

    /**
     * Same rules as RBACDevice: type, class name, driver and URL must be non-empty, while username
     * and password may be empty but never null.
     */
    private String type = "";

    private String classname = "";

    private String driver = "";

    private String url = "";

    private String username = "";

    private String password = "";

    /**
     * Type属性
     * @return String
     */
    public String getType() {
        return type;
    }

    /**
     * Type属性
     * @param type String
     * @throws ConfigException
     */
    public void setType(String type) throws ConfigException {
        // Throws ConfigException naming the "Type" item on null or "", and leaves the earlier
        // value in place.
        if (type == null || "".equals(type)) {
            throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "Type"));
        }

        this.type = type;
    }

    /**
     * ClassName属性
     * @return String
     */
    public String getClassName() {
        return classname;
    }

    /**
     * ClassName属性
     * @param classname String
     * @throws ConfigException
     */
    public void setClassName(String classname) throws ConfigException {
        if (classname == null || "".equals(classname)) {
            throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "ClassName"));
        }

        this.classname = classname;
    }

    /**
     * Driver属性
     * @return String
     */
    public String getDriver() {
        return driver;
    }

    /**
     * Driver属性
     * @param driver String
     * @throws ConfigException
     */
    public void setDriver(String driver) throws ConfigException {
        if (driver == null || "".equals(driver)) {
            throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "Driver"));
        }

        this.driver = driver;
    }

    /**
     * URL属性
     * @return String
     */
    public String getURL() {
        return url;
    }

    /**
     * URL属性
     * @param url String
     * @throws ConfigException
     */
    public void setURL(String url) throws ConfigException {
        if (url == null || "".equals(url)) {
            throw new ConfigException(Message.getMessage("ERR_CONF_badConfigFormat", "URL"));
        }

        this.url = url;
    }

    /**
     * UserName属性
     * @return String
     */
    public String getUsername() {
        return username;
    }

    /**
     * UserName属性
     * @param username String
     */
    public void setUsername(String username) {
        // A null username is normalised to "", so getUsername never returns null.
        if(username == null) username = "";
        this.username = username;
    }

    /**
     * Password属性
     * @return String
     */
    public String getPassword() {
        return password;
    }

    /**
     * Password属性
     * @param password String
     */
    public void setPassword(String password) {
        // A null password is normalised to "". An empty password is accepted without error.
        if(password == null) password = "";
        this.password = password;
    }
}
