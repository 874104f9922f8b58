/*
 * Stand-in for the app's web service and its two geocoders (the real ones can't be had here): the
 * writer of its one-line JSON replies.
 *
 * Android's JSONObject.toString() writes a whole double such as 5.0 as "5", which the app then reads
 * back as an Integer and fails on its (Double) casts. This writer walks the objects itself and writes
 * every Double and Float with Double.toString, so it always carries a fraction ("5.0").
 */
package webservice;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

final class JsonWriter {

    private JsonWriter() {
    }

    /** The value as JSON text on one line. */
    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        append(sb, value);
        return sb.toString();
    }

    private static void append(StringBuilder sb, Object value) {
        if (value == null || value == JSONObject.NULL) {
            sb.append("null");
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            sb.append('{');
            Iterator<String> keys = object.keys();
            boolean first = true;
            while (keys.hasNext()) {
                String key = keys.next();
                if (!first) {
                    sb.append(',');
                }
                first = false;
                sb.append(JSONObject.quote(key)).append(':');
                append(sb, object.opt(key));
            }
            sb.append('}');
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            sb.append('[');
            for (int i = 0; i < array.length(); i++) {
                if (i > 0) {
                    sb.append(',');
                }
                append(sb, array.opt(i));
            }
            sb.append(']');
        } else if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                sb.append("null");
            } else {
                sb.append(Double.toString(d));
            }
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value.toString());
        } else {
            sb.append(JSONObject.quote(value.toString()));
        }
    }
}
