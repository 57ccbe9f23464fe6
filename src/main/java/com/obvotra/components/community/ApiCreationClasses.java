/*
 * Maps the community service's JSON onto plain Java objects for Gson, and declares small callback
 * interfaces used elsewhere in the app. Each field's @SerializedName gives the JSON key, so Java
 * names like createdAt or owner_id can differ from the wire name. The *JSONRequest wrappers pair a
 * success flag with a payload of the entity types below (User, Comment, Creation and so on), and
 * those entities nest each other. Creation also extends BaseEffect, so a community creation can be
 * handed to code that works with effects; parseLao builds a reduced Creation from an org.json
 * object instead of through Gson. No state is shared between the classes.
 */
package com.obvotra.components.community;

import android.content.Intent;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.model.BaseEffect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class ApiCreationClasses {

    /**
     * Token payload. expiresIn and createdAt are ints, unlike the String timestamps used
     * elsewhere, so a JSON value there that is not an integer number makes Gson throw while
     * parsing.
     */
    public static final class AccessToken {

        @SerializedName("access_token")
        @Expose
        public String accessToken;

        @SerializedName("token_type")
        @Expose
        public String tokenType;

        @SerializedName("expires_in")
        @Expose
        public int expiresIn;

        @SerializedName("refresh_token")
        @Expose
        public String refreshToken;

        @SerializedName("created_at")
        @Expose
        public int createdAt;

    }

    /**
     * Response that carries only the outcome; if the "success" key is absent, the field keeps
     * Java's default of false.
     */
    public static final class ResponseJSONRequest {

        @SerializedName("success")
        @Expose
        public boolean success;

    }

    /**
     * In this and the other list wrappers, a missing list key leaves the list null rather than
     * empty, because the field has no initializer.
     */
    public static final class LikesJSONRequest {

        @SerializedName("success")
        @Expose
        public boolean success;

        @SerializedName("likes")
        @Expose
        public List<Like> likes;

    }

    public static final class TagsJSONRequest {
        @SerializedName("success")
        @Expose
        public boolean success;

        @SerializedName("tags")
        @Expose
        public List<Tag> tags;

    }

    public static final class ActivityJSONRequest {
        @SerializedName("success")
        @Expose
        public boolean success;

        @SerializedName("activities")
        @Expose
        public List<Activities> activities;

    }

    public static final class ProfileJSONRequest {

        @SerializedName("success")
        @Expose
        public boolean success;

        @SerializedName("profile")
        @Expose
        public User profile;

    }

    public static final class CommentJSONRequest {

        @SerializedName("success")
        @Expose
        public boolean success;

        @SerializedName("comments")
        @Expose
        public List<Comment> comments;

    }

    public static final class SingleCommentJSONRequest {

        @SerializedName("success")
        @Expose
        public boolean success;

        @SerializedName("comment")
        @Expose
        public Comment comment;

    }

    public static final class LikeJSONRequest {

        @SerializedName("success")
        @Expose
        public boolean success;

        /**
         * The action is kept as the raw server string; nothing here restricts its values.
         */
        @SerializedName("action")
        @Expose
        public String action;

    }

    public static final class UserJSONRequest {

        @SerializedName("success")
        @Expose
        public boolean success;

        @SerializedName("users")
        @Expose
        public List<User> users;

    }

    public static final class CreationJSONRequest {

        @SerializedName("success")
        @Expose
        public boolean success;

        @SerializedName("creation")
        @Expose
        public Creation creation;

    }

    public static final class CreationsJSONRequest {

        @SerializedName("success")
        @Expose
        public boolean success;

        @SerializedName("creations")
        @Expose
        public List<Creation> creations;

    }

    /**
     * Tag declares only a two-argument constructor, so Gson cannot call a no-argument one and
     * instead allocates the object directly and fills the fields by reflection.
     */
    public static final class Tag {
        @SerializedName("id")
        @Expose
        public int id;

        @SerializedName("tag")
        @Expose
        public String tag;


        public Tag (int id, String tag) {
            this.id = id;
            this.tag = tag;
        }
    }

    /**
     * Built on the client through its constructor. When serialized with Gson, its keys are type,
     * owner_id and recipient_id.
     */
    public static final class NotifCommunity {
        @SerializedName("type")
        @Expose
        public String type;

        @SerializedName("owner_id")
        @Expose
        public int owner_id;

        @SerializedName("recipient_id")
        @Expose
        public int recipient_id;
        public NotifCommunity(String type, int owner_id, int recipient_id) {
            this.type = type;
            this.owner_id = owner_id;
            this.recipient_id = recipient_id;
        }
    }

    /**
     * One activity-feed entry: an event keyed by "key" that links an owner, a recipient and a
     * tracked item, each given by id and type string.
     */
    public static final class Activities {

        @SerializedName("id")
        @Expose
        public int id;

        @SerializedName("trackable_id")
        @Expose
        public int trackable_id;

        @SerializedName("trackable_type")
        @Expose
        public String trackable_type;

        @SerializedName("owner_id")
        @Expose
        public int owner_id;

        @SerializedName("owner_type")
        @Expose
        public String owner_type;

        @SerializedName("recipient_id")
        @Expose
        public int recipient_id;

        @SerializedName("recipient_type")
        @Expose
        public String recipient_type;

        @SerializedName("recipient_owner_id")
        @Expose
        public int recipient_owner_id;

        @SerializedName("key")
        @Expose
        public String key;

        @SerializedName("created_at")
        @Expose
        public String created_at;

        @SerializedName("updated_at")
        @Expose
        public String updated_at;

        /**
         * Declared as Object because the nested value's shape varies with trackable_type. Gson
         * turns a JSON object here into a Map, an array into a List, and a number into a Double,
         * so readers must cast to match.
         */
        @SerializedName("trackable")
        @Expose
        public Object trackable;

        @SerializedName("owner")
        @Expose
        public Object owner;

        @SerializedName("recipient")
        @Expose
        public Object recipient;


        public Activities(int id, int trackable_id, String trackable_type, int owner_id, String owner_type, int recipient_id, String recipient_type,
                          int recipient_owner_id, String key, String created_at, String updated_at, Object trackable, Object owner, Object recipient) {
            this.id = id;
            this.trackable_id = trackable_id;
            this.trackable_type = trackable_type;
            this.owner_id = owner_id;
            this.owner_type = owner_type;
            this.recipient_id = recipient_id;
            this.recipient_type = recipient_type;
            this.recipient_owner_id = recipient_owner_id;
            this.key = key;
            this.created_at = created_at;
            this.updated_at = updated_at;
            this.trackable = trackable;
            this.owner = owner;
            this.recipient = recipient;
        }

    }

    /**
     * Follow relation between two user ids; Gson fills it with no constructor call.
     */
    public static final class Follower {

        @SerializedName("id")
        @Expose
        public int id;

        @SerializedName("user_id")
        @Expose
        public int user_id;

        @SerializedName("follower_id")
        @Expose
        public int follower_id;

        @SerializedName("created_at")
        @Expose
        public String created_at;

        @SerializedName("updated_at")
        @Expose
        public String updated_at;

    }

    /**
     * Reduced user shape (no email, counts or settings) that is embedded in Comment.
     */
    public static final class User_ implements Serializable {

        @SerializedName("id")
        @Expose
        public int id;

        @SerializedName("created_at")
        @Expose
        public String createdAt;

        @SerializedName("updated_at")
        @Expose
        public String updatedAt;

        @SerializedName("username")
        @Expose
        public String username;

        @SerializedName("name")
        @Expose
        public String name;

        @SerializedName("image")
        @Expose
        public String image;

        public User_(int id, String createdAt, String updatedAt, String username, String name, String image) {
            this.id = id;
            this.createdAt = createdAt;
            this.updatedAt = updatedAt;
            this.username = username;
            this.name = name;
            this.image = image;
        }
    }

    /**
     * Full profile record. Serializable lets it be written with Java serialization, and every
     * nested value it holds is a String or a primitive.
     */
    public static final class User implements Serializable {

        @SerializedName("id")
        @Expose
        public int id;

        @SerializedName("email")
        @Expose
        public String email;

        @SerializedName("created_at")
        @Expose
        public String createdAt;

        @SerializedName("updated_at")
        @Expose
        public String updatedAt;

        @SerializedName("username")
        @Expose
        public String username;

        @SerializedName("lang")
        @Expose
        public String lang;

        @SerializedName("name")
        @Expose
        public String name;

        @SerializedName("image")
        @Expose
        public String image;

        @SerializedName("follower_count")
        @Expose
        public int followerCount;

        @SerializedName("following_count")
        @Expose
        public int followingCount;

        @SerializedName("credit")
        @Expose
        public int credit;

        @SerializedName("creation_count")
        @Expose
        public int creationCount;

        /**
         * Whether the current viewer follows this user, as reported by the server.
         */
        @SerializedName("following")
        @Expose
        public boolean following;

        @SerializedName("email_notification_enabled")
        @Expose
        public boolean emailNotificationEnabled;

        @SerializedName("device_notification_enabled")
        @Expose
        public boolean deviceNotificationEnabled;

        @SerializedName("comment_notification_enabled")
        @Expose
        public boolean commentNotificationEnabled;

        @SerializedName("like_notification_enabled")
        @Expose
        public boolean likeNotificationEnabled;

        @SerializedName("follow_notification_enabled")
        @Expose
        public boolean followNotificationEnabled;

        /**
         * Kept as sent by the server; nothing in this class reads or checks these strings.
         */
        @SerializedName("server")
        @Expose
        public String server;

        @SerializedName("login_type")
        @Expose
        public String login_type;

        @SerializedName("background_image")
        @Expose
        public String background_image;

        @SerializedName("bio")
        @Expose
        public String bio;

        /**
         * The parameter order differs from the field order: bio comes right after username here
         * but is assigned last. Positional callers must follow this signature, not the field list.
         */
        public User(int id, String email, String createdAt, String updatedAt, String username, String bio, String lang, String name, String image, int followerCount, int followingCount, int credit,
                    int creationCount, boolean following, boolean emailNotificationEnabled, boolean deviceNotificationEnabled, boolean commentNotificationEnabled, boolean likeNotificationEnabled,
                    boolean followNotificationEnabled, String server, String login_type, String background_image) {
            this.id = id;
            this.email = email;
            this.createdAt = createdAt;
            this.updatedAt = updatedAt;
            this.username = username;
            this.lang = lang;
            this.name = name;
            this.image = image;
            this.followerCount = followerCount;
            this.followingCount = followingCount;
            this.credit = credit;
            this.creationCount = creationCount;

            this.following = following;
            this.emailNotificationEnabled = emailNotificationEnabled;
            this.deviceNotificationEnabled = deviceNotificationEnabled;
            this.commentNotificationEnabled = commentNotificationEnabled;
            this.likeNotificationEnabled = likeNotificationEnabled;
            this.followNotificationEnabled = followNotificationEnabled;

            this.server = server;
            this.login_type = login_type;
            this.background_image = background_image;
            this.bio = bio;
        }

        /**
         * Empty constructor for callers that fill the fields one by one. Gson also uses it, so
         * missing keys leave their defaults.
         */
        public User() {
        }
    }

    /**
     * Image variants of a creation, keyed original, lg, md and sm, plus images for refilters.
     * Creation's full constructor reads md.url, so md must be present there.
     */
    public static final class Thumbnails implements Serializable {

        @SerializedName("original")
        @Expose
        public Thumbnail original;

        @SerializedName("lg")
        @Expose
        public Thumbnail lg;

        @SerializedName("md")
        @Expose
        public Thumbnail md;

        @SerializedName("sm")
        @Expose
        public Thumbnail sm;

        @SerializedName("refilters")
        @Expose
        public List<Thumbnail> refilters;

        @SerializedName("refilter_original")
        @Expose
        public Thumbnail refilterOriginal;

        /**
         * Stores the given references as they are, including a null list.
         */
        public Thumbnails(Thumbnail original, Thumbnail lg, Thumbnail md, Thumbnail sm, List<Thumbnail> refilters, Thumbnail refilterOriginal) {
            this.original = original;
            this.lg = lg;
            this.md = md;
            this.sm = sm;
            this.refilters = refilters;
            this.refilterOriginal = refilterOriginal;

        }

        public Thumbnails() {
        }

        /**
         * One image: its URL and pixel size. The width and height are stored as given and never
         * checked against the image.
         */
        public static final class Thumbnail implements Serializable {

            @SerializedName("url")
            @Expose
            public String url;

            @SerializedName("width")
            @Expose
            public int width;

            @SerializedName("height")
            @Expose
            public int height;

            public Thumbnail(String url, int width, int height) {
                this.url = url;
                this.width = width;
                this.height = height;

            }

            public Thumbnail() {
            }
        }

    }

    /**
     * Liker summary as embedded in a creation's likes list or returned by LikesJSONRequest.
     */
    public static final class Like implements Serializable {

        @SerializedName("id")
        @Expose
        public int id;

        @SerializedName("username")
        @Expose
        public String username;

        @SerializedName("name")
        @Expose
        public String name;

        @SerializedName("image")
        @Expose
        public String image;

        public Like(int id, String username, String name, String image) {
            this.id = id;
            this.username = username;
            this.name = name;
            this.image = image;
        }

        public Like() {
        }
    }

    /**
     * Comment on a creation; creationId and userId point to the creation and the author, and user
     * holds the author's reduced profile.
     */
    public static final class Comment implements Serializable {

        @SerializedName("id")
        @Expose
        public int id;

        @SerializedName("text")
        @Expose
        public String text;

        @SerializedName("creation_id")
        @Expose
        public int creationId;

        @SerializedName("user_id")
        @Expose
        public int userId;

        @SerializedName("created_at")
        @Expose
        public String createdAt;

        @SerializedName("updated_at")
        @Expose
        public String updatedAt;


        @SerializedName("user")
        @Expose
        public User_ user;

        public Comment(int id, String text, int creationId, int userId, String createdAt,
                       String updatedAt, User_ user) {
            this.id = id;
            this.text = text;
            this.creationId = creationId;
            this.userId = userId;
            this.createdAt = createdAt;
            this.updatedAt = updatedAt;
            this.user = user;
        }

        public Comment() {
        }
    }

    /**
     * Community creation that is also a BaseEffect, so it carries both the server record and the
     * effect fields set through the super constructor.
     */
    public static final class Creation extends BaseEffect {

        /**
         * Log tag used by parseLao.
         */
        private static final String TAG = "Creation";

        @SerializedName("id")
        @Expose
        public int id;

        @SerializedName("title")
        @Expose
        public String title;

        @SerializedName("author")
        @Expose
        public String author;

        @SerializedName("other")
        @Expose
        public String other;

        @SerializedName("app")
        @Expose
        public String app;

        @SerializedName("link")
        @Expose
        public String link;

        @SerializedName("created_at")
        @Expose
        public String createdAt;

        @SerializedName("updated_at")
        @Expose
        public String updatedAt;

        @SerializedName("ext")
        @Expose
        public String ext;

        @SerializedName("user_id")
        @Expose
        public int userId;

        @SerializedName("featured")
        @Expose
        public boolean featured;

        @SerializedName("platform")
        @Expose
        public String platform;

        /**
         * The challenge fields are typed as Strings even though they hold an id and a position.
         */
        @SerializedName("challenge_id")
        @Expose
        public String challengeId;

        @SerializedName("challenge_position")
        @Expose
        public String challengePosition;

        @SerializedName("effname")
        @Expose
        public String effname;

        @SerializedName("refilter_id")
        @Expose
        public int refilterId;

        @SerializedName("original_url")
        @Expose
        public String originalUrl;

        @SerializedName("refilter_count")
        @Expose
        public int refilterCount;

        @SerializedName("allow_refilter")
        @Expose
        public boolean allowRefilter;

        @SerializedName("user")
        @Expose
        public User user;

        @SerializedName("thumbnails")
        @Expose
        public Thumbnails thumbnails;

        @SerializedName("like_count")
        @Expose
        public int likeCount;

        @SerializedName("comment_count")
        @Expose
        public int commentCount;

        @SerializedName("has_liked")
        @Expose
        public boolean hasLiked;

        /**
         * These initializers give an empty list to objects built by either constructor, but Gson
         * allocates Creation without a constructor, so after deserialization a missing key leaves
         * the list null.
         */
        @SerializedName("likes")
        @Expose
        public List<Like> likes = new ArrayList<>();

        @SerializedName("comments")
        @Expose
        public List<Comment> comments = new ArrayList<>();

        @SerializedName("tags")
        @Expose
        public List<String> tags = new ArrayList<>();

        /**
         * Builds a complete creation from every server field. The effect's image comes from the
         * medium thumbnail.
         */
        public Creation(int id, String title, String author, String other, String app,
                        String link, String createdAt, String updatedAt, String ext,
                        int userId, boolean featured, String platform, String challengeId,
                        String challengePosition, int effectId, String effname, int refilterId,
                        String originalUrl, int refilterCount, boolean allowRefilter, User user,
                        Thumbnails thumbnails, List<Like> likes, int likeCount,
                        List<Comment> comments, int commentCount, boolean hasLiked, List<String> tags) {

            // super must be the first statement, so thumbnails.md.url is read before any check can
            // run: a null thumbnails or a null md throws NullPointerException. The first
            // BaseEffect argument is fixed at 0 and both flags at false.
            super(0, effectId, title, author, thumbnails.md.url, false, false);
            this.id = id;
            this.title = title;
            this.author = author;
            this.other = other;
            this.app = app;
            this.link = link;
            this.createdAt = createdAt;
            this.updatedAt = updatedAt;
            this.ext = ext;
            this.userId = userId;
            this.featured = featured;
            this.platform = platform;
            this.challengeId = challengeId;
            this.challengePosition = challengePosition;
            this.effname = effname;
            this.refilterId = refilterId;
            this.originalUrl = originalUrl;
            this.refilterCount = refilterCount;
            this.allowRefilter = allowRefilter;
            this.user = user;
            this.thumbnails = thumbnails;
            // The lists passed in replace the default empty lists, so a null argument leaves the
            // field null.
            this.likes = likes;
            this.likeCount = likeCount;
            this.comments = comments;
            this.commentCount = commentCount;
            this.hasLiked = hasLiked;
            this.tags = tags;
        }

        /**
         * Reduced constructor used by parseLao. other goes into the same BaseEffect slot that the
         * full constructor fills with the md thumbnail URL.
         */
        public Creation(int id, String title, String author, String other, int effectId) {

            super(0, effectId, title, author, other, false, false);

            // Only id is set on this class. Its own title, author and other fields stay null, and
            // those values exist only in BaseEffect's state, while the three lists keep their
            // empty initial values.
            this.id = id;
        }

        /**
         * Reads a creation from org.json and returns null on any JSONException. For example,
         * {"id":5,"title":"A","author":"B","thumbnails":{"md":{"url":"u"}}} yields id 5, effectId
         * 0 and image "u", while dropping "md" yields null. A null object is not caught and throws
         * NullPointerException.
         */
        public static Creation parseLao(JSONObject object) {

            Creation creation = null;
            try {
                // getInt and getString throw JSONException when the key is absent or has the wrong
                // type, which sends control to the catch block.
                int id = object.getInt("id");
                String title = object.getString("title");
                String author = object.getString("author");
                // The md thumbnail URL becomes the effect image, matching what the full
                // constructor passes to BaseEffect.
                String other = object.getJSONObject("thumbnails").getJSONObject("md").getString("url");
                // effid is optional; optInt falls back to 0 when it is missing or not numeric.
                int effectId = object.optInt("effid", 0);
                AppUtils.logDebug(TAG, "parse lao creation " + id + " " +title + " " + author + " " + other);
                creation = new Creation(id, title, author, other, effectId);

            } catch (JSONException e) {
                // Logs the whole JSON object with the exception, so callers only see null and must
                // check for it.
                AppUtils.logErrorWithThrowable(TAG, "Error in parsing creation " + object, e);
            }
            return creation;
        }
    }

    /**
     * Callback that receives the tag string of a clicked link in text.
     */
    public interface OnHyperlinkClick {
        public void onClick(String tag);
    }

    /**
     * Hooks that a host screen implements: start a community search, and take a result with the
     * same three parameters as Android's onActivityResult.
     */
    public interface CommunityActivity {

        public void startSearchCommunity();

        public void activityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Refresh hook; followClick tells the receiver whether the trigger was a follow action.
     */
    public interface NotifyFragment {

        public void notifyFragment(boolean followClick);
    }

    /**
     * Parameterless hook that implementers use to refresh their list adapter.
     */
    public interface NotifyAdapter {

        public void notifyAdapter();
    }

    /**
     * Parameterless hook called when the authentication state needs attention.
     */
    public interface NotifyAuthentication {

        public void notifyAuthentication();
    }

    /**
     * Passes a new search key to the implementer.
     */
    public interface SearchParameter {

        public void setSearchParameter(String newSearchKey);
    }

}
