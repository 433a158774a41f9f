package org.beltavex.soap.server;

/**
 * WebService服务器接口，描述了WebService服务器端的操作。
 *
 */
public interface WSServer
{
    /** WebService Server的版本号 */
    public final static String WSSERVER_VERSION = "2.0";

    /**
     * 初始化WebServer，包括发现环境、检测配置、构造Web服务器等。
     */
    public void init();

    /**
     * 获取Web服务器的版本号。
     * @return WebService服务器版本号
     */
    public String getVersion();
}
