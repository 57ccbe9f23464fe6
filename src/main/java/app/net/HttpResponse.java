package app.net;

import java.util.List;

/**
 * A finished HTTP exchange as HttpUtils hands it back (HttpResponse2 reads it from OkHttp).
 */
public abstract class HttpResponse {
    public abstract int getStatusCode();

    public abstract String getBody();

    public abstract String getContentType();

    /** The headers as NameValue pairs. */
    public abstract List getHeaders();

    /** The Location header of the redirect that led here, or "". */
    public abstract String getLocation();

    /** The URL the response finally came from. */
    public abstract String getUrl();
}
