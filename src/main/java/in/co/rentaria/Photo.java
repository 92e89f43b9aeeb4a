/*
 * Parse model for an object of class "Photo". Each setter puts one value under a fixed column key
 * and the matching getter reads it back, so these keys must match the stored columns. Nothing here
 * saves or fetches; values stay in the object until it is saved.
 */
package in.co.rentaria;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseUser;

@ParseClassName("Photo")
public class Photo extends ParseObject {
    /**
     * Parse builds subclass instances through this public no-argument constructor, so it must
     * stay.
     */
    public Photo() {

    }

    public void setUserObjectId(String value) {
        put("userObjectId", value);
    }

    /**
     * The String getters cast get() directly: an unset key gives null, and a non-string value
     * under the key throws ClassCastException.
     */
    public String getUserObjectId() {
        return (String) get("userObjectId");
    }

    public void setUser(ParseUser value) {
        put("user", value);
    }

    public ParseUser getUser() {
        return getParseUser("user");

    }

    public void setFilePreview(ParseFile file) {
        put("preview", file);
    }


   
    public ParseFile getFilePreview() {
        return getParseFile("preview");
    }

    public void setFile(ParseFile file) {
        put("file", file);
    }

    public ParseFile getFile() {
        return getParseFile("file");
    }

    public void setCaption(String value) {
        put("caption", value);
    }

    public String getCaption() {
        return (String) get("caption");
    }

    public void setContent(String value) {
        put("content", value);
    }

    public String getContent() {
        return (String) get("content");
    }

    public void setContentBgColor(String value) {
        put("contentBgColor", value);
    }

    public String getContentBgColor() {
        return (String) get("contentBgColor");
    }

    public void setCategory(String value) {
        put("category", value);
    }

    public String getCategory() {
        return (String) get("category");
    }

    /**
     * Stored under the short key "lang", which getLanguage reads back.
     */
    public void setLanguage(String value) {
        put("lang", value);
    }

    public String getLanguage() {
        return (String) get("lang");
    }
    
    public void setSubCategory(String value) {
        put("subCategory", value);
    }

    public String getSubCategory() {
        return (String) get("subCategory");
    }

    public void setPostType(String value) {
        put("postType", value);
    }

    public String getPostType() {
        return (String) get("postType");
    }


    /**
     * Takes no argument and always writes "no" under "approve".
     */
    public void setApproval() {
        put("approve", "no");
    }

    public void setLike(int like) {
        put("like", like);
    }

    /**
     * 0 if "like" was never set.
     */
    public int getLike() {
        return getInt("like");
    }

    /**
     * Kept under the key "whatsapp", the same key getWhatApp reads.
     */
    public void setWhatApp(int value) {
        put("whatsapp", value);
    }

    /**
     * 0 if "whatsapp" was never set.
     */
    public int getWhatApp() {
        return getInt("whatsapp");
    }

    public void setShare(int share) {
        put("share", share);
    }

    /**
     * 0 if "share" was never set.
     */
    public int getShare() {
        return getInt("share");
    }

}
