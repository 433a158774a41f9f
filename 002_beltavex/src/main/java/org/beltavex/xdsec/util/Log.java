/*
 * Static process-wide logging hub. It keeps a stack of entered "class.function" names with a depth
 * counter, and fans each message out to the registered listeners, tagged with the current name and
 * depth. start() resets the listeners, the stack and the depth, and raises the start flag that a
 * file-writing listener reads to truncate its file once. close() notifies listeners and clears
 * that flag. Timing calls go to a PerfoRecorder that is created on first use.
 */
package org.beltavex.xdsec.util;

import java.util.Stack;
import java.util.Vector;

public class Log {

    /**
     * Count of enterFunc calls not yet matched by exitFunc, unless overwritten by setDepth; passed
     * to listeners with each message.
     */
    static int mndepth;
    static Vector molisteners = new Vector(0, 1);
    /**
     * Stack of entered names; msclassfunc mirrors its top, or "" when it is empty.
     */
    static Stack moClassFunc = new Stack();
    static String msclassfunc = "";
    /**
     * Set by start() and cleared by close() or by a listener through setStartStatus; LogMessage
     * uses it to truncate its file on the first write.
     */
    static boolean Start = false;
	static PerfoRecorder perfoRecorder = null;

    public static boolean getStartStatus() {
      return Start;
    }
    public static void setStartStatus(boolean status) {
        Start = status;
    }

    public static void start() {
        // Replacing the vector drops any listener registered before start, so listeners must be
        // registered after calling it.
        molisteners = new Vector(0, 1);
        moClassFunc = new Stack();
        mndepth = 0;
        Start = true;
    }

    public static void close() {
       int i;
       for( i = 0; i < molisteners.size(); i++ ) {
           LogMessageListener listener = (LogMessageListener)molisteners.elementAt(i);
           listener.close();
       }
       Start = false;
    }

    /**
     * Joins with a dot, e.g. ("Parser", "read") pushes "Parser.read".
     */
    public static void enterFunc(String classname, String funcname) {
        enterFunc(classname + "." + funcname);
    }

    public static void enterFunc(String classfunc) {
        mndepth++;
        msclassfunc = classfunc;
        moClassFunc.push(classfunc);
    }

    public static void exitFunc() {
       // Each call must pair with an earlier enterFunc; on an empty stack pop throws
       // EmptyStackException after the depth has already been decremented.
       mndepth--;
       moClassFunc.pop();
       // Restores the caller's name, e.g. after entering A then B, exiting B makes A current
       // again.
       if( moClassFunc.size() > 0 ) {
           msclassfunc = (String)moClassFunc.lastElement();
       }
       else {
           msclassfunc = "";
       }
   }

   public static int getDepth() {
       return mndepth;
   }

   public static void setDepth(int n) {
       mndepth = n;
   }

   public static void setDescription(String msg) {
   }

   public static void setMsg(String msg) {
      int i;
      // Listeners are called in registration order on the caller's thread; with none registered
      // the message goes nowhere.
      for( i = 0; i < molisteners.size(); i++ ) {
          LogMessageListener listener = (LogMessageListener)molisteners.elementAt(i);
          listener.setMsg(msclassfunc, mndepth, msg);
      }
  }

    public static void registerListener(LogMessageListener listener) {
      molisteners.add(listener);
    }
    public static void removeListener(LogMessageListener listener) {
      molisteners.remove(listener);
    }

	// performance measurement
	public static void setStartTime(String moduleName) {
		// The recorder is created by the first setStartTime or setEndTime; until then the getters
		// return null instead of a time.
		if( perfoRecorder == null ) {
			perfoRecorder = new PerfoRecorder();
		}
		perfoRecorder.setStartTime(moduleName);
	}
	public static void setEndTime(String moduleName) {
		if( perfoRecorder == null ) {
			perfoRecorder = new PerfoRecorder();
		}
		perfoRecorder.setEndTime(moduleName);
	}
	public static Long getStartTime(String moduleName) {
		if( perfoRecorder == null ) {
			return null;
		}
		return perfoRecorder.getStartTime(moduleName);
	}
	public static Long getEndTime(String moduleName) {
		if( perfoRecorder == null ) {
			return null;
		}
		return perfoRecorder.getEndTime(moduleName);
	}
	public static Long getTotalTime(String moduleName) {
		if( perfoRecorder == null ) {
			return null;
		}
		return perfoRecorder.getTotalTime(moduleName);
	}
	public static Vector getAllModuleTime() {
		if( perfoRecorder == null ) {
			return null;
		}
		return perfoRecorder.getAllModuleTime();
	}
}
