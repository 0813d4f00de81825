package jaltezo.facebook.lite.custome;

import java.util.List;

/**
 * The "variables" (as JSON, through Gson) of a status post: its input carries the feed, text,
 * privacy, photos, attachments and tagged people.
 */
public class PostParms {
    public Input input;

    public PostParms(String feedId, String clientMutationId, String message, String privacy, List<String> photoIds, List<String> attachmentIds, String ref) {
        input = new Input();
        input.feed_id = feedId;
        input.client_mutation_id = clientMutationId;
        input.message = message;
        input.privacy = privacy;
        input.photo_ids = photoIds;
        input.attachment_ids = attachmentIds;
        input.ref = ref;
    }

    /**
     * Gson writes these field names as the JSON keys, so renaming a field changes the request.
     */
    public static class Input {
        String feed_id;
        String client_mutation_id;
        String message;
        String privacy;
        List<String> photo_ids;
        List<String> attachment_ids;
        /**
         * The constructor leaves this null. Only setWith_tags_ids fills it.
         */
        List<String> with_tags_ids;
        String ref;

        public void setWith_tags_ids(List<String> withTagsIds) {
            this.with_tags_ids = withTagsIds;
        }
    }
}
