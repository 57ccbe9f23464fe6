package app.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import q4.e0_2;
import q4.v_2;

import app.util.AppUtils;

public class HttpResponse2 extends HttpResponse {

	private final e0_2 response;

	public HttpResponse2(final e0_2 response){
		// response may be null after a failed call. Then the status is -1, body, type and headers
		// are null, and location is "".
		this.response = response;
	}

	@Override
	public int getStatusCode() {
		if(response != null) return response.Y();
		return -1;
	}

	@Override
	public String getBody() {
		if(response != null) {
			try {
				if (response.I() != null) return response.I().Z();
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
		if(response != null) return response.b0("Content-Type");
		else return null;
	}

	@Override
	public List getHeaders() {
		if(response != null) {
			v_2 headers = response.e0();

			List<NameValue> rHeaders = new ArrayList<>(headers.size());
			Set<String> nameSet = headers.c();

			for(String name : nameSet){
				rHeaders.add(new NameValue(name, headers.a(name)));
			}

			return rHeaders;
		} else return null;
	}

	@Override
	public String getLocation() {
		if(response != null) {
		    // Read from the prior response, not this one; "" when there is none.
		    e0_2 priorResponse = response.j0();
	    	if(priorResponse != null) return priorResponse.b0("location");
        }
		return "";
	}

}
