/*
 * Turns a reference's URI attribute into a DataObject. It splits the value at the first '#', loads
 * the part before it through a URIProcessor and narrows the result with a FragmentProcessor. When
 * null is given, the URI and fragment processors default to URIProcessorImpl and
 * FragmentProcessorImpl, and processURI re-creates them if a setter later set them to null. The
 * null-reference processor has no default.
 */
package org.beltavex.xdsec.extension.resource;

import org.beltavex.xdsec.core.com.DataObject;
import org.beltavex.xdsec.core.exception.DataObjectNotFoundException;
import org.beltavex.xdsec.core.exception.ResourceResolverException;
import org.beltavex.xdsec.util.Log;
import org.w3c.dom.Attr;

/**
 * 通过ds:Reference的URI属性解析资源。
 * 
 * 
 */
public class ResourceResolver {

	/**
	 * <code>URIProcessor</code>对象的引用
	 */
	private URIProcessor uriProcessor;

	/**
	 * <code>FragmentProcessor</code>对象的引用
	 */
	private FragmentProcessor idProcessor;

	/**
	 * <code>NULLRefProcessor</code>对象的引用
	 */
	private NULLRefProcessor nullUriProcessor;

	/**
	 * 空构造函数
	 */
	public ResourceResolver() {
		this(null, null);
	}

	/**
	 * 构造函数，通过参数可以指定处理URI与片断的实现
	 * 
	 * @param uriProcessor
	 *            用于处理URI资源
	 * @param idProcessor
	 *            用于处理片断资源
	 */
	public ResourceResolver(URIProcessor uriProcessor,
			FragmentProcessor idProcessor) {
		this(uriProcessor, idProcessor, null);
	}

	public ResourceResolver(URIProcessor uriProcessor,
			FragmentProcessor idProcessor, NULLRefProcessor nullUriProcessor) {
		if (uriProcessor == null) {
			this.uriProcessor = new URIProcessorImpl();
		} else {
			this.uriProcessor = uriProcessor;
		}

		if (idProcessor == null) {
			this.idProcessor = new FragmentProcessorImpl();
		} else {
			this.idProcessor = idProcessor;
		}

		this.nullUriProcessor = nullUriProcessor;
	}

	/**
	 * 方法用于处理ds:Reference中的URI属性<br>
	 * 此方法首先通过#区分资源路径与片断，通过URIProcessor实现资源的获取，最后通过FragmentProcessor
	 * 获得具体的资源
	 * 
	 * @param uriAttr
	 *            ds:Reference中的URI 属性
	 * @param baseURI
	 *            base URI of the document where the uriAttr occured
	 * 
	 * @return the URI <code>DataObject</code>
	 * 
	 * @throws DataObjectNotFoundException
	 */
	public DataObject processURI(Attr uriAttr, String baseURI)
			throws DataObjectNotFoundException {
		DataObject data = null;

		try {
			// A missing attribute is handed to the null-reference processor when one is set;
			// otherwise it cannot be resolved.
			if (uriAttr == null) {
				if (this.nullUriProcessor != null) {
					return this.nullUriProcessor.getData(baseURI);
				}
				throw new DataObjectNotFoundException();
			}
			String uriRef = uriAttr.getNodeValue();		// 获取URI属性值，如：#KI

			if (uriRef == null) {
				uriRef = "";
			}

			String uri = uriRef;
			String fragment = null;
			// Only the first '#' splits the value. For example, "doc.xml#KI" gives uri "doc.xml"
			// and fragment "#KI", while "#KI" gives an empty uri. "" gives fragment "", which
			// later selects the whole document. "doc.xml" alone leaves the fragment null, so the
			// loaded stream is returned without fragment processing.
			int indexOfSharp = uriRef.indexOf("#");	// 获取#的下标

			if (indexOfSharp >= 0) {					// 等于0或正数时都有效
				uri = uriRef.substring(0, indexOfSharp); // 获得#之前的URI
				fragment = uriRef.substring(indexOfSharp);// 获得#以后的片断
			} else if (uri.equalsIgnoreCase("")) {	// 没有#且URI为空的情况
				fragment = "";
			}

			data = new DataObject();				// 创建DataObject容器

			if (uri.length() > 0) {					// 首先处理URI
				if (this.uriProcessor == null) {
					this.uriProcessor = new URIProcessorImpl();
				}

				// If the URI processor handles neither file nor http, this stream is null.
				data.setDataStream(this.uriProcessor.process(uri, baseURI));
			} else {	// 对于URI属性值#KI的情况，会成立
				// A same-document reference uses the Document that owns the attribute, which the
				// fragment processor accepts as node data.
				data.setDataNode(uriAttr.getOwnerElement().getOwnerDocument());
			}

			Log.setStartTime("idProcessor");
			
			if (fragment != null) {			// 接着处理Fragment
				if (this.idProcessor == null) {
					this.idProcessor = new FragmentProcessorImpl();
				}

				data = this.idProcessor.process(data, fragment);
			}
			Log.setEndTime("idProcessor");
			
		} catch (ResourceResolverException ex) {
			// Every resolver failure surfaces as a DataObjectNotFoundException with no message or
			// cause.
			throw new DataObjectNotFoundException();
		}
		
		if (data == null) {
			throw new DataObjectNotFoundException();
		}
		
		return data;
	}

	public void setIDProcessor(FragmentProcessor idProcessor) {
		this.idProcessor = idProcessor;
	}

	public void setNullURIProcessor(NULLRefProcessor nullUriProcessor) {
		this.nullUriProcessor = nullUriProcessor;
	}

	public void setURIProcessor(URIProcessor processor) {
		uriProcessor = processor;
	}
}
