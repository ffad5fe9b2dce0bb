package com.peldelix.sdk.util;

/**
 * Loggers feed into {@link android.util.Log} with a Peldelix tag for clarity. The
 * library has its own separate level of verbosity, but it is based on log
 * levels from {@link android.util.Log}.
 *
 */
public class Log {

	/** This prefix is added to log tags. */
	public static final String TAG_PREFIX = "Peldelix ";
	
	/** Can print almost anything. Initialising SDK, making a call etc. */
	public static final int VERBOSE = android.util.Log.VERBOSE;
	/** Can print almost anything. Initialising SDK, making a call etc. */
	public static final int DEBUG = android.util.Log.DEBUG;
	/** Print information that could be important, but is not necessary. */
	public static final int INFO = android.util.Log.INFO;
	/** Print WARNING messages and logs about unvalidated values. */
	public static final int WARN = android.util.Log.WARN;
	/** Print something that prevented a call or something is wrong. */
	public static final int ERROR = android.util.Log.ERROR;

	/** Default value. Info, warning and error logs are written. */
	private static int level = INFO;

	/**
	 * Lower values print more. At WARN, v, d and i output is dropped.
	 */
	public static void setVerbosityLevel(int level){
		Log.level = level;
	}

	public static void v(String tag, String message) {
		log(VERBOSE, tag, message);
	}

	/**
	 * The Throwable overloads print in one call and are not split into chunks.
	 */
	public static void v(String tag, String message, Throwable throwable) {
		if (level <= VERBOSE)
		android.util.Log.v(TAG_PREFIX + tag, message, throwable);
	}

	public static void d(String tag, String message) {
		log(DEBUG, tag, message);
	}

	public static void d(String tag, String message, Throwable throwable) {
		if (level <= DEBUG)
			android.util.Log.d(TAG_PREFIX + tag, message, throwable);
	}

	public static void i(String tag, String message) {
		log(INFO, tag, message);
	}

	public static void i(String tag, String message, Throwable throwable) {
		if (level <= INFO)
			android.util.Log.i(TAG_PREFIX + tag, message, throwable);
	}

	public static void w(String tag, String message) {
		log(WARN, tag, message);
	}

	public static void w(String tag, String message, Throwable throwable) {
		if (level <= WARN)
		android.util.Log.w(TAG_PREFIX + tag, message, throwable);
	}

	public static void e(String tag, String message) {
		log(ERROR, tag, message);
	}

	public static void e(String tag, String message, Throwable throwable) {
		if (level <= ERROR)
			android.util.Log.e(TAG_PREFIX + tag, message, throwable);
	}

	/**
	 * Long messages are printed in chunks of at most this many characters,
	 * split at line breaks where possible.
	 */
	private static final int CHUNK_SIZE = 2048;

	/**
	 * Splits long messages. For 5000 characters with no line breaks, it prints 2048, 2048 and 904
	 * characters. A line break at index 1500 ends the first chunk there, and the break starts the
	 * next chunk.
	 */
	private static void log(int level, String tag, String message) {
		if (Log.level <= level) {
			int seek = 0;
			// The loop runs only while more than CHUNK_SIZE characters remain, so a 2048-character
			// message prints in one call.
			while (CHUNK_SIZE < message.length() - seek) {
				String untilChunkLimit = message.substring(seek, seek + CHUNK_SIZE);
				int lastLineBreak = untilChunkLimit.lastIndexOf("\n");
				// A break at index 0 is ignored; using it would advance seek by zero and loop
				// forever.
				if (lastLineBreak <= 0)
					lastLineBreak = CHUNK_SIZE;
				android.util.Log.println(level, TAG_PREFIX + tag, message.substring(seek, seek + lastLineBreak));
				seek += lastLineBreak;
			}
			android.util.Log.println(level, TAG_PREFIX + tag, message.substring(seek, message.length()));
		}
	}
}
