/*
 * Runs one HTTP request, given the URL by a subclass, as a Runnable. run() first tries the cache
 * or the network, depending on preferCache, and falls back to the other source if the first fails.
 * It writes fresh network results to Cache when shouldCache() allows, then reports to the
 * observer. The response code and body are stored in fields, so callers read them through the
 * getters after run() or communicate() returns. forceRefresh() after a cached answer makes run()
 * repeat itself once against the network.
 */
package com.peldelix.sdk.communication;

import com.peldelix.sdk.Utilities;
import com.peldelix.sdk.observers.CommunicationObserver;
import com.peldelix.sdk.operation.OperationHandler;
import com.peldelix.sdk.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Communication implements Runnable {

	protected static final int BUFFER_SIZE = 8192;
	/**
	 * Both timeouts go to setConnectTimeout/setReadTimeout, which take milliseconds, so each is
	 * about 8.2 seconds.
	 */
	protected static final int CONNECTION_TIMEOUT = 8192;
	protected static final int READ_TIMEOUT = 8192;

	/**
	 * Class-wide counter, incremented once per instance when tag is initialised, so the first
	 * instance logs as "Communication 1".
	 */
	private static int count = 0;

	public enum Method {
		GET, POST, PUT, DELETE
	}

	protected String tag = "Communication " + ++count;

	private Method method = Method.GET;
	private Map<String, String> headers = new HashMap<String, String>();

	private String requestBody;

	private byte[] responseBody;
	private String responseMessage;
	protected int responseCode;

	private CommunicationObserver observer;

	protected boolean preferCache = false;
	private boolean useCacheRead = true;
	private boolean useCacheWrite = true;
	private boolean responseCameFromCache;
	private boolean refresh;

	public Method getMethod() {
		return this.method;
	}

	public String getRequestBody() {
		return this.requestBody;
	}

	public abstract String getUrl();

	protected void setMethod(Method method) {
		this.method = method;
	}

	public void setHeader(String key, String value) {
		headers.put(key, value);
	}

	public void setRequestBody(String requestBody) {
		this.requestBody = requestBody;
	}

	public void setObserver(CommunicationObserver observer) {
		this.observer = observer;
	}

	public void setPreferCache(boolean preferCache) {
		this.preferCache = preferCache;
	}

	public void setUseCacheRead(boolean useCacheRead) {
		this.useCacheRead = useCacheRead;
	}

	protected void setUseCacheWrite(boolean useCacheWrite) {
		this.useCacheWrite = useCacheWrite;
	}

	public int getResponseCode() {
		return this.responseCode;
	}

	public byte[] getResponseBody() {
		return this.responseBody;
	}

	public String getResponseBodyAsString() {
		return new String(this.responseBody);
	}

	public JSONObject getResponseBodyAsJSONObject() throws JSONException {
		return new JSONObject(new String(responseBody));
	}

	/**
	 * Only GET requests with cache reading enabled consult Cache. A hit fills responseBody and
	 * sets the code to 200 so callers treat it like a normal success. A miss leaves the fields
	 * unchanged and returns false.
	 */
	public boolean tryCache() {
		if (this.method == Method.GET && this.useCacheRead) {
			try {
				Log.i(tag, "Checking cache for " + this.getUrl());
				this.responseBody = Cache.getInstance().retrieve(this);
				responseCode = HttpURLConnection.HTTP_OK;
				Log.d(tag, "Hit");
				return true;
			} catch (Cache.NoSuchEntryException e) {
				Log.d(tag, "Miss");
			}
		}

		return false;
	}

	/**
	 * Returns true whenever the server sent a status line, including 4xx/5xx codes. It returns
	 * false only when the connectivity flag is off or an exception escapes.
	 */
	public boolean communicate() {
		boolean success = false;

		if (OperationHandler.connectivity) {
			Log.i(tag, method + " " + this.getUrl());
			HttpURLConnection connection = null;

			try {
				URL url = new URL(getUrl());
				connection = (HttpURLConnection) url.openConnection();

				connection.setRequestMethod(this.method.toString());
				connection.setConnectTimeout(CONNECTION_TIMEOUT);
				connection.setReadTimeout(READ_TIMEOUT);

				connection.setDoInput(true);

				// Headers are copied onto each new connection, so values set before this call are
				// sent on every attempt, retries included.
				for (String key : headers.keySet()) {
					connection.addRequestProperty(key, headers.get(key));
				}
				Log.d(tag, connection.getRequestProperties().toString());

				if (this.requestBody != null && this.requestBody.length() > 0) {
					Log.d(tag, "Writing " + Integer.toString(this.requestBody.getBytes().length) + " bytes to stream.");
					Log.v(tag, this.requestBody);

					connection.setDoOutput(true);
					// The fixed length is the encoded byte count rather than the character count,
					// so it must match exactly what writeStream sends.
					connection.setFixedLengthStreamingMode(this.requestBody.getBytes().length);
					Utilities.writeStream(connection.getOutputStream(), this.requestBody, BUFFER_SIZE);
				}

				this.responseCode = connection.getResponseCode();
				this.responseMessage = connection.getResponseMessage();

				Log.i(tag, responseCode + " " + responseMessage);

				try {
					this.responseBody = Utilities.readStream(connection.getInputStream());
					Log.d(tag, "Read " + this.responseBody.length + " bytes");
				} catch (IOException e) {
					// Read timeouts (SocketTimeoutException is an InterruptedIOException) fail the
					// whole call. Other read errors, which HttpURLConnection raises for error
					// statuses, count as an empty answer and leave responseBody at its previous
					// value.
					if (e instanceof InterruptedIOException) {
						throw e;
					}

					Log.d(tag, "Nothing to read");
				}

				connection.disconnect();
				success = true;
			} catch (Exception e) {
				Log.w(tag, e.getClass().getSimpleName(), e);
				success = false;
				if (connection != null) {
					connection.disconnect();
				}
			}

		} else {
			Log.v(tag, "Refusing to communicate, no connectivity");
		}

		return success;
	}

	/**
	 * Acts only when the last success was served from cache. It turns off cache use and marks a
	 * refresh, which run() carries out after onComplete. The return value says whether a refresh
	 * is pending.
	 */
	public boolean forceRefresh() {
		if (this.responseCameFromCache) {
			this.preferCache = false;
			this.useCacheRead = false;
			this.refresh = true;
		}

		return this.refresh;
	}

	@Override
	public void run() {
		boolean success = false;

		// A null URL skips both sources, so an observer gets onFailure.
		if (this.getUrl() == null) {
			Log.w(tag, "Can't communicate with a null URL");
		} else {
			if (this.preferCache) {
				success = tryCache();
			} else {
				success = communicate();

				if (success && shouldCache()) {
					Cache.getInstance().cache(this);
				}
			}

			if (success) {
				// The first source was the cache exactly when preferCache is true. For example,
				// preferCache=true with a hit gives responseCameFromCache=true.
				this.responseCameFromCache = this.preferCache;
			}

			// Fall back to the other source when the preferred one fails
			if (!success) {
				if (this.preferCache) {
					success = communicate();

					if (success && shouldCache()) {
						Cache.getInstance().cache(this);
					}
				} else {
					success = tryCache();
				}

				if (success) {
					// Here the successful source is the fallback, so the flag is the opposite of
					// preferCache.
					this.responseCameFromCache = !this.preferCache;
				}
			}
		}

		if (this.observer != null) {
			if (success) {
				this.observer.callOnComplete(this);

				// The flag is cleared before recursing, so only one extra pass runs. With cache
				// reading off, that pass goes to the network, and its fallback tryCache returns
				// false.
				if (this.refresh) {
					this.refresh = false;
					this.run();
				}
			} else {
				this.observer.callOnFailure(this);
			}
		}
	}

	/**
	 * Only HTTP 200 answers are stored; 201 or error responses never enter Cache.
	 */
	protected boolean shouldCache() {
		return this.useCacheWrite && this.responseCode == HttpURLConnection.HTTP_OK;
	}
}
