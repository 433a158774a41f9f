/*
 * Describes a single call parameter: its name, transfer mode, XML type QName, bound Java class and
 * whether it serves as the return value. The constructors chain from five arguments down to three,
 * and each level sets only its own extra field. Unset fields keep their defaults of mode IN, null
 * types and false.
 */
package org.beltavex.soap.client;

import java.io.Serializable;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

public class ParamDescription implements Serializable
{

    /** The serialVersionUID of the class.
     */
    private static final long serialVersionUID = -3895789157938198300L;
    
    /** 参数名字属性。
     */
    private String paramName = null;
    
    /** 参数传输方向。
     */
    private ParameterMode parameterMode = ParameterMode.IN;
    
    /**　底层的XML数据结构类型定义。
     */
    private QName xmlType = null;
    
    /** 绑定的Java语言对象类型。
     */
    private Class javaType = null;
    
    /** 是否作为返回值。
     */
    private boolean returned = false;
    
    /** 缺省的构造方法。
     */
    public ParamDescription()
    {
    }
    
    /** 拷贝的构造方法。
     */
    public ParamDescription(ParamDescription paramDesc)
    {
        // A null source leaves every field at its default, including mode IN.
        if(null != paramDesc)
        {
            // Fields are copied by reference, so the copy shares the QName, ParameterMode and
            // Class objects with the source.
            paramName = paramDesc.paramName;
            parameterMode = paramDesc.parameterMode;
            xmlType = paramDesc.xmlType;
            javaType = paramDesc.javaType;
            returned = paramDesc.returned;
        }
    }
    
    /** 根据具体参数的构造方法。
     */
    public ParamDescription(String paramname, ParameterMode parametermode, QName xmltype)
    {
        paramName = paramname;
        // The mode passed in replaces the IN default as given, null included.
        parameterMode = parametermode;
        xmlType = xmltype;
    }
    
    /** 存在Java绑定对象的构造方法。
     */
    public ParamDescription(String paramname, ParameterMode parametermode, QName xmltype, Class javatype)
    {
        // For example, new ParamDescription("x", ParameterMode.OUT, qn, Integer.class, true) sets
        // name, mode and XML type here, then javaType, then returned in the five-argument
        // constructor.
        this(paramname, parametermode, xmltype);
        javaType = javatype;
    }
    
    /** 存在Java绑定对象的构造方法，并且指定是否作为返回值。
     */
    public ParamDescription(String paramname, ParameterMode parametermode, QName xmltype, Class javatype, boolean isReturn)
    {
        this(paramname, parametermode, xmltype, javatype);
        returned = isReturn;
    }
    
    /** 获得参数的名字。
     * 
     * @return 参数的名字，可能为<code>null</code>
     */
    public final String getParamName()
    {
        return(paramName);
    }
    
    /** 设置参数的名字。
     * 
     * @param paramname 参数的名字，可能为<code>null</code>
     */
    public final void setParamName(String paramname)
    {
        paramName = paramname;
    }
    
    /** 获得参数的底层XML结构类型定义。
     * 
     * @return 参数的XML结构类型定义，可能为<code>null</code>
     */
    public final QName getXmlType()
    {
        return(xmlType);
    }
    
    /** 设置参数的底层XML结构类型定义。
     * 
     * @param xmltype 参数的XML结构类型定义，可能为<code>null</code>
     */
    public final void setXmlType(QName xmltype)
    {
        xmlType = xmltype;
    }
    
    /** 获得参数绑定的Java语言对象类型。
     * 
     * @return 参数绑定的Java语言对象类型，可能为<code>null</code>
     */
    public final Class getJavaType()
    {
        return(javaType);
    }
    
    /** 设置参数绑定的Java语言对象类型。
     * 
     * @param javatype 参数绑定的Java语言对象类型，可能为<code>null</code>
     */
    public final void setJavaType(Class javatype)
    {
        // The Java type is independent of xmlType, and nothing in this class checks that the two
        // agree.
        javaType = javatype;
    }
    
    /** 获得参数在SOAP消息中的传输方向。
     * 
     * @return 参数在SOAP消息中的传输方向，非<code>null</code>
     */
    public final ParameterMode getParameterMode()
    {
        return(parameterMode);
    }
    
    /** 设置参数在SOAP消息中的传输方向。
     * 
     * @param parametermode 参数在SOAP消息中的传输方向，非<code>null</code>
     */
    public final void setParameterMode(ParameterMode parametermode)
    {
        parameterMode = parametermode;
    }
    
    /** 获得参数时候作为返回值。
     * 
     * @return <code>true</code>表示该参数作为返回值，
     *         <code>false</code>表示该参数不能作为返回值。
     */
    public final boolean isReturned()
    {
        return(returned);
    }
    
    /** 设置参数时候作为返回值。
     * 
     * @param value <code>true</code>表示该参数作为返回值，
     *              <code>false</code>表示该参数不能作为返回值。
     */
    public final void setReturned(boolean value)
    {
        // This flag is stored separately from parameterMode; nothing here ties marking a parameter
        // as returned to its mode.
        returned = value;
    }
    
}
