/*
 * The endpoints of the stand-in API server (see StubServer): users, follows, videos, shares, likes
 * and comments live in memory; categories, topics, themes, banners and top searches come from the
 * seed. Replies use the envelope HttpClientApi.parseData reads: state "1" with values, or state "0"
 * with errmsg. Lists are paged 10 a page: total = number of pages, records = number of items.
 */
package com.ralnoro.imlz_ishow.stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Each endpoint is a lambda stored in routes under its path, and all of them are registered once
 * by the constructor. call looks up the handler, builds a Req and wraps the handler's result or
 * Fail in the envelope. Every handler reads and writes the same in-memory maps and the nextId
 * counter, which is why call is synchronized.
 */
class StubApi {
    /**
     * Used only by page; list ignores it and returns everything as one page.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Most fields start as "" so that equals checks such as byMobile and connect never meet null;
     * nick, id, token and regTime are filled by newUser.
     */
    static class User {
        String id, mobile = "", password = "", nick, signature = "", gender = "1", location = "", image = "",
                token, regTime, loginTime = "", openid = "", platform = "";
        int loginCount;
    }

    /**
     * topicIds is a comma-separated list of topic ids that inTopic, share and topic split each
     * time; themeId is compared with equals in theme, and publishVideo always sets it from
     * Req.get, so it is never null.
     */
    static class Video {
        String id, userId, name, url, image, time, catId, themeId, topicIds, uptime;
        int plays;
    }

    /**
     * isShare is "0" for the share made when the video is published and "1" for a later reshare;
     * several rules (counts, deletion, topic feeds) depend on that flag.
     */
    static class Share {
        String id, videoId, userId, catId, name, image, uptime, isShare, code;
    }

    /**
     * reply holds a user id or "": atMe compares it with the caller's id and comments looks it up
     * in users.
     */
    static class Comment {
        String id, shareId, userId, content, reply, time;
    }

    /** An application error: sent as state "0" with this text as errmsg. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** One call: form fields, stored upload names and the caller (null if anonymous). */
    static class Req {
        /**
         * Both maps must be non-null, because handlers call p.get and files.containsKey directly.
         */
        Map<String, String> p, files;
        User me;

        String get(String key) {
            String v = p.get(key);
            // A missing field reads as "", so handlers test isEmpty instead of checking for null.
            return v == null ? "" : v;
        }

        /**
         * Handlers that need a caller call this first, so an anonymous or unknown-token call ends
         * as state "0" before any state changes.
         */
        User login() {
            if (me == null) {
                throw new Fail("请先登录");
            }
            return me;
        }
    }

    /**
     * Must hold JSON arrays under the keys read by seedList and topSearches (share_cats,
     * theme_cats, topic_cats, topics, themes, banners, top_searches).
     */
    private final JSONObject seed;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /**
     * One counter serves users, videos, shares and comments, so ids are unique across all kinds
     * and rise in creation order; for example user 1 publishes, which gives video 2 and its share
     * 3. The from filter depends on this ordering.
     */
    private int nextId = 1;
    /** Root URL of the call being answered, for the URLs of files. */
    private String base;

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Video> videos = new LinkedHashMap<>();
    private final Map<String, Share> shares = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    /** "follower>followed", in the order they were made. */
    private final LinkedHashSet<String> follows = new LinkedHashSet<>();
    /** "user>video", in the order they were made. */
    private final LinkedHashSet<String> likes = new LinkedHashSet<>();
    /**
     * Mobile to its last code: a new sendCode overwrites the old one, and checkCode removes it on
     * a match, so each code works once.
     */
    private final Map<String, String> codes = new HashMap<>();
    /**
     * Keyed by the exact keyword text, including "", and counted on every Share/search.
     */
    private final Map<String, Integer> searchCounts = new HashMap<>();
    /**
     * Each entry is {caller id or "", content, contact}.
     */
    private final List<String[]> feedback = new ArrayList<>();

    StubApi(JSONObject seed) {
        this.seed = seed;
        userRoutes();
        videoRoutes();
        contentRoutes();
    }

    /** The reply body for path, or null for an unknown path. */
    synchronized String call(String path, Map<String, String> params, Map<String, String> files, String token, String base) {
        Function<Req, Object> route = routes.get(path);
        if (route == null) {
            return null;
        }
        Req r = new Req();
        r.p = params;
        r.files = files;
        this.base = base;
        r.me = token == null ? null : users.values().stream().filter(u -> token.equals(u.token)).findFirst().orElse(null);
        JSONObject reply = new JSONObject();
        try {
            // values is put only if the handler returns, so a failed reply carries errmsg and no
            // values.
            reply.put("values", route.apply(r));
            reply.put("state", "1");
            reply.put("errno", "0");
        } catch (Fail f) {
            reply.put("state", "0");
            reply.put("errno", "1");
            reply.put("errmsg", f.getMessage());
        }
        return reply.toJSONString();
    }

    // ---------------------------------------------------------------- users and follows

    private void userRoutes() {
        routes.put("User/sendCode", r -> {
            if (r.get("user_mobile").isEmpty()) {
                throw new Fail("请输入手机号");
            }
            // %06d zero-pads the number: a draw of 4821 becomes "004821", so every code has six
            // digits in the range 000000 to 999999.
            String code = String.format("%06d", random.nextInt(1000000));
            codes.put(r.get("user_mobile"), code);
            // The SMS gateway is not here: the text goes to standard output; the reply carries no code.
            System.out.println("SMS to " + r.get("user_mobile") + ": 验证码 " + code);
            return ok("验证码已发送");
        });
        routes.put("User/reg", r -> {
            // The code is checked and removed first, so a registration that then fails, for
            // example because the mobile is taken, needs a fresh code.
            checkCode(r);
            if (byMobile(r.get("user_mobile")) != null) {
                throw new Fail("该手机号已注册，请直接登录");
            }
            if (r.get("user_password").isEmpty()) {
                throw new Fail("请输入密码");
            }
            // newUser already puts the user into users; mobile and password are filled in right
            // after.
            User u = newUser(r.get("user_nick_name"));
            u.mobile = r.get("user_mobile");
            u.password = r.get("user_password");
            // The avatar URL is set only when a "file" part was uploaded, and is "" otherwise.
            u.image = fileUrl(r, "file", "");
            return own(u);
        });
        routes.put("User/login", r -> {
            // byMobile never matches an empty mobile, so an empty login field fails as "not
            // registered".
            User u = byMobile(r.get("user_mobile"));
            if (u == null) {
                throw new Fail("登录失败！该会员不存在请先注册");
            }
            if (!u.password.equals(r.get("user_password"))) {
                throw new Fail("密码错误，请重新输入");
            }
            // Only login and connect count a login; reg returns the new user with loginCount 0.
            return own(loggedIn(u));
        });
        routes.put("User/forgetPassword", r -> {
            checkCode(r);
            User u = byMobile(r.get("user_mobile"));
            if (u == null) {
                throw new Fail("该手机号尚未注册");
            }
            if (r.get("user_password").isEmpty()) {
                throw new Fail("请输入新密码");
            }
            u.password = r.get("user_password");
            return ok("密码已重置");
        });
        routes.put("User/connect", r -> {
            String openid = r.get("openid"), platform = r.get("platform");
            if (openid.isEmpty()) {
                throw new Fail("第三方登录失败");
            }
            // A user is matched on both openid and platform, so the same openid coming from
            // another platform creates a separate user.
            User u = users.values().stream().filter(x -> x.openid.equals(openid) && x.platform.equals(platform))
                    .findFirst().orElse(null);
            if (u == null) {
                // data is parsed only when it looks like a JSON object. nickname is preferred over
                // name, and when both are null newUser falls back to "用户" plus the id.
                JSONObject data = r.get("data").startsWith("{") ? JSON.parseObject(r.get("data")) : new JSONObject();
                u = newUser(data.getString("nickname") != null ? data.getString("nickname") : data.getString("name"));
                u.openid = openid;
                u.platform = platform;
            }
            return own(loggedIn(u));
        });
        routes.put("User/getUserInfo", r -> {
            User u = users.get(r.get("user_id"));
            if (u == null) {
                throw new Fail("该用户不存在");
            }
            // Mobile and token are returned only when the caller asks for itself.
            return u == r.me ? own(u) : user(u, r.me);
        });
        routes.put("User/saveUser", r -> {
            User me = r.login();
            if (!r.get("user_nick_name").isEmpty()) {
                me.nick = r.get("user_nick_name");
            }
            if (!r.get("user_gender").isEmpty()) {
                me.gender = r.get("user_gender");
            }
            if (!r.get("user_location").isEmpty()) {
                me.location = r.get("user_location");
            }
            // Unlike nick, gender and location, which keep their old value when the field is
            // empty, the signature is always replaced, so a save without user_signature clears it.
            me.signature = r.get("user_signature");
            // The current image is kept unless a new "file" part came.
            me.image = fileUrl(r, "file", me.image);
            return ok("保存成功");
        });
        routes.put("User/followUser", r -> {
            User me = r.login();
            User u = users.get(r.get("follow_id"));
            if (u == null) {
                throw new Fail("该用户不存在");
            }
            if (u == me) {
                throw new Fail("不能关注自己");
            }
            // LinkedHashSet.add returns false for a pair that already exists, which is what
            // detects a repeat follow.
            if (!follows.add(me.id + ">" + u.id)) {
                throw new Fail("已经关注过该用户");
            }
            return ok("关注成功");
        });
        routes.put("User/cancelFollowUser", r -> {
            // The key is built from the raw follow_id, so an unknown id simply fails as "not
            // followed".
            if (!follows.remove(r.login().id + ">" + r.get("follow_id"))) {
                throw new Fail("尚未关注该用户");
            }
            return ok("已取消关注");
        });
        // Side 1 is the followed user, so this returns the users following user_id, newest first;
        // is_follow in each entry is seen from the caller.
        routes.put("User/getUserFans", r -> page(r, pairs(follows, 1, r.get("user_id")).stream()
                .map(id -> user(users.get(id), r.me)).collect(Collectors.toList())));
        // Side 0 is the follower, so this returns the users that user_id follows, newest first.
        routes.put("User/getUserFollow", r -> page(r, pairs(follows, 0, r.get("user_id")).stream()
                .map(id -> user(users.get(id), r.me)).collect(Collectors.toList())));
    }

    private void checkCode(Req r) {
        // The empty check rejects a blank code before it is compared with the stored code for the
        // mobile.
        if (r.get("code").isEmpty() || !r.get("code").equals(codes.get(r.get("user_mobile")))) {
            throw new Fail("验证码输入错误");
        }
        codes.remove(r.get("user_mobile"));
    }

    /** The last code sent to mobile and not yet used, as its phone shows it. */
    synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    private User byMobile(String mobile) {
        // Users created by connect have mobile "", so without the isEmpty guard an empty mobile
        // would match them.
        return users.values().stream().filter(u -> !mobile.isEmpty() && u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private User newUser(String nick) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.nick = nick == null || nick.isEmpty() ? "用户" + u.id : nick;
        // Two random longs in hex without padding: usually 32 characters, fewer when a value has
        // leading zero digits.
        u.token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        u.regTime = now();
        users.put(u.id, u);
        return u;
    }

    private User loggedIn(User u) {
        u.loginCount++;
        u.loginTime = now();
        return u;
    }

    /** The ids on the other side of each "a>b" pair whose side `side` (0 = a, 1 = b) is id, newest first. */
    private static List<String> pairs(LinkedHashSet<String> set, int side, String id) {
        List<String> out = new ArrayList<>();
        for (String pair : set) {
            String[] ab = pair.split(">");
            if (ab[side].equals(id)) {
                out.add(0, ab[1 - side]);
            }
        }
        return out;
    }

    /** A user as others see it, with counts and whether viewer follows it. */
    private JSONObject user(User u, User viewer) {
        // new JSONObject(true) keeps keys in insertion order; all counts are sent as strings.
        JSONObject o = new JSONObject(true);
        o.put("user_id", u.id);
        o.put("user_nick_name", u.nick);
        o.put("user_signature", u.signature);
        o.put("user_gender", u.gender);
        o.put("user_location", u.location);
        o.put("user_image", u.image);
        o.put("user_reg_time", u.regTime);
        o.put("user_login_time", u.loginTime);
        o.put("user_login_count", String.valueOf(u.loginCount));
        o.put("follow_count", String.valueOf(pairs(follows, 0, u.id).size()));
        o.put("fans_count", String.valueOf(pairs(follows, 1, u.id).size()));
        // Counts the likes this user has given (side 0 is the liker), not the likes its videos
        // received.
        o.put("zan_count", String.valueOf(pairs(likes, 0, u.id).size()));
        // Only the user's uploads (isShare "0") are counted; a deleted upload drops out because
        // its shares are removed.
        long own = shares.values().stream().filter(s -> s.userId.equals(u.id) && s.isShare.equals("0")).count();
        o.put("video_count", String.valueOf(own));
        o.put("video_total_count", String.valueOf(own));
        // Counts every share of the user, uploads included.
        o.put("share_count", String.valueOf(shares.values().stream().filter(s -> s.userId.equals(u.id)).count()));
        o.put("is_follow", viewer != null && follows.contains(viewer.id + ">" + u.id) ? "1" : "0");
        return o;
    }

    /** The user itself: its view plus mobile and token. */
    private JSONObject own(User u) {
        // Built with the user as its own viewer, so is_follow is always "0" here, because
        // followUser refuses self-follows.
        JSONObject o = user(u, u);
        o.put("user_mobile", u.mobile);
        o.put("user_token", u.token);
        return o;
    }

    // ---------------------------------------------------------------- videos, shares, likes, comments

    private void videoRoutes() {
        routes.put("Video/publishVideo", r -> {
            User me = r.login();
            // A video part is required; the cover comes from an uploaded file_share, or else the
            // share_image field exactly as sent, which may be "".
            if (!r.files.containsKey("file_video")) {
                throw new Fail("请选择要发布的视频");
            }
            Video v = new Video();
            v.id = String.valueOf(nextId++);
            v.userId = me.id;
            v.name = r.get("video_name");
            v.url = fileUrl(r, "file_video", "");
            v.image = fileUrl(r, "file_share", r.get("share_image"));
            v.time = r.get("video_time");
            v.catId = r.get("video_cat_id");
            v.themeId = r.get("theme_id");
            v.topicIds = r.get("topic_ids");
            v.uptime = now();
            videos.put(v.id, v);
            // Publishing also creates the origin share (isShare "0") with the video's category and
            // name, so the video gets the next id and its share the one after, e.g. video 5 and
            // share 6; the reply is that share's view.
            return share(newShare(me, v, v.catId, v.name, v.image, "0"), me);
        });
        routes.put("Share/shareVideo", r -> {
            User me = r.login();
            Video v = videos.get(r.get("share_video_id"));
            if (v == null) {
                throw new Fail("该视频已被删除");
            }
            // Empty share_name and share_image fall back to the video's values, but the category
            // comes only from share_cat_id and may be "".
            newShare(me, v, r.get("share_cat_id"), r.get("share_name").isEmpty() ? v.name : r.get("share_name"),
                    r.get("share_image").isEmpty() ? v.image : r.get("share_image"), "1");
            return ok("分享成功");
        });
        routes.put("Share/delShareVideo", r -> {
            User me = r.login();
            Share s = shares.get(r.get("share_id"));
            if (s == null || !s.userId.equals(me.id)) {
                throw new Fail("只能删除自己的视频");
            }
            // Deleting the share of one's own upload deletes the video with all its shares.
            Predicate<Share> gone = s.isShare.equals("0") ? x -> x.videoId.equals(s.videoId) : x -> x == s;
            // The ids are collected before anything is removed, so the map is not changed while it
            // is being streamed.
            List<String> ids = shares.values().stream().filter(gone).map(x -> x.id).collect(Collectors.toList());
            shares.keySet().removeAll(ids);
            comments.removeIf(c -> ids.contains(c.shareId));
            if (s.isShare.equals("0")) {
                videos.remove(s.videoId);
                // A like key is "user>video", so the suffix ">5" matches like "1>5" but not
                // "1>15"; deleting only a reshare keeps the video and its likes.
                likes.removeIf(l -> l.endsWith(">" + s.videoId));
            }
            return ok("删除成功");
        });
        routes.put("Video/zanVideo", r -> {
            User me = r.login();
            // Likes belong to the video, so liking it through any of its shares counts once for
            // all of them.
            if (!videos.containsKey(r.get("video_id"))) {
                throw new Fail("该视频已被删除");
            }
            if (!likes.add(me.id + ">" + r.get("video_id"))) {
                throw new Fail("您已经赞过了");
            }
            return ok("点赞成功");
        });
        routes.put("Video/getZanUsers", r -> page(r, pairs(likes, 1, r.get("video_id")).stream()
                .map(id -> user(users.get(id), r.me)).collect(Collectors.toList())));
        routes.put("Share/getShareVideos", r -> page(r, feed(inCat(r.get("cat_id")), r.me)));
        // Same category feed, but opened at share_id and running from it toward older shares.
        routes.put("Share/getShareVideosInfo", r -> page(r, feed(from(inCat(r.get("cat_id")), r.get("share_id")), r.me)));
        routes.put("Share/getShareVideoInfo", r -> {
            Share s = shares.get(r.get("share_id"));
            if (s == null) {
                throw new Fail("该视频已被删除");
            }
            // Every detail fetch counts as a play. The video is always present because deleting an
            // upload removes the video together with all its shares.
            videos.get(s.videoId).plays++;
            return share(s, r.me);
        });
        routes.put("Share/search", r -> {
            String k = r.get("keyword");
            // An empty keyword is counted too, and since contains("") is true it returns every
            // share.
            searchCounts.merge(k, 1, Integer::sum);
            // Matches the share name, the video name or the nick of the user who made the share.
            return page(r, feed(s -> s.name.contains(k) || videos.get(s.videoId).name.contains(k)
                    || users.get(s.userId).nick.contains(k), r.me));
        });
        // inTopic keeps only origin shares, so a reshare never appears twice in a topic.
        routes.put("Topic/getTopicVideos", r -> page(r, feed(inTopic(r.get("topic_id")), r.me)));
        routes.put("Topic/getTopicVideosInfo", r -> page(r, feed(from(inTopic(r.get("topic_id")), r.get("share_id")), r.me)));
        // Only the user's uploads; User/getUserShare below also includes reshares.
        routes.put("Video/getUserVideos", r -> page(r, feed(s -> s.userId.equals(r.get("user_id")) && s.isShare.equals("0"), r.me)));
        routes.put("User/getUserShare", r -> page(r, feed(s -> s.userId.equals(r.get("user_id")), r.me)));
        routes.put("User/getUserZanVideos", r -> {
            User me = r.login();
            // Video ids come back newest-liked first and each is shown through its origin share.
            // origin's get() would throw if none existed, but deleting an upload also removes its
            // likes, so a liked video always has one.
            return page(r, pairs(likes, 0, me.id).stream().map(id -> share(origin(id), me)).collect(Collectors.toList()));
        });
        // share_ids is a comma list: unknown or deleted ids are skipped, the given order is kept
        // and the result is not paged.
        routes.put("User/playHistory", r -> list(Arrays.stream(r.get("share_ids").split(","))
                .filter(shares::containsKey).map(id -> share(shares.get(id), r.me)).collect(Collectors.toList())));

        routes.put("Comment/addComment", r -> {
            User me = r.login();
            if (!shares.containsKey(r.get("comment_share_id"))) {
                throw new Fail("该视频已被删除");
            }
            // Blank content is rejected after trimming, but the stored content keeps the text as
            // sent.
            if (r.get("comment_content").trim().isEmpty()) {
                throw new Fail("评论内容不能为空");
            }
            Comment c = new Comment();
            c.id = String.valueOf(nextId++);
            c.shareId = r.get("comment_share_id");
            c.userId = me.id;
            c.content = r.get("comment_content");
            // A user id to address, or "" for a plain comment.
            c.reply = r.get("comment_reply");
            c.time = now();
            comments.add(c);
            return ok("评论成功");
        });
        routes.put("Comment/getComments", r -> comments(r, c -> c.shareId.equals(r.get("share_id"))));
        routes.put("Comment/atMe", r -> {
            String me = r.login().id;
            return comments(r, c -> c.reply.equals(me));
        });
        routes.put("Comment/commentMy", r -> {
            String me = r.login().id;
            // Comments by other users on shares the caller owns; shares.get is safe because
            // deleting a share deletes its comments.
            return comments(r, c -> !c.userId.equals(me) && shares.get(c.shareId).userId.equals(me));
        });
        routes.put("Messages/feedback", r -> {
            if (r.get("feedback_content").trim().isEmpty()) {
                throw new Fail("请输入反馈内容");
            }
            // Anonymous feedback is allowed and stored with "" as the user id.
            feedback.add(new String[]{r.me == null ? "" : r.me.id, r.get("feedback_content"), r.get("feedback_contact")});
            return ok("感谢您的反馈");
        });
    }

    private Share newShare(User u, Video v, String catId, String name, String image, String isShare) {
        Share s = new Share();
        s.id = String.valueOf(nextId++);
        s.videoId = v.id;
        s.userId = u.id;
        s.catId = catId;
        s.name = name;
        s.image = image;
        s.isShare = isShare;
        s.uptime = now();
        // The security code is a single random long in hex.
        s.code = Long.toHexString(random.nextLong());
        shares.put(s.id, s);
        return s;
    }

    /** The share made when the video was published. */
    private Share origin(String videoId) {
        return shares.values().stream().filter(s -> s.videoId.equals(videoId) && s.isShare.equals("0")).findFirst().get();
    }

    /** Category "0" or none lists every share. */
    private static Predicate<Share> inCat(String catId) {
        // An empty or "0" category lists everything; any other value must equal the share's catId
        // exactly.
        return s -> catId.isEmpty() || catId.equals("0") || catId.equals(s.catId);
    }

    private Predicate<Share> inTopic(String topicId) {
        // Membership is by whole id after splitting, so topicIds "3,12" matches topic "12" but not
        // "1".
        return s -> s.isShare.equals("0") && Arrays.asList(videos.get(s.videoId).topicIds.split(",")).contains(topicId);
    }

    /** The shares matching filter, newest first, as seen by viewer. */
    private List<JSONObject> feed(Predicate<Share> filter, User viewer) {
        // shares is a LinkedHashMap filled in creation order, so reversing the list puts the
        // newest first.
        List<Share> list = shares.values().stream().filter(filter).collect(Collectors.toList());
        Collections.reverse(list);
        return list.stream().map(s -> share(s, viewer)).collect(Collectors.toList());
    }

    /** The swipe feed opened on one share: the feed from that share on. */
    private Predicate<Share> from(Predicate<Share> filter, String shareId) {
        Share start = shares.get(shareId);
        // Ids rise with creation, so keeping ids up to the start's id keeps the start share and
        // everything older; for shares 3, 6 and 9 starting at 6, the newest-first feed is 6 then
        // 3. An unknown share_id leaves only the filter.
        return s -> filter.test(s) && (start == null || Integer.parseInt(s.id) <= Integer.parseInt(start.id));
    }

    private JSONObject share(Share s, User viewer) {
        // The video and the owner must both exist; deletions keep this true by removing shares
        // together with their video.
        Video v = videos.get(s.videoId);
        User u = users.get(s.userId);
        JSONObject o = new JSONObject(true);
        o.put("share_id", s.id);
        o.put("share_name", s.name);
        o.put("share_image", s.image);
        o.put("share_uptime", s.uptime);
        o.put("is_share", s.isShare);
        o.put("security_code", s.code);
        o.put("video_id", v.id);
        o.put("video_name", v.name);
        o.put("video_url", v.url);
        o.put("video_time", v.time);
        o.put("video_cat_id", v.catId);
        o.put("video_uptime", v.uptime);
        o.put("video_play_count", String.valueOf(v.plays));
        o.put("video_zan_count", String.valueOf(pairs(likes, 1, v.id).size()));
        o.put("comment_count", String.valueOf(comments.stream().filter(c -> c.shareId.equals(s.id)).count()));
        o.put("is_zan", viewer != null && likes.contains(viewer.id + ">" + v.id) ? "1" : "0");
        o.put("is_follow", viewer != null && follows.contains(viewer.id + ">" + u.id) ? "1" : "0");
        o.put("user_id", u.id);
        o.put("user_nick_name", u.nick);
        o.put("user_image", u.image);
        JSONArray topics = new JSONArray();
        // Topics follow the seed order, and ids in topicIds that have no seeded topic are left
        // out.
        for (JSONObject t : seedList("topics")) {
            if (Arrays.asList(v.topicIds.split(",")).contains(t.getString("topic_id"))) {
                topics.add(topic(t));
            }
        }
        o.put("topics", topics);
        return o;
    }

    /** The comments matching filter, newest first. */
    private JSONObject comments(Req r, Predicate<Comment> filter) {
        List<JSONObject> list = new ArrayList<>();
        for (Comment c : comments) {
            if (!filter.test(c)) {
                continue;
            }
            User u = users.get(c.userId);
            JSONObject o = new JSONObject(true);
            o.put("comment_id", c.id);
            o.put("comment_content", c.content);
            o.put("comment_time", c.time);
            o.put("share_id", c.shareId);
            o.put("share_name", shares.get(c.shareId).name);
            o.put("user_id", u.id);
            o.put("user_nick_name", u.nick);
            o.put("user_image", u.image);
            o.put("comment_reply", c.reply);
            User to = users.get(c.reply);
            // The nick is "" when reply is empty or not a known user id.
            o.put("comment_reply_nick_name", to == null ? "" : to.nick);
            list.add(0, o);
        }
        return page(r, list);
    }

    // ---------------------------------------------------------------- seeded content

    private void contentRoutes() {
        // Seeded category lists are returned whole with no paging.
        routes.put("Share/getShareCats", r -> list(seedList("share_cats")));
        routes.put("Theme/getThemeCats", r -> list(seedList("theme_cats")));
        routes.put("Topic/getTopicCats", r -> list(seedList("topic_cats")));
        routes.put("Share/topSearches", r -> {
            // The seed's keywords, the most searched first.
            List<String> keys = seed.getJSONArray("top_searches").toJavaList(String.class);
            // Descending by search count; List.sort is stable, so keywords with equal counts keep
            // their seed order. Keywords that are not in the seed are never listed.
            keys.sort((a, b) -> searchCounts.getOrDefault(b, 0) - searchCounts.getOrDefault(a, 0));
            List<JSONObject> list = new ArrayList<>();
            for (String k : keys) {
                JSONObject o = new JSONObject(true);
                o.put("keyword", k);
                list.add(o);
            }
            return list(list);
        });
        routes.put("Topic/getTopics", r -> page(r, seedList("topics").stream()
                .filter(t -> inSeedCat(t, "topic_cat_id", r.get("cat_id"))).map(this::topic).collect(Collectors.toList())));
        routes.put("Topic/search", r -> page(r, seedList("topics").stream()
                .filter(t -> t.getString("topic_name").contains(r.get("keyword"))).map(this::topic).collect(Collectors.toList())));
        routes.put("Theme/getThemes", r -> page(r, seedList("themes").stream()
                .filter(t -> inSeedCat(t, "cat_id", r.get("cat_id"))).map(this::theme).collect(Collectors.toList())));
        // A single theme, not a page; the first seeded match wins.
        routes.put("Theme/getThemeInfo", r -> seedList("themes").stream()
                .filter(t -> t.getString("theme_id").equals(r.get("theme_id"))).findFirst()
                .map(this::theme).orElseThrow(() -> new Fail("该主题不存在")));
        routes.put("Banner/getBanner", r -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject b : seedList("banners")) {
                if (!b.getString("banner_location").equals(r.get("banner_location"))) {
                    continue;
                }
                JSONObject o = new JSONObject(true);
                o.put("banner_title", b.getString("banner_title"));
                o.put("banner_image", base + "seed/" + b.getString("image"));
                o.put("banner_location", b.getString("banner_location"));
                // Theme banners open their seeded theme; the others open the most liked share.
                String link = b.getString("theme_id");
                if (link == null) {
                    // Stream.max keeps the earlier element on ties, so among equally liked shares
                    // (every share of one video ties) the oldest is chosen.
                    link = shares.values().stream().max((a, c) -> likeCount(a) - likeCount(c)).map(s -> s.id).orElse(null);
                }
                // With no shares at all, banners without a theme_id are left out of the reply.
                if (link != null) {
                    o.put("banner_link", link);
                    list.add(o);
                }
            }
            return list(list);
        });
    }

    private int likeCount(Share s) {
        // Counts the likes of the share's video, which all of that video's shares have in common.
        return pairs(likes, 1, s.videoId).size();
    }

    private List<JSONObject> seedList(String key) {
        return seed.getJSONArray(key).toJavaList(JSONObject.class);
    }

    private static boolean inSeedCat(JSONObject item, String key, String catId) {
        // Same rule as inCat, applied to a seeded item's category field.
        return catId.isEmpty() || catId.equals("0") || catId.equals(item.getString(key));
    }

    /** A seeded topic with its video and play counts. */
    private JSONObject topic(JSONObject t) {
        String id = t.getString("topic_id");
        // Counts videos (that is, uploads), not shares, and sums their plays.
        List<Video> vs = videos.values().stream().filter(v -> Arrays.asList(v.topicIds.split(",")).contains(id))
                .collect(Collectors.toList());
        JSONObject o = new JSONObject(true);
        o.put("topic_id", id);
        o.put("topic_cat_id", t.getString("topic_cat_id"));
        o.put("topic_name", t.getString("topic_name"));
        o.put("topic_brief", t.getString("topic_brief"));
        o.put("topic_image", base + "seed/" + t.getString("image"));
        o.put("topic_uptime", t.getString("topic_uptime"));
        o.put("topic_video_count", String.valueOf(vs.size()));
        o.put("topic_play_count", String.valueOf(vs.stream().mapToInt(v -> v.plays).sum()));
        return o;
    }

    private JSONObject theme(JSONObject t) {
        String id = t.getString("theme_id");
        JSONObject o = new JSONObject(true);
        o.put("theme_id", id);
        o.put("theme_name", t.getString("theme_name"));
        o.put("theme_brief", t.getString("theme_brief"));
        o.put("theme_uptime", t.getString("theme_uptime"));
        o.put("user_nick_name", t.getString("user_nick_name"));
        o.put("theme_image", base + "seed/" + t.getString("image"));
        // Every theme points to the same seed/video.mp4; only the download URL is built from the
        // theme id.
        o.put("theme_video_url", base + "seed/video.mp4");
        o.put("theme_download_url", base + "theme/" + id + ".zip");
        // publishVideo stores "" when theme_id is missing, so such videos count toward no seeded
        // theme.
        o.put("theme_create_count", String.valueOf(videos.values().stream().filter(v -> v.themeId.equals(id)).count()));
        return o;
    }

    // ---------------------------------------------------------------- helpers

    /** One page of items, with records = item count and total = page count. */
    private static JSONObject page(Req r, List<JSONObject> items) {
        int page = 1;
        try {
            // A missing or non-numeric page reads as 1, and 0 or a negative page is raised to 1.
            page = Math.max(1, Integer.parseInt(r.get("page")));
        } catch (NumberFormatException ignored) {
        }
        JSONObject o = new JSONObject(true);
        o.put("records", String.valueOf(items.size()));
        o.put("page", String.valueOf(page));
        o.put("pageSize", String.valueOf(PAGE_SIZE));
        // Ceiling division: 23 items give (23 + 9) / 10 = 3 pages, and 0 items give 0.
        o.put("total", String.valueOf((items.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        // Clamped so a page past the end returns an empty list; page 3 of 23 items gives the slice
        // from 20 to 23.
        int from = Math.min(items.size(), (page - 1) * PAGE_SIZE);
        o.put("list", items.subList(from, Math.min(items.size(), from + PAGE_SIZE)));
        return o;
    }

    /** An unpaged list: a single page. */
    private static JSONObject list(List<JSONObject> items) {
        JSONObject o = new JSONObject(true);
        o.put("records", String.valueOf(items.size()));
        o.put("page", "1");
        // pageSize equals the item count, and total is "0" for an empty list.
        o.put("pageSize", String.valueOf(items.size()));
        o.put("total", items.isEmpty() ? "0" : "1");
        o.put("list", items);
        return o;
    }

    private static JSONObject ok(String msg) {
        JSONObject o = new JSONObject(true);
        // This code is inside values; the reply's own state is set by call.
        o.put("code", "1");
        o.put("msg", msg);
        return o;
    }

    /** URL of the uploaded part `part`, or fallback when none came. */
    private String fileUrl(Req r, String part, String fallback) {
        // files maps a part name to a stored file name, which is served under base + "files/".
        return r.files.containsKey(part) ? base + "files/" + r.files.get(part) : fallback;
    }

    private static String now() {
        // A new formatter on every call, using the JVM's default time zone and second resolution.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
