/* Placeholder for the native speech front end's library "tmfe30": it holds nothing, so that the callers'
   System.loadLibrary("tmfe30") finds a library; the work is done by the Java stand-in
   stubs/cn/thinkit/libtmfe/test/JNI.java. */
int tmfe30_placeholder;
