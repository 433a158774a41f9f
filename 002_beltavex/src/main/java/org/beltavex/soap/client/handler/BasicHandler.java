package org.beltavex.soap.client.handler;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;

import org.beltavex.soap.client.MessageContext;

/**
 * 处理器默认实现类.
 * 
 */
public abstract class BasicHandler implements Handler {
    /**
     * 处理器类型 : 得到/设置.
     */
    protected String mType = null;

    /**
     * 处理器信息.
     */
    protected HandlerInfo mHi = null;

    /**
     * 构造方法.
     */
    public BasicHandler() {
        // No setup here; handler state comes from init(HandlerInfo), not the constructor.
        super();
    }

    /**
     * 得到处理器类型.
     * @return 处理器类型
     */
    public String getType() {
        return mType;
    }

    /**
     * 设置处理器类型.
     * @param type 处理器类型
     */
    public void setType(String type) {
        mType = type;
    }

    /**
     * 得到处理器关联的SOAP消息属于的命名空间.
     * @return QName数组
     */
    public QName[] getHeaders() {
        // The default is null, not an empty array, so callers must check for null before
        // iterating.
        return null;
    }

    /**
     * 初始化处理器.
     * @param hi 处理器信息
     * @throws Exception 处理过程发生的任何异常
     */
    public void init(HandlerInfo hi) throws Exception {
        // A subclass that overrides init must call super.init for mHi to be set.
        mHi = hi;
    }

    /**
     * 销毁处理器.
     */
    public void cleanup() {

    }

    /**
     * 预处理客户端发来的消息.
     * @param msgContext 消息上下文
     * @return true表示继续处理
     * @throws Exception 处理过程发生的任何异常
     */
    public abstract boolean handleRequest(MessageContext msgContext)throws Exception;

    /**
     * 预处理服务端返回的消息.
     * @param msgContext 消息上下文
     * @return true表示继续处理
     * @throws Exception 处理过程发生的任何异常
     */
    public abstract boolean handleResponse(MessageContext msgContext)throws Exception;
}
