/*
 * Adapts an OkHttp Response to the HttpResponse accessors. A null response, which HttpUtils passes
 * in when a call failed, gives status -1 and null values, except getLocation, which returns an
 * empty string.
 */
package app.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.Response;

import app.util.AppUtils;

public class HttpResponse2 extends HttpResponse {

	private final Response response;

	public HttpResponse2(final Response response){
		this.response = response;
	}

	@Override
	public int getStatusCode() {
		if(response != null) return response.code();
		return -1;
	}

	@Override
	public String getBody() {
		if(response != null) {
			try {
				// string() reads and closes the body, so a second getBody call on the same
				// response cannot read it again. On an IOException the response is closed and null
				// is returned.
				if (response.body() != null) return response.body().string();
				return null;
			} catch (IOException e) {
				AppUtils.logErrorWithThrowable("MLResponse", "Error getting content as String", e);
				response.close();
				return null;
			}
		}
		return null;
	}

	@Override
	public String getContentType() {
		if(response != null) return response.header("Content-Type");
		else return null;
	}

	@Override
	public List getHeaders() {
		if(response != null) {
			Headers headers = response.headers();

			List<NameValue> rHeaders = new ArrayList<>(headers.size());
			Set<String> nameSet = headers.names();

			// A header repeated under one name becomes several pairs, and the pairs come grouped
			// by name.
			for(String name : nameSet){
				for(String value : headers.values(name)){
					rHeaders.add(new NameValue(name, value));
				}
			}

			return rHeaders;
		} else return null;
	}

	@Override
	public String getLocation() {
		if(response != null) {
		    // priorResponse is the redirect or auth response that led here. Without one the result
		    // is an empty string rather than null.
		    Response priorResponse = response.priorResponse();
	    	if(priorResponse != null) return priorResponse.header("location");
        }
		return "";
	}

	@Override
	public String getUrl() {
		if(response != null) return response.request().url().toString();
		return null;
	}
}
