package unnamed;

import org.json.JSONObject;

public class JsonParser {

    /**
     * Returns null when the fetch fails or the body is not a JSON object.
     */
    public JSONObject getJsonFromUrl(String url) {
        try {
            String body = new HttpClient().fetch(url, 1);
            return body == null ? null : new JSONObject(body);
        } catch (Exception e) {
            return null;
        }
    }
}
