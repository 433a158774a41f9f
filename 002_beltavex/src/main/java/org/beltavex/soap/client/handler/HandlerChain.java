/*
 * Runs an ordered list of HandlerInfo entries as a chain of Handler instances, and keeps a private
 * map from each HandlerInfo to the Handler created from its class. Each add, insert or set creates
 * and initializes a handler for the new entry and stores it in that map. Removals and clear drop
 * the matching map entries, so the list and the map stay in step. Requests pass through the
 * handlers in list order, while responses and faults pass in reverse order, and a handler
 * returning false stops the pass. destroy calls cleanup on every handler before emptying both
 * structures.
 */
package org.beltavex.soap.client.handler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;

import org.beltavex.soap.util.i18n.Message;

/**
 * 处理器链类，实现javax.xml.rpc.handler.HandlerChain接口
 * 
 */
public class HandlerChain extends ArrayList implements javax.xml.rpc.handler.HandlerChain {

	/**
	 * 设置角色名.
	 */
	private String[] _roles = null;

	/**
	 * 封装处理器列表.
	 */
	private HashMap handlers = new HashMap();

	/**
	 * 构造方法.
	 */
	protected HandlerChain() {

	}

	/**
	 * 预处理客户端发来的消息.
	 * @param context 消息上下文
	 * @return true表示继续处理
	 */
	public boolean handleRequest(MessageContext context) {
		
		// The context must be this package's client MessageContext, because Handler methods take
		// that type; any other MessageContext fails here with a ClassCastException.
		org.beltavex.soap.client.MessageContext msgContext = (org.beltavex.soap.client.MessageContext) context;
		int tmpSize = this.size();
		
		// 依次处理处理器链中的所有处理器中的消息
		for (int i = 0; i < tmpSize; i++) {
			// Elements are HandlerInfo objects, and the handler is looked up in the map that the
			// add methods fill, so each entry runs the handler created when it was added.
			HandlerInfo handlerInfo = (HandlerInfo) this.get(i);
			Handler handler = null;
			handler = (Handler) handlers.get(handlerInfo);
			
			try {
				// For a chain A, B, C, handlers run as A, B, C; if B returns false, C is never
				// called and the chain returns false.
				if(false == handler.handleRequest(msgContext)) {
					return false;
				}
			} catch (JAXRPCException e) {
				// A JAXRPCException is passed through unchanged so it is not wrapped twice; any
				// other exception is wrapped in a new one.
				throw e;
			} catch (Exception e) {
				throw new JAXRPCException(e);
			}
		}

		return true;
	}

	/**
	 * 预处理服务端返回的消息.
	 * @param context 消息上下文
	 * @return true表示继续处理
	 */
	public boolean handleResponse(MessageContext context) {
		org.beltavex.soap.client.MessageContext msgContext = (org.beltavex.soap.client.MessageContext) context;
		// Starting at size minus one walks the chain backwards, so for A, B, C responses reach C,
		// B, A. On an empty chain endIndex is -1, the loop does not run and true is returned.
		int endIndex = this.size() - 1;
		
		// 依次相反的顺序处理处理器链中的所有处理器中的消息
		for (int i = endIndex; 0 <= i; i--) {
			HandlerInfo handlerInfo = (HandlerInfo) this.get(i);
			Handler handler = null;
			handler = (Handler) handlers.get(handlerInfo);

			try {
				if(false == handler.handleResponse(msgContext)) {
					return false;
				}
			} catch (JAXRPCException e) {
				throw e;
			} catch (Exception e) {
				throw new JAXRPCException(e);
			}
		}

		return true;
	}

	/**
	 * 处理错误信息.
	 * @param context 消息上下文
	 * @return true表示继续处理
	 */
	public boolean handleFault(MessageContext context) {
		org.beltavex.soap.client.MessageContext msgContext = (org.beltavex.soap.client.MessageContext) context;

		int endIndex = this.size() - 1;
		// 依次以相反的顺序处理处理器链中的所有处理器中的消息
		for (int i = endIndex; 0 <= i; i--) {
			HandlerInfo handlerInfo = (HandlerInfo) this.get(i);
			Handler handler = null;
			handler = (Handler) handlers.get(handlerInfo);

			// Unlike requests and responses, an exception thrown by a handler here is discarded
			// and the next earlier handler still gets the fault; only a false return stops the
			// pass.
			try {
				if(false == handler.handleFault(msgContext)) {
					return false;
				}
			} catch (Exception e) {
				// Do Nothing
			}
		}

		return true;
	}

	/**
	 * 初始化处理器链.
	 * @param map 配置信息
	 */
	public void init(Map map) {
		// Do nothing
	}
    
	/**
	 * 销毁处理器链.
	 */
    public void destroy() {
    	// Size is read once, and cleanup runs on each handler in list order while its map entry
    	// still exists.
    	int tmpSize = this.size();
    	
        for (int i = 0; i < tmpSize; i++) {
            HandlerInfo handlerInfo = (HandlerInfo) this.get(i);
            Handler handler = (Handler)handlers.get(handlerInfo);
            handler.cleanup();
        }
        
        // This calls the overridden clear, which empties the map as well as the list, so it must
        // come after the cleanup loop.
        clear();
    }

	/**
	 * 设置角色名.
	 * @param strings 字符串数组
	 */
	public void setRoles(String[] strings) {
		// The array reference is stored as given, and nothing else in this class reads it.
		_roles = strings;
	}

	/**
	 * 得到角色名.
	 * @return 角色名.
	 */
	public String[] getRoles() {
		return _roles;
	}

    
//--------------------------------------Overrrided from java.util.ArrayList------------------------------------
	/**
	 * 重载父类添加方法.
	 * 在添加处理器时同时建立相应的映射表.
	 * @param object 处理器信息，Object类型, 实际类型须为HandlerInfo
	 * @return true代表添加成功
	 */
    public boolean add(Object object) {
    	// 首先检查输入对象的合法性
    	if(false == (object instanceof HandlerInfo)) {
    		// Only HandlerInfo objects are accepted, because the other methods cast elements to
    		// HandlerInfo and use them as map keys.
    		throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
    	}
    	
    	// 调用父类方法添加对象
    	super.add(object);
    	
    	// 建立处理器与配置参数的映射关系
    	HandlerInfo hi = (HandlerInfo)object;
        Class handlerClass = hi.getHandlerClass();// handler的类定义
        if(null == handlerClass) {
            throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_classNullErr"));
        }
        Handler h = null;// 创建出的实际的handler实例对象
        try {
            // Here the handler is created by class name through HandlerFactory, which loads the
            // class with the thread's context class loader; the other add and set methods call
            // newInstance on the class directly.
            h = HandlerFactory.newInstance().createHandler(handlerClass.getName());
            h.init(hi);
    	} catch (Exception e) {
    		throw new JAXRPCException(e);
    	}
    	// The HandlerInfo itself is the key, so the handle methods find this handler through the
    	// same object that is stored in the list.
    	handlers.put(hi, h);
    	
    	return true;
    }

	/**
	 * 重载父类指定位置添加方法.
	 * 在添加处理器时同时建立相应的映射表.
	 * @param index 所添加的位置
	 * @param object 处理器信息
	 */
    public void add(int index, Object object) {
        // 首先检查输入对象的合法性
        if(false == (object instanceof HandlerInfo)) {
            throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
        }
        
        // 调用父类方法添加对象
        super.add(index, object);
        
        // 建立处理器与配置参数的映射关系
        HandlerInfo hi = (HandlerInfo)object;
        Class handlerClass = hi.getHandlerClass();// handler的类定义
        if(null == handlerClass) {
            throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_classNullErr"));
        }
        Object h = null;// 创建出的实际的handler实例对象
        try {
        	// The class needs an accessible no-argument constructor; a failure there or in init
        	// reaches the caller as a JAXRPCException wrapping the cause.
        	h = handlerClass.newInstance();
        	((Handler)h).init(hi);
    	} catch (Exception e) {
    		throw new JAXRPCException(e);
    	}
    	handlers.put(hi, h);
    }

	/**
	 * 重载父类添加一组对象的方法.
	 * 在添加时同时设置隐藏的处理器和配置信息的映射表数据
	 * @param objects 所要添加的多个Object
	 */
    public boolean addAll(Collection objects) {
        // 首先检查输入对象的合法性
        Iterator ite = objects.iterator();
        // Every element is checked before the list changes, so a non-HandlerInfo anywhere in the
        // collection leaves the chain untouched.
        int tmpSize = objects.size();
        
        for(int i = 0;i<tmpSize;i++){
            if(false == (ite.next() instanceof HandlerInfo)) {
                throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
            }
        }
        
        // 调用父类方法添加对象
        super.addAll(objects);
        
        //建立隐藏的处理器和配置信息的映射表
        ite = objects.iterator();
        try{
            tmpSize = objects.size();
            
            for(int i = 0;i<tmpSize;i++){
	            HandlerInfo hi = (HandlerInfo)ite.next();
	            Class handlerClass = hi.getHandlerClass();
	            if(null == handlerClass) {
	                throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_classNullErr"));
	            }
	            Object h = null;
	            // Handlers are created in the collection's iteration order, which is the order in
	            // which the entries were appended.
	            h = handlerClass.newInstance();
	            ((Handler)h).init(hi);
	            handlers.put(hi, h);
            }
        }catch(Exception e){
            throw new JAXRPCException(e);
        }
        
        return true;
    }

	/**
	 * 重载父类从指定位置添加一组对象的方法.
	 * 在添加时同时设置隐藏的处理器和配置信息的映射表数据
	 * @param index 开始插入点
	 * @param objects 所要添加的多个Object
	 */
    public boolean addAll(int index, Collection objects) {
        // 首先检查输入对象的合法性
        Iterator ite = objects.iterator();
        int tmpSize = objects.size();
        
        for(int i = 0;i<tmpSize;i++){
            if(false == (ite.next() instanceof HandlerInfo)) {
                throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
            }
        }
        
        // 调用父类方法添加对象
        super.addAll(index, objects);
        
        //建立隐藏的处理器和配置信息的映射表
        ite = objects.iterator();
        // Works like addAll(Collection), except the new entries start at index; elements already
        // at or after index shift right and keep their handlers, because the map is keyed by
        // HandlerInfo, not by position.
        try{
            tmpSize = objects.size();
            
            for(int i = 0;i<tmpSize;i++){
	            HandlerInfo hi = (HandlerInfo)ite.next();
	            Class handlerClass = hi.getHandlerClass();
	            if(null == handlerClass) {
	                throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_classNullErr"));
	            }
	            Object h = null;
	            h = handlerClass.newInstance();
	            ((Handler)h).init(hi);
	            handlers.put(hi, h);
            }
        }catch(Exception e){
            throw new JAXRPCException(e);
        }
        
        return true;
    }

	/**
	 * 重载父类清除当前容器中的所有元素的方法.
	 * 同时需要清楚隐藏的处理器和配置信息的映射表数据
	 */
    public void clear() {
    	// 调用父类的clear()方法
        super.clear();
        // 清除隐藏的数据表信息
        handlers.clear();
    }

	/**
	 * 重载父类删除指定位置元素的方法.
	 * 同时在删除时删除相应的隐藏处理器和配置信息的映射表数据
	 * @param index 元素位置
	 * @return 删除的元素
	 */
    public Object remove(int index) {
        // The removed element is used as the map key, so its handler mapping goes with it; cleanup
        // is not called on that handler.
        Object ret = super.remove(index);
        handlers.remove(ret);
        return ret;
    }
    
	/**
	 * 重载父类删除指定元素的方法.
	 * 同时在删除时删除相应的隐藏处理器和配置信息的映射表数据
	 * @param object 待删除的元素
	 * @return 是否删除成功
	 */
    public boolean remove(Object object) {
        // 首先检查输入对象的合法性
        if(false == (object instanceof HandlerInfo)) {
            throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
        }
        
        // 调用父类方法删除该对象元素
        super.remove(object);
        // The map entry is dropped whether or not the list held the object, and true is returned
        // in either case.
        handlers.remove(object);
        
    	return true;
    }

	/**
	 * 重载父类删除一组元素的方法.
	 * 同时根据删除的结果相应的删除隐藏的处理器和配置信息的映射表
	 * @param objects 所有的元素
	 * @return 是否删除成功
	 */
    public boolean removeAll(Collection objects) {
        // 首先检查输入对象的合法性
        Iterator ite = objects.iterator();
        int tmpSize = objects.size();
        for(int i = 0;i<tmpSize;i++){
            if(false == (ite.next() instanceof HandlerInfo)) {
                throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
            }
        }
        
        // 调用父类方法删除所有对象元素
        super.removeAll(objects);
        
        // 删除对应的隐藏数据表中的数据
        ite = objects.iterator();
        // Each entry in the argument is also removed from the map, matching the list removal
        // above.
        tmpSize = objects.size();
        for(int i = 0;i<tmpSize;i++){
            HandlerInfo hi = (HandlerInfo)ite.next();
            handlers.remove(hi);
        }
        
    	return true;
    }

	/**
	 * 重载父类保存指定的数据，同时根据删除的结果相应的删除隐藏的处理器和配置信息的映射表.
	 * @param c 所有的元素
	 * @return 是否删除成功
	 */
    public boolean retainAll(Collection c) {
        // 首先检查输入对象的合法性
        Iterator ite = c.iterator();
        int tmpSize = c.size();

        for(int i = 0;i<tmpSize;i++){
            if(false == (ite.next() instanceof HandlerInfo)) {
                throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
            }
        }

        // 调用父类方法删除所有对象元素
        super.retainAll(c);

        // 获取保存下来的隐藏表数据
        ite = c.iterator();
        tmpSize = c.size();
        // Instead of pruning the old map, a new one is built from the argument's entries, each
        // mapped to its current handler, and it then replaces the old map.
        HashMap tmpHandlers = new HashMap(tmpSize);
        for(int i = 0 ;i < tmpSize;i++){
            HandlerInfo hi = (HandlerInfo)ite.next();
            Object h = handlers.get(hi);
           tmpHandlers.put(hi,h);         
        }
        
        //用保存的隐藏表数据覆盖现有的数据
        handlers = tmpHandlers;
     
    	return true;
    }
    
	/**
	 * 重载父类设置指定位置的元素，并且根据原来移走的元素在隐藏处理器和配置信息的映射表数据中删除对应的信息.
	 * @param index 要设置的位置
	 * @param object 要设置的元素
	 * @return 原来的元素
	 */
    public Object set(int index, Object object) {
        // 首先检查输入对象的合法性
        if(false == (object instanceof HandlerInfo)) {
            throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_elementTypeErr"));
        }
        
        // 调用父类方法替换该位置的元素
        Object ret = super.set(index, object);
        // 删除对象元素对应的处理器和配置表中的数据
        handlers.remove(ret);
        
        // 添加新的数据到隐藏的数据表中
        HandlerInfo hi = (HandlerInfo)object;
        // By now the old element's mapping has been removed and the new element is in the list;
        // the new handler is built the same way as in add(int, Object).
        Class handlerClass = hi.getHandlerClass();// handler的类定义
        if(null == handlerClass) {
            throw new JAXRPCException(Message.getMessage("ERR_HandlerChain_classNullErr"));
        }
        Object h = null;// 创建出的实际的handler实例对象
        try {
        	h = handlerClass.newInstance();
        	((Handler)h).init(hi);
    	} catch (Exception e) {
    		throw new JAXRPCException(e);
    	}
    	handlers.put(hi, h);
    	
        // Returns the replaced HandlerInfo, whose handler has been dropped from the map without
        // cleanup.
        return ret;
    }
}
