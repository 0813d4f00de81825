package jaltezo.facebook.lite.fragment.dummy;

/**
 * One friend as Gson reads it from the friend lists; priority is 2 when online, else 0.
 */
public class FriendNative {
    /**
     * Gson matches these fields by name to the JSON keys.
     */
    private String id;
    public int priority;

    public void setId(String id) {
        this.id = id;
    }
}
