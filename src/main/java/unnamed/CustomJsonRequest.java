/*
 * A Volley request for form posts whose answer carries both the JSON body and the response
 * headers. The caller supplies the form map and a listener, and getHeaders adds the token kept in
 * SessionHelper. parseNetworkResponse wraps body and headers into one object, which
 * deliverResponse hands to the listener. RechargeFragment reads the next token from that headers
 * object and stores it back, so the token passes from each answer to the next request.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

// posts params as a form, sends the held token, and delivers {"data": body, "headers": response headers}
public class CustomJsonRequest extends Request<JSONObject> {
    private final Map<String, String> params;
    private final Response.Listener<JSONObject> listener;

    public CustomJsonRequest(int method, String url, Map<String, String> params,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley URL-encodes this map as the form body of a POST.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // No header is sent until a token has been stored, so the first request after start-up, or
        // after the token is reset to null, goes without one.
        if (SessionHelper.getRandom() != null) headers.put("rendom", SessionHelper.getRandom());
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and falls back to UTF-8.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JSONObject result = new JSONObject();
            // The body must be a JSON object; an array or plain text raises JSONException and
            // becomes a ParseError for the error listener.
            result.put("data", new JSONObject(body));
            result.put("headers", new JSONObject(response.headers));
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Volley calls this on the main thread, so the listener may update views.
        listener.onResponse(response);
    }
}
