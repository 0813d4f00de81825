package jaltezo.facebook.lite.fragment.dummy;

import org.json.JSONObject;

/**
 * One entry of a typeahead (tagging) reply, kept as the site sent it.
 */
public class FriendSuggestion {
    /**
     * The raw entry; nothing is parsed out of it here.
     */
    private final JSONObject json;

    public FriendSuggestion(JSONObject json) {
        this.json = json;
    }
}
