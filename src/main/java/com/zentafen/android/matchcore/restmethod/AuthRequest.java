/*
 * Sends an authentication call with a body supplied by the caller and parses the response into a
 * User. POST bodies are form-encoded. When a token is required, the Authorization header carries
 * the Genetics username and password in Base64 rather than the stored token.
 */
package com.zentafen.android.matchcore.restmethod;

import android.content.Context;
import android.text.TextUtils;

import com.zentafen.android.matchcore.Base64;
import com.zentafen.android.matchcore.Genetics;
import com.zentafen.android.matchcore.R;
import com.zentafen.android.matchcore.dto.User;
import com.zentafen.android.matchcore.exceptions.MatchException;
import com.zentafen.android.matchcore.provider.UserProvider;
import com.zentafen.android.matchcore.utility.MatchLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest extends RequestBase<User> 
{
	private static final String TAG = AuthRequest.class.getSimpleName();
	private HttpEntity mPostBodyEntity;

	private String mPath;
	
	public AuthRequest(Context context, Method method, String path, HttpEntity postBodyEntity)
	{	
		super(context, method, path);
		// getHttpEntity hands this entity back unchanged.
		mPostBodyEntity = postBodyEntity;
		mPath = path;
	}
		
	@Override
	protected boolean getUseNewMatchApiFlag() {
		return true;
	}
	
	@Override
	protected User doCall(RequestImpl reqImpl) throws MatchException, 
					IllegalAccessException, InstantiationException, ClassNotFoundException, JSONException 
	{
		final RequestImpl.ResponseIterator<JSONObject> iterator = reqImpl.getResponseJSON(mContext);
		MatchLog.d(TAG, "Response:" + iterator.toString());
		final User result = new User();
		// The response is parsed and returned to the caller.
		result.restoreFromJson(iterator);	
		return result;
	}
    
	@Override
	protected boolean requiresToken()
	{
		// Whether a token is needed is left to RequestBase; this class only changes how the header
		// is built.
		return super.requiresToken();
	}
	
	@Override
	protected HttpEntity getHttpEntity()
	{
		return mPostBodyEntity;
	}
	
	@Override
	protected void prepareRequestHeader(HttpUriRequest request) throws MatchException
	{
		super.addAcceptLanguageHeader(request);
		request.addHeader("Accept-Encoding", "gzip");
		if(request.getMethod().equalsIgnoreCase("POST"))
		{
			Header header = new BasicHeader("Content-Type", "application/x-www-form-urlencoded");
			request.addHeader(header);
		}
		Header header;
		if(requiresToken())
		{													
			User user = UserProvider.getUser(mContext);
			// The stored token only gates this branch and is never sent. The header holds a fixed
			// prefix, a space and the Base64 of "username:password", so "a" and "b" become "YTpi".
			// A null name or password becomes the text "null" in the pair.
			if(user != null && !TextUtils.isEmpty(user.mAuthToken))
			{	
				Genetics genetics = Genetics.getInstance(mContext);
				String usernamePassword = genetics.getUsername() + ":" + genetics.getPassword();
				
				// getBytes uses the platform default charset.
				String encUserNamePasswordb64 = Base64.encodeBytes(usernamePassword.getBytes());
				
				String token = "APP_ID_PLACEHOLDER_6 " + encUserNamePasswordb64; 
				header = new BasicHeader("Authorization", token);
			}
			else
			{
				// Without a stored token the request fails with the sign-out message before any
				// Authorization header is added.
				MatchLog.Debug(TAG, "No token - most probably user signed out and database has been cleaned.");
				String errorMessage = mContext.getString(R.string.txt_error_on_sign_out);
				MatchException ex = new MatchException(-1, errorMessage, errorMessage);
				throw ex;
			}			
		}
		else
		{
			header = new BasicHeader("Authorization", ","+ "APP_ID_PLACEHOLDER, 6, " + 
					"6");						
		}
		request.addHeader(header);
		
		//Get user agent and add it to the header
		String userAgent = Genetics.getInstance(this.getContext()).getUserAgentString();
		
		if(userAgent != null)
		{
			header = new BasicHeader("User-Agent", userAgent);
			request.addHeader(header);
		}
	}	

}
