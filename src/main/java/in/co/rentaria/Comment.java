/*
 * Parse subclass stored in the Comment class, giving typed access to the commenter's object id, a
 * user pointer, the text and the post id. The post id is stored under postId, the key that
 * BaseActivity.update_comment_number counts by.
 */
package in.co.rentaria;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Comment")
public class Comment extends ParseObject {
    public void setUserObjectId(String userObjectId) {
        put("userObjectId", userObjectId);
    }

    public String getUserObjectId() {
        return (String) get("userObjectId");
    }

    public void setPostObjectId(String postId) {
        put("postId", postId);
    }

    public String getPostObjectId() {
        return (String) get("postId");
    }

    public void setUser(ParseUser user) {
        put("user", user);
    }

    public ParseUser getUser() {
        return getParseUser("user");
    }

    public void setContent(String content) {
        put("content", content);
    }

    public String getContent() {
        return (String) get("content");
    }
}
