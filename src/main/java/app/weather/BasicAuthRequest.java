/*
 * A Volley JSON request that sends an HTTP Basic Authorization header built from fixed username
 * and password strings, in place of the default headers.
 */
package app.weather;

import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class BasicAuthRequest extends JsonObjectRequest
{
    public BasicAuthRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        super(url, listener, errorListener);
    }

    @Override
    public final Map<String, String> getHeaders()
    {
        HashMap map = new HashMap();
        // NO_WRAP keeps the Base64 text on one line, since an added newline would break the header
        // value.
        map.put("Authorization", "Basic " + Base64.encodeToString(String
                .format("%s:%s", "YOUR_USERNAME", "YOUR_PASSWORD").getBytes(), Base64.NO_WRAP));
        return map;
    }
}
