/*
 * Maps provider type names to fully qualified class names and creates providers from that map.
 * Each factory from newInstance starts with only java mapped to JavaProvider. registerProvider
 * adds or replaces entries after checking that the class loads, and createProvider loads and
 * instantiates the mapped class anew on every call. Each factory keeps its own HashMap, with no
 * synchronization.
 */
package org.beltavex.soap.server.provider;

import java.util.HashMap;
import java.util.Map;

import org.beltavex.soap.util.i18n.Message;

public class ProviderFactory { 
    private HashMap mProviderRegistryMap = new HashMap(1); // 使用类的完整路径名.
    
    private ProviderFactory() { // 使用JavaProvider
        // Resolves the JavaProvider class here, so building a factory fails with
        // NoClassDefFoundError if that class cannot be loaded.
        mProviderRegistryMap.put("java", (javaProviderClass == null?(javaProviderClass=loadClassForName("org.beltavex.soap.server.provider.JavaProvider")):javaProviderClass).getName());
    }
    
    public static ProviderFactory newInstance() {
        // Each call returns a new factory with its own registry, so one factory does not see
        // registrations made on another.
        return new ProviderFactory();
    }
    
    /**
     * 根据service配置中的providerName，加载相应的provider实现类实例.
     * 
     * @param providerType
     *            provider类型，如"java"
     * @throws ProviderException
     */
    public Provider createProvider(String providerType) throws ProviderException {
        String providerName = (String) mProviderRegistryMap.get(providerType); // 可用的provider
        if (null == providerName) 
            throw new ProviderException( Message.getMessage("unknownProviderType", providerType));
        Provider provider = null;
        // 创建provider实现类实例
        try { 
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            Class providerImpl = classLoader.loadClass(providerName);
            // The class needs a public no-argument constructor and must extend Provider; a wrong
            // type throws ClassCastException, which is caught below. init is not called here.
            provider = (Provider) providerImpl.newInstance();
        } catch (Exception ex) { // ClassNotFound,classCast, others.
            throw new ProviderException( Message.getMessage("newInstanceException", ex.getMessage()), ex);
        }
        return provider;
    }
    
    /**
     * 通过设置providerType和它的实现类.
     * 
     * @param providerType
     *            provider类型
     * @param providerClassName
     *            provider实现类的完整类名
     * @throws ProviderException
     */
    public void registerProvider(String providerType, String providerClassName) throws ProviderException {
        // 检测providerClass的类名是否正确
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            // Only checks that the class loads; it is not instantiated or checked to be a Provider
            // until createProvider.
            classLoader.loadClass(providerClassName);
        } catch (ClassNotFoundException ex) {
            throw new ProviderException( Message.getMessage("javaClassNotFound", ex.getMessage()) );
        }
        // Replaces any existing entry for the type, java included.
        mProviderRegistryMap.put(providerType, providerClassName);
    }
    
    /**
     * 取得provider注册表中的信息.
     * 
     * @return java.util.Map.
     */
    public Map getProviderRegistryMap() { 
        // Returns the map itself, so changes made through it change this factory's registry.
        return mProviderRegistryMap;
    }
    
    /**
     * 从registry中将指定名称的provider删除.
     * 
     * @param providerType
     *            注册表中相应的provider类型.
     * @throws ProviderException
     *            操作过程中发生的异常
     */
    public void removeProvider(String providerType) throws ProviderException {
        // Removing an unknown type throws instead of doing nothing.
        String providerName = (String) mProviderRegistryMap.get(providerType); // 可用的provider
        if (null == providerName) 
            throw new ProviderException( Message.getMessage("unknownProviderType", providerType) );
        // 删除provider
        mProviderRegistryMap.remove(providerType);
    }
    

    /**
     * JavaProvider's class, loaded when the first factory is built and reused after that.
     */
    static Class javaProviderClass;
    static Class loadClassForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
