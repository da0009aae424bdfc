/*
 * Contract for building summary event-info JSON from raw event JSON.
 */
package sw;

import org.json.simple.JSONObject;

public interface SWEventInfo {
	JSONObject getEventInfo(JSONObject eventData);
}
