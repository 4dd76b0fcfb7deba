package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.util.Log;

import com.zentafen.android.matchcore.R;
import com.zentafen.android.matchcore.exceptions.MatchCommException;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.exceptions.MatchServerException;
import com.zentafen.android.matchcore.utility.MatchLog;
import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Executes HTTP requests and provides access to the response data.
 */
public class RequestImpl {

	private static final String TAG = RequestImpl.class.getSimpleName();
	
	/**
	 * Buffer size used when reading the response as strings.
	 */
	private static final int RESPONSE_STRING_BUFFER_SIZE = 1024;
	
	/**
	 * Mock-friendly representation of the HTTP entity.
	 */
	private ResponseData mResponse;
	
	/**
	 * Retains reference to the response stream so that it can be closed by the {@link #close()} method.
	 */
	private Closeable mResponseCloseable;

	/**
	 * Executes the request.
	 * 
	 * @param request
	 * @throws MatchCommException
	 */
	public void execute(HttpUriRequest request)
			throws MatchCommException {
		try {
			HttpClient httpClient = ServerData.getHttpClient();
			// The instanceof test always holds for a non-null client, so every request goes
			// through the HttpInstrumentation wrapper, which then delegates to the client.
			HttpResponse response = httpClient instanceof HttpClient ? HttpInstrumentation.execute((HttpClient) httpClient, request) : httpClient.execute(request);
			mResponse = handleResponse(request, response);
		} catch (Exception e) {
			// MatchCommException thrown from handleResponse is rethrown as is; any other
			// exception, checked or runtime, is wrapped so callers see a single exception type.
			if (e instanceof MatchCommException) {
				throw (MatchCommException) e;
			}
			throw new MatchCommException(e);
		}
	}
	
	/**
	 * Handles the response from the server.
	 * 
	 * @param request
	 *            The request.
	 * @param httpResponse
	 *            The response from the server.
	 * @return a non-null {@link ResponseData}
	 * @throws IOException
	 * @throws MatchCommException
	 */
	ResponseData handleResponse(HttpUriRequest request, HttpResponse httpResponse)
			throws IOException, MatchCommException {

		/*
		 * Non 200 responses without an entity are treated as exceptions whose error message contain status code.
		 */

		StatusLine responseStatus = httpResponse.getStatusLine();

     // A non-200 status that still carries an entity is not rejected here, so the body (often a
     // JSON error node) can be read and reported by throwIfContainsServerError.
     if ( responseStatus.getStatusCode() != HttpStatus.SC_OK && httpResponse.getEntity() == null) {
       MatchLog.Error(TAG,"StatusCode: " + responseStatus.getStatusCode() + " URL: " + request.getURI());
       throw new MatchCommException("Received bad status from server: " + responseStatus.getStatusCode());
     }

		HttpEntity responseEntity = httpResponse.getEntity();

		// A 200 response with no entity reaches this point and is rejected as well.
		if (responseEntity == null) {
			throw new MatchCommException("No response entity received");
		}

		// This is null when the Content-Type has no charset parameter; the string reader then reads
		// UTF-8.
		String charset = EntityUtils.getContentCharSet(responseEntity);

		// The length is the raw entity length, -1 when unknown, and for gzip it is the compressed
		// size, not the size of what the stream yields.
		long streamLength = responseEntity.getContentLength();
		InputStream inputStream = new BufferedInputStream(responseEntity.getContent());
		Header header = httpResponse.getFirstHeader("Content-Encoding");
		// Gzip is unwrapped here only because this code reads the header itself; the entity stream
		// is still compressed. The GZIPInputStream constructor reads the gzip header at once, so
		// an empty or malformed body throws IOException here.
		if (header != null && header.getValue().equalsIgnoreCase("gzip")) {
			try {
				inputStream = new GZIPInputStream(inputStream);
			} catch (IOException e) {
				inputStream.close();
				throw e;
			}
		}
		return new ResponseData(inputStream, streamLength, charset);
	}
	
	/**
	 * Gets the unparsed input stream of the response.
	 * @return The unparsed input stream.
	 */
	public InputStream getResponseStream() {
		// The response stream can be handed out only once; after that both this method and
		// getResponseStrings refuse a second reader on the same stream.
		if (mResponse == null) {
			throw new IllegalStateException("execute(HttpRequest) has not completed successfully.");
		}
		if (mResponseCloseable != null) {
			throw new IllegalStateException("A getResponse method has already been called.");
		}
		mResponseCloseable = mResponse.inputStream;
		return mResponse.inputStream;
	}
	
	/**
	 * Unlike the other getters there is no state check, so calling this before a successful
	 * execute throws NullPointerException.
	 */
	public long getResponseStreamLength() {
		return mResponse.streamLength;
	}
	
	/**
	 * Reads the response as a series of strings.
	 * @return A {@link ResponseIterator} of {@link String}.
	 * @throws MatchCommException General exception.
	 */
	public ResponseIterator<String> getResponseStrings()
		throws MatchCommException {
		// This checks only that no reader has been handed out; the missing-response case is
		// checked inside the iterator constructor.
		if (mResponseCloseable != null) {
			throw new IllegalStateException("A getResponse method has already been called.");
		}
		// The iterator reads one line ahead. mNext holds the line that next() will return, and
		// null marks the end of the stream, so a response is read as one record per line.
		class StringResponseIterator implements ResponseIterator<String>, Closeable {
			private final BufferedReader mReader;
			private String mNext;
			/**
			 * Initializes a new instance.
			 */
			public StringResponseIterator()
				throws MatchCommException {
				try {
					// A null charset (e.g. a cache entry stored without one) is read as UTF-8.
					if ( mResponse == null || mResponse.inputStream == null) throw new MatchCommException();
					mReader = new BufferedReader(
							new InputStreamReader(mResponse.inputStream, mResponse.charset != null ? mResponse.charset : "UTF-8"), RESPONSE_STRING_BUFFER_SIZE);
					mNext = mReader.readLine();
				} catch (IOException e) {
					throw new MatchCommException("Could not read from response stream.", e);
				} catch (OutOfMemoryError e) {
					// After an out-of-memory error, a collection is requested and the error is
					// turned into a checked exception so callers can recover.
					System.gc();
					throw new MatchCommException("Out of memory exception!",e);
				}
			}
			/* (non-Javadoc)
			 * @see java.io.Closeable#close()
			 */
			@Override
			public void close() throws IOException {
				mReader.close();
			}
			/* (non-Javadoc)
			 * @see com.zentafen.android.matchcore.restmethod.RequestImpl.ResponseIterator#hasNext()
			 */
			@Override
			public boolean hasNext() throws MatchException {
				return mNext != null;
			}
			/* (non-Javadoc)
			 * @see com.zentafen.android.matchcore.restmethod.RequestImpl.ResponseIterator#next()
			 */
			@Override
			public String next() throws MatchException {
				// Once the stream is exhausted, next() returns null instead of throwing; callers
				// are expected to check hasNext() first.
				String result = mNext;
				try {
					mNext = mReader.readLine();
				} catch (IOException e) {
					throw new MatchCommException("Could not read from response stream.", e);
				}
				return result;
				
			}
		}
		
		StringResponseIterator result = new StringResponseIterator();
		// The iterator is recorded as the closeable, so close() shuts the reader and the response
		// stream beneath it.
		mResponseCloseable = result;
		return result;
		
	}
	
	/**
	 * Reads the response as a set of {@link JSONObject} blocks.
	 * @return A {@link ResponseIterator} of {@link JSONObject}.
	 * @throws MatchCommException General exception.
	 */
	public ResponseIterator<JSONObject> getResponseJSON(final Context c)
			throws MatchCommException {
		class JSONResponseIterator implements ResponseIterator<JSONObject> {

			private final ResponseIterator<String> mStrings;
			
			/**
			 * Initializes a new instance.
			 */
			public JSONResponseIterator()
				throws MatchCommException {
				mStrings = getResponseStrings();
			}
			@Override
			public boolean hasNext()
				throws MatchException {
				return mStrings.hasNext();
			}

			@Override
			public JSONObject next()
				throws MatchException {
				// mStrings is final and set in the constructor, so the null test never fires;
				// reading past the end fails as a MatchCommException.
				if (mStrings == null || !mStrings.hasNext()) {
					throw new MatchCommException("JSONObject expected.");
				}

				String nextString = mStrings.next();
				try {
					// A line that parses to an array or a scalar causes a ClassCastException,
					// reported below as "JSONObject expected.".
					JSONObject result = (JSONObject) new JSONTokener(nextString).nextValue();
					// A server error object inside the response is turned into a
					// MatchServerException instead of being returned as data.
					throwIfContainsServerError(c, result);
					return result;
				} catch (JSONException e) {
					throw new MatchCommException("Could not parse response JSON.", e);
				}
				catch(ClassCastException cce)
				{
					cce.printStackTrace();
					throw new MatchCommException("JSONObject expected.");
				}

				
			}

		}
		return new JSONResponseIterator();
	}
	
	/**
	 * Reads the response as a set of {@link JSONArray} blocks.
	 * @return A {@link ResponseIterator} of {@link JSONArray}.
	 * @throws MatchCommException General exception.
	 */
	public ResponseIterator<JSONArray> getResponseJSONArray(final Context c)
		throws MatchCommException {
		class JSONResponseIterator implements ResponseIterator<JSONArray> {

			private final ResponseIterator<String> mStrings;
			
			/**
			 * Initializes a new instance.
			 */
			public JSONResponseIterator()
				throws MatchCommException {
				mStrings = getResponseStrings();
			}
			@Override
			public boolean hasNext()
				throws MatchException {
				return mStrings.hasNext();
			}

			@Override
			public JSONArray next()
				throws MatchException {
				if (mStrings == null || !mStrings.hasNext()) {
					throw new MatchCommException("JSONObject expected.");
				}

				String nextString = mStrings.next();
				
				try {
					//check for a JSON error message
					if (nextString != null && nextString.startsWith("{")) {
						JSONObject nextObject = (JSONObject) new JSONTokener(nextString).nextValue();
						
						//If it is an error message, the server error is thrown
						boolean errorFound = throwIfContainsServerError(c, nextObject);
						if (errorFound)
							//this should never execute because throwIf... should throw an exception but if not we should return null
							return null;						
					}
					
					// The line is tokenized a second time because the tokener above consumed the
					// first pass.
					return (JSONArray) new JSONTokener(nextString).nextValue();
				} catch (JSONException e) {
					throw new MatchCommException("Could not parse response JSON.", e);
				}
				catch(ClassCastException cce)
				{
					cce.printStackTrace();
					throw new MatchCommException("JSONObject expected.");
				}

				
			}
		}
		return new JSONResponseIterator();
	}
	
	/**
	 * Close the stream in the requests and provides access to data streams.
	 */
	public void close() {
		try
		{
			if(mResponseCloseable != null)
			{
				// The field is cleared only after a successful close, so a failed close leaves it
				// set and later getResponse calls keep failing.
				mResponseCloseable.close();
				mResponseCloseable = null;
			}
			// A response no reader took still holds its pooled connection until its stream is
			// closed; left open, every later request would wait for a free connection.
			else if(mResponse != null)
			{
				mResponse.inputStream.close();
			}
		}
		catch(IOException e)
		{
			Log.w(TAG, e);
		}
	}
	
	/**
	 * A response object for containing the response stream and stream length.
	 */
	public static class ResponseData {
		public final InputStream inputStream;
		public final long streamLength;
		public final String charset;

		/**
		 * Initializes a new instance.
		 * @param inputStream The response stream.
		 * @param streamLength The stream length.
		 * @param charset The Server encoding.
		 */
		public ResponseData(InputStream inputStream,
				long streamLength,
				String charset) {
			this.inputStream = inputStream;
			this.streamLength = streamLength;
			this.charset = charset;
		}

	}
	/**
	 * Iterator-like interface for parsing the response.
	 *
	 */
	public interface ResponseIterator<T> {
		/**
		 * Returns a value indicating whether more records are available.
		 * @return A value indicating whether more records are available.
		 */
		public boolean hasNext() throws MatchException;
		
		/**
		 * Retrieves the next record, if any;
		 * @return The next record, if any.
		 */
		public T next() throws MatchException;
	}
	
	/**
	 * @param jsonNode
	 *            The JSON node to check.
	 * @return true if the server reported an error. The first error encountered
	 *         will be thrown as a {@link MatchServerException}.
	 */
	public static boolean throwIfContainsServerError(Context context, JSONObject jsonNode)
			throws MatchServerException {
		final String JSON_ATTRIBUTE_ERROR = "Error";
		final String JSON_ATTRIBUTE_DETAILS = "Details";
		final String JSON_ATTRIBUTE_MESSAGE = "Message";
		final String JSON_ATTRIBUTE_MESSAGE_EN = "MessageEN";
		boolean hasError = false;
		/**
		 * Handles change in API.
		 */
		boolean isApiCall = false;
		String JSONerror = JSON_ATTRIBUTE_ERROR;
		String JSONdetails = JSON_ATTRIBUTE_DETAILS;
		String JSONmessage = JSON_ATTRIBUTE_MESSAGE;
		String JSONmessageEn = JSON_ATTRIBUTE_MESSAGE_EN;
		
		// The capitalised "Error" key takes precedence; the lower-case set of keys is used only
		// when "Error" is absent.
		if (jsonNode.has(JSON_ATTRIBUTE_ERROR)) {
			hasError = true;
		}
		/**
		 * Check again for API result
		 */
		else if (jsonNode.has("error")) {
			hasError = true;
			isApiCall = true;
			JSONerror = "error";
			JSONdetails = "details";
			JSONmessage = "message";
			JSONmessageEn = "messageEN";
		}
		
		if (hasError) {
			MatchServerException serverException;
			try {
				// Details, message and MessageEN must all be present. A missing key, or an error
				// value that is not an object, falls back to the generic message below; the
				// non-object case throws ClassCastException, which escapes instead.
				JSONObject errorNode = (JSONObject) jsonNode.get(JSONerror);

				int errorNumber = 0;
				if (errorNode.has("Number")) {
					errorNumber = errorNode.getInt("Number");
				}

				String errorDetail = errorNode.getString(JSONdetails);
				String errorMessage = errorNode.getString(JSONmessage);
				String errorMessageEN = errorNode.getString(JSONmessageEn);

				if (isApiCall) {
					serverException = new MatchServerException(errorNumber, errorDetail, errorMessage, errorMessageEN);
				}
				else {
					serverException = new MatchServerException(errorNumber, errorDetail, errorMessage);
				}
			} catch (JSONException e) {
				//Falls back to the sign-out error string when the error node can't be parsed.
				String errorMSG = context.getString(R.string.txt_error_on_sign_out);
				// Error number -2 marks an error node that could not be parsed.
				serverException = new MatchServerException(-2, errorMSG , errorMSG);
			}
			
			Log.e(TAG, "Server reported error in request: " + serverException);
			throw serverException;
		}
		// The method only returns normally with false: whenever an error is found it throws.
		return hasError;
	}
	
	/**
	 * Set the response data 
	 * 
	 * @param data
	 */
	void setResponseData(ResponseData data) {
		mResponse = data;
	}

}
