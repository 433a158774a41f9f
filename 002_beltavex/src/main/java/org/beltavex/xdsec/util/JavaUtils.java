/*
 * Static helpers with no per-instance state: reading whole files or streams into byte arrays,
 * writing bytes to a file, slicing, joining, reversing, splitting and ordering byte arrays, Base64
 * text for byte arrays and BigIntegers, reflective name checks, a MessageDigest.isEqual compare
 * and a garbage-collection pass. heapSort reorders an int array of indices into a String array by
 * calling fall, which compares strings with compareInUCS. That comparison shifts each UTF-16 unit
 * through the constant fixTable so that plain subtraction gives code point order. fixTable is the
 * only shared state.
 */
package org.beltavex.xdsec.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Hashtable;
import java.util.Vector;

public class JavaUtils {
	
	/**按文件名打开文件的输入流
	 * 相对路径以当前工作目录为准，也可用绝对路径。
	 */
	public static InputStream getResourceAsStream(String fileName) throws FileNotFoundException,IOException{
		// Opens the path on the file system, not the class path; the caller owns the stream and
		// must close it.
		return new FileInputStream(fileName);
	}	
	

	
	
	/**从文件名得到文件的字节流
	 * @param fileName
	 * @return byte[]
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static byte[] getBytesFromFile(String fileName) throws FileNotFoundException,IOException{
		byte[] result = null;
		
		// The finally block closes the file even when a read throws, so the IOException reaches
		// the caller without leaving the file open.
		FileInputStream fileStream = new FileInputStream(fileName);
		try {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len;
		byte[] buf = new byte[1024];
		// Chunks of up to 1024 bytes are appended until read reports end of stream; an empty file
		// yields a zero-length array, not null.
		while((len=fileStream.read(buf))>0)
		{
			baos.write(buf,0,len);
		}
		result = baos.toByteArray();
		} finally {
			fileStream.close();
		}
		return result;
	}

	/**
	 * When filename or bytes is null nothing is written and nothing is thrown; an empty array
	 * yields an empty file.
	 */
	public static void writeBytesToFilename(String filename, byte[] bytes) throws IOException {
		//next two statements will create a new file if filename does not exist.
		if ((filename!=null)&&(bytes!=null)){
			File f = new File(filename);
			// An existing file is truncated and overwritten. A failure is thrown to the caller.
			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(bytes);
			} finally {
				fos.close();
			}
		}
	}
	
	/**从一个input流中获得bytes
	 * 本函数用于 
	 * 	inputStream = JavaUtils.getResourceAsStream("1.txt");
	 * 	byte[] b = JavaUtils.getBytesFromStream(inputStream);
	 * 	
	 * @param inputStream
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public static byte[] getBytesFromStream(InputStream inputStream) throws FileNotFoundException,IOException{
		byte[] result = null;
		
		// Reads to end of stream but leaves inputStream open, so closing it stays with the caller;
		// bytes already consumed before the call are not included.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len;
		byte[] buf = new byte[1024];
		while((len=inputStream.read(buf))>0)
		{
			baos.write(buf,0,len);
		}
		result = baos.toByteArray();
		return result;
	}
	
	/**
	 * 从一个byte数组中的某个位置起得到一段byte（全拷贝）。
	 * @param src
	 * @param start	总是调用此函数的方法知道自己想要的内容在哪里，而此函数则不知道，故需要此参数
	 * @return
	 */
	public static byte[] getBytes(byte[] src, int start, int length){
		//需要进行start的合法性检查
		if (start>src.length||start<0)	//注意0
			return null;
		
		//需要进行[start,start+length)的合法性检查
		if (start+length>src.length)
			return null;
		 
		//copy
		byte[] des = new byte[length];
		// With src of length 4, start 2 and length 3, start+length is 5 > 4, so null comes back
		// before this loop; start 4 with length 0 passes both checks and gives an empty array.
		for (int i=0; i<length; i++){
			des[i] = src[start+i];
		}
		return des;
	}
	
	/**两个字节数组拼接成一个。两个字节数组相对位置不能改变。
	 * @param b1
	 * @param b2
	 * @return
	 */
	public static byte[] combine2Bytes(byte[] b1, byte[] b2){
		// Keeps b1 first, then b2, e.g. {1,2} and {3} give {1,2,3}; neither input is changed and a
		// null input throws NullPointerException.
		byte[] result = new byte[b1.length+b2.length];
		for (int i=0; i<b1.length; i++){
			result[i] = b1[i];
		}
		for (int i=0; i<b2.length; i++){
			result[b1.length+i] = b2[i];
		}
		return result;
	}
	
	/**
	 * 将字节数组内容 倒序
	 * @param src
	 * @return
	 */
	public static byte[] reverseBytes(byte[] src){
		// Builds a new array, so src is left as is; {1,2,3} becomes {3,2,1} and an empty array
		// gives an empty one.
		byte[] result = new byte[src.length];
		for (int i=0; i<src.length; i++){
			result[i] = src[src.length-i-1];
		}
		return result;
	}
	
	/**将byte【】分割成两部分
	 * @param src 输入
	 * @param d1 输出
	 * @param d2 输出
	 * @param nindex 分割点，分割下来的d1长度
	 */
	public static void decompose2Bytes(byte[] src, byte[] d1, byte[] d2, int nindex){
		// d1 must hold at least nindex bytes and d2 at least src.length - nindex, or an
		// ArrayIndexOutOfBoundsException is thrown; with src of length 5 and nindex 2, d1 gets
		// src[0..1] and d2 gets src[2..4].
		for (int i=0; i<nindex; i++){
			d1[i] = src[i];
		}
		for (int i=0; i<src.length-nindex; i++){
			d2[i] = src[i+nindex];
		}	
	}
	
	/**
	 * 比较两个byte【】的大小。
	 * 比较到某个位置，如果两个数相等，则继续比较；否则返回比较结果。
	 * 符号规则与 String.compareTo() 一致
	 */
	public static int compare2Bytes(byte[] b1, byte[] b2){
		int len1 = b1.length;
		int len2 = b2.length;
		int len = len1;
		if (len1>len2)
			len = len2;
		
		int result = 0;
		// Bytes compare as signed Java values, so 0x80 (-128) sorts below 0x01; the result is only
		// ever -1, 0 or 1, never a difference.
		for (int i=0; i<len; i++){
			if (b1[i]>b2[i]){
				result = 1;
				break;
			}
			if (b1[i]<b2[i]){
				result = -1;
				break;
			}
		}
		// With an equal common prefix the longer array is larger, e.g. {1,2} against {1,2,0} gives
		// -1.
		if (result==0){
			if (len1>len2)
				result = 1;
			if (len1<len2)
				result = -1;
		}
		return result;
	}
	
    /**
     * BigInteger转成Base64字符串
     * 因为BigInteger转成的byte[]可能开头有0，在Base64编码过程中需要去掉这些前驱0。
     * @param bint
     * @return
     */
    public static String Base64BigIntegerToString(BigInteger bint){
    	byte[] data = bint.toByteArray();
		int off;
		// toByteArray is big-endian two's complement and may start with a sign byte: 255 gives
		// {0x00,0xFF}, so off becomes 1 and only 0xFF is encoded.
		for(off = 0; data[off] == 0; ++off) { /* skip */ }
        return Base64.encode(data, off, data.length - off);
    }
    
    /**
     * byte[] 转成 Base64字符串
     * 直接调用 Base64.encode(data);
     * @param data
     * @return
     */
    public static String Base64Encode(byte[] data){
    	return Base64.encode(data);
    }
    
    /**
     * Base64字符串转成byte[]。
     * 直接调用 Base64.decode(encoded);
     * @param encoded
     * @return
     */
    public static byte[] Base64Decode(String encoded){
    	return Base64.decode(encoded);
    }
	
	public static Object searchHashtable(Hashtable t, Object key){
		// Hashtable.get throws NullPointerException for a null key, so a null table or key yields
		// null here instead.
		if (t!=null&&key!=null){
			return t.get(key);
		} else{
			return null;
		}
	}
	
    /**ucs-order(code point order) 的 堆排序法（heap sort）sort
     * 对表indexMap进行排序，排序基于pd 中指定的index字符串的大小。 indexMap和pd 数组长度至少为length
     * 排序结果为indexMap的前length项表示，pd中对应项由小到大。（对pd本身没有影响）
     * @param indexMap
     * @param pd
     * @param length
     */
    public static void heapSort(int[] indexMap, String[] pd, int length) {
    	//将indexMap建堆并排序
        for (int i=length/2; i>=0; i--) {
            // Sifts down each node from length/2 to the root, making indexMap a max-heap ordered
            // by the strings its entries point at.
            fall(indexMap,pd,length,i);
        }
        // Each pass swaps the current largest into slot i and re-heaps only the first i entries,
        // so indexMap ends in ascending order while pd itself is never reordered.
        for (int i=length-1; i>0; i--) {
            int t = indexMap[0];
            indexMap[0] = indexMap[i];
            indexMap[i] = t;
            fall(indexMap,pd,i,0);
        }
    }
 
    private static void fall(int[] indexMap, String[] pd, int n, int i) {
        // The children of slot i are 2i+1 and 2i+2; the larger child is swapped up when the parent
        // is smaller, and the sift goes on from that child's slot, never past the first n entries.
        int j = 2*i+1;
        if (j<n) {
            if (j+1<n)
            	if (pd[indexMap[j]].compareTo(pd[indexMap[j+1]])<0)
                    j = 2*i+2;
            if (compareInUCS(pd[indexMap[i]],pd[indexMap[j]])<0) {
                int t = indexMap[i];
                indexMap[i] = indexMap[j];
                indexMap[j] = t;
                fall(indexMap, pd, n, j);
            }
        }
    }
    
    private final static int lengthInUCS(String str) {
    	int length = 0;
    	// A high surrogate (0xD800 to 0xDBFF) makes the next char be skipped, so a surrogate pair
    	// counts once: "a" followed by one pair gives 2.
    	for (int i=0; i<str.length(); i++) {
    	int ch = str.charAt(i);
    	if (0xD800 <= ch && ch < 0xDC00) {
    	i++;
    	}
    	length++;
    	}
    	return length;
    }
    
    private final static int compareInUCS_old(String s1, String s2) {
    	int len1 = lengthInUCS(s1);
    	int len2 = lengthInUCS(s2);
    	int minlen = len1;
    	if (minlen > len2) {
    	minlen = len2;
    	}
    	int i1 = 0;
    	int i2 = 0;
    	int c1,c2;
    	do {
    	if (minlen-- == 0) {
    	return len1 - len2;
    	}
    	c1 = s1.charAt(i1++);
     
    	// A high surrogate with a char after it is joined into one code point, e.g. 0xD83D,0xDE00
    	// gives (0x3D<<10)+0x10000+0x200 = 0x1F600; a high surrogate at the string's end stays as
    	// it is.
    	if (0xD800 <= c1 && c1 < 0xDC00 && i1 < s1.length()) {
    	c1 = ((c1 - 0xD800)<<10) + 0x10000 + s1.charAt(i1++) - 0xDC00;
    	}
     
    	c2 = s2.charAt(i2++);
     
    	if (0xD800 <= c2 && c2 < 0xDC00 && i2 < s2.length()) {
    	c2 = ((c2 - 0xD800)<<10) + 0x10000 + s2.charAt(i2++) - 0xDC00;
    	}
    	} while (c1 == c2);
     
    	return c1 - c2;
    }


    private final static int compareInUCS(String s1, String s2) {
    	int len1 = s1.length();
    	int len2 = s2.length();
    	int minlen = len1;
    	if (minlen > len2) {
    	minlen = len2;
    	}
    	int i1 = 0;
    	int i2 = 0;
    	int c1,c2;
    	do {
    	// When one string is a prefix of the other, the char count decides: "ab" against "abc"
    	// returns -1.
    	if (minlen-- == 0) {
    	return len1 - len2;
    	}
    	c1 = s1.charAt(i1++);
    	// c>>11 picks the 2K block (0 to 31) of the UTF-16 unit: 'A' (0x41) keeps its value,
    	// 0xD800 becomes 0xF800 and 0xE000 becomes 0xD800, so surrogates sort after every other
    	// BMP char.
    	c1 += fixTable[c1>>11];
     
    	c2 = s2.charAt(i2++);
    	c2 += fixTable[c2>>11];
    	} while (c1 == c2);

    	//代理区(0xD800-0xDFFF)已移到0xE000-0xFFFF之后，差值即符合码位顺序。
    	return c1 - c2;
    			
    }
    
    //按字符所在的2K区段(c>>11)修正字符值：代理区后移，0xE000-0xFFFF前移
    static private final  int[] fixTable ={
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	
    	
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	
    	
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,
    	0x0000,

    	
    	0x0000,
    	0x0000,
    	0x0000,
    	0x2000,
    	-0x0800,
    	-0x0800,
    	-0x0800,
    	-0x0800,
    };

    /**
     * object 的类或其任一超类是否直接实现了名为 interfaceName 的接口
     * @param object
     * @param interfaceName
     * @return
     */
    public static boolean implementsInterface(Object object, String interfaceName){
    	
    	//first, up to java.lang.Object
    	Vector allClasses = new Vector();
    	Vector allInterfaces = new Vector();
    	// Climbs from the runtime class up to, but not including, java.lang.Object, gathering the
    	// getName form of each class's directly declared interfaces; their superinterfaces are not
    	// followed, and a null object throws NullPointerException.
    	Class c = object.getClass();
        while (!c.getName().equals("java.lang.Object")) {
        	Class interfaces[] = c.getInterfaces();
        	String className = c.getName();
        	allClasses.add(className);

            //Add string representation of all interfaces.
            for (int i = 0; i < interfaces.length; i++) {
                String ifName = interfaces[i].getName();
                allInterfaces.add(ifName);
            }

            //Move up the class hierarchy
            c = c.getSuperclass();
        }
        
        for (int i=0; i<allInterfaces.size(); i++){
            if (((String)allInterfaces.get(i)).equals(interfaceName)){
            	return true;
            }
        }    	
        return false;
    }
    
    /**
     * object 的类名是否为 className，或 object 是否实现了名为 className 的接口
     * @param object
     * @param className
     * @return
     */
    public static boolean instanceOf(Object object, String className){
    	// Only the exact runtime class name or a directly declared interface matches, never a
    	// superclass: for an ArrayList, "java.util.AbstractList" gives false while
    	// "java.util.Collection" gives true through AbstractCollection.
    	if (object.getClass().getName().equals(className))
    		return true;
    	return implementsInterface(object, className);
    	
    }

    
	/**
	 * 以常量时间比较两个字节数组是否相同
	 * @param refBytes
	 * @param c14nBytes
	 * @return
	 */
	public static boolean binaryCompare(byte[] refBytes, byte[] c14nBytes) {
        // isEqual returns false when the lengths differ or only one array is null, and true when
        // both are null.
        return java.security.MessageDigest.isEqual(refBytes, c14nBytes);
	}



    /**
     * Runs the garbage collector and pending finalizations.
     *
     */
    public static void runGC() {
        // Samples free and total memory and the wall clock around gc and runFinalization; both
        // calls only ask the JVM to do the work.
        Runtime runtime = Runtime.getRuntime();

        long beforeFreeMemory = runtime.freeMemory();

        long beforeTotalMemory = runtime.totalMemory();

        long lStart = System.currentTimeMillis();

        runtime.gc();

        runtime.runFinalization();
        long lEnd = System.currentTimeMillis();

        // Milliseconds become seconds, e.g. 1500 ms gives 1.5.
        double time = (lEnd-lStart)/(double)1000;
        long afterFreeMemory = runtime.freeMemory();

        long afterTotalMemory = runtime.totalMemory();

        // Positive when the collection left more memory free; the total can change too, since the
        // heap may grow or shrink meanwhile.
        long runGCfreeMemory = afterFreeMemory-beforeFreeMemory;

        long runGCtotalMemory = afterTotalMemory-beforeTotalMemory;

    }    

}
