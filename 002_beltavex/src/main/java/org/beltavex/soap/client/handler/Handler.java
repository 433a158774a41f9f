package org.beltavex.soap.client.handler;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;

import org.beltavex.soap.client.MessageContext;

/**
 * 处理器接口.
 * 
 */
public interface Handler {
    /**
     * 设置处理类型.
     * @param aType 类型
     */
    void setType(String aType);

    /**
     * 得到处理器的类型.
     * @return 处理器的类型
     */
    String getType();

    /**
     * 返回处理器头部的名字空间.
     * @return QName对象数组
     */
    QName[] getHeaders();

    /**
     * 初始化处理器.
     * @param hi 处理器信息
     * @throws Exception 处理过程发生的任何异常
     */
    void init(HandlerInfo hi) throws Exception;
    
    /**
     * 销毁处理器.
     */
    void cleanup();

    /**
     * 处理Client发出的信息.
     * @param msgContext 与Client相关的上下文
     * @return true表示继续处理
     * @throws Exception 处理过程发生的任何异常
     */
    boolean handleRequest(MessageContext msgContext) throws Exception;

    /**
     * 处理Server返回的信息.
     * @param msgContext 与Server相关的上下文
     * @return true表示继续处理
     * @throws Exception 处理过程发生的任何异常
     */
    boolean handleResponse(MessageContext msgContext) throws Exception;

    /**
     * 处理错误信息.
     * @param msgContext 相关的上下文
     * @return true表示继续处理
     * @throws Exception 处理过程发生的任何异常
     */
    boolean handleFault(MessageContext msgContext) throws Exception;
}
