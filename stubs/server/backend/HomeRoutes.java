// Part of a small working replacement of the app's backend server, for tests and local runs; it is
// not the real server. Handlers of the routes of the home, find and group tabs and their pages:
// the find page (doyens by category with the caller's follow state), a category's doyen list, the
// article specials, and photo posts (晒图) on a topic. Doyens, doyen categories, articles and
// specials come from the seed; follows from the shared Store.follows (user-follow/* change it);
// posts are kept here. Keys follow the app's RespDiscovery, DoyenCate, Doyen, RespDoyen,
// RespArtSpecial and ArtSpecial models.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class HomeRoutes {

    private final Store store;
    /** Photo posts per topic id (tid -> posts {uid, content, picture, dateline}), oldest first. */
    final Map<String, List<JsonObject>> topicPosts = new HashMap<>();

    HomeRoutes(Store store) {
        this.store = store;
    }

    void addTo(Map<String, BackendServer.Route> routes) {
        routes.put("find-main/", this::find);
        routes.put("butler-doyen/list", this::doyenList);
        routes.put("butler-article/special", this::specials);
        routes.put("topic-main/comment", this::postComment);
    }

    /** GET find-main/: RespDiscovery {doyen: [DoyenCate {doyen_type, name, list: [Doyen]}]}. */
    private Object find(Call c) {
        JsonObject user = c.userOrNull();
        JsonArray cates = new JsonArray();
        for (JsonElement e : store.list("doyen_categories")) {
            JsonObject cate = e.getAsJsonObject().deepCopy();
            cate.add("list", doyens(cate.get("doyen_type").getAsString(), user));
            cates.add(cate);
        }
        JsonObject data = new JsonObject();
        data.add("doyen", cates);
        return data;
    }

    /** GET butler-doyen/list, param doyen_type: RespDoyen {list: [Doyen]} of that category. */
    private Object doyenList(Call c) {
        String type = c.need("doyen_type", "请选择达人类别");
        if (store.find("doyen_categories", "doyen_type", type) == null) {
            throw new Call.Fail("达人类别不存在");
        }
        JsonObject data = new JsonObject();
        data.add("list", doyens(type, c.userOrNull()));
        return data;
    }

    /** GET butler-article/special: RespArtSpecial {list: [ArtSpecial]} with each special's article count. */
    private Object specials(Call c) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.list("specials")) {
            JsonObject special = e.getAsJsonObject().deepCopy();
            int count = 0;
            for (JsonElement a : store.list("articles")) {
                if (special.get("cate_id").getAsString().equals(Store.text(a.getAsJsonObject(), "cate_id", ""))) {
                    count++;
                }
            }
            special.addProperty("article_num", String.valueOf(count));
            list.add(special);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return data;
    }

    /**
     * POST topic-main/comment, params tid, content, picture (optional, comma-joined URLs of files
     * uploaded to this server): keeps the post on the topic; {} with msg "发布成功".
     */
    private Object postComment(Call c) {
        JsonObject user = c.user();
        String tid = c.need("tid", "缺少话题");
        String content = c.need("content", "请输入内容");
        if (content.length() > 200) {
            throw new Call.Fail("内容不能超过200字");
        }
        String picture = c.str("picture", "");
        List<String> urls = picture.isEmpty() ? new ArrayList<String>() : Arrays.asList(picture.split(","));
        if (urls.size() > 6) {
            throw new Call.Fail("最多6张图片");
        }
        String prefix = c.baseUrl + "upload/";
        for (String url : urls) {
            String n = url.startsWith(prefix) && url.endsWith(".png") ? url.substring(prefix.length(), url.length() - 4) : "";
            if (!n.matches("\\d{1,9}") || Integer.parseInt(n) >= store.uploads.size()) {
                throw new Call.Fail("图片不存在");
            }
        }
        JsonObject post = new JsonObject();
        post.addProperty("uid", user.get("uid").getAsLong());
        post.addProperty("content", content);
        post.addProperty("picture", picture);
        post.addProperty("dateline", System.currentTimeMillis() / 1000);
        List<JsonObject> posts = topicPosts.get(tid);
        if (posts == null) {
            posts = new ArrayList<>();
            topicPosts.put(tid, posts);
        }
        posts.add(post);
        c.msg = "发布成功";
        return new JsonObject();
    }

    // ---- helpers ----

    /** The doyens of a category as Doyen: follows = seed count + app users following, isFollow for the user. */
    private JsonArray doyens(String type, JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.list("doyens")) {
            JsonObject d = e.getAsJsonObject();
            if (!type.equals(Store.text(d, "doyen_type", ""))) {
                continue;
            }
            JsonObject doyen = d.deepCopy();
            long doyenUid = Long.parseLong(d.get("userid").getAsString());
            int followers = 0;
            for (List<Long> followed : store.follows.values()) {
                if (followed.contains(doyenUid)) {
                    followers++;
                }
            }
            List<Long> mine = user == null ? null : store.follows.get(user.get("uid").getAsLong());
            doyen.addProperty("follows", d.get("follows").getAsInt() + followers);
            doyen.addProperty("isFollow", mine != null && mine.contains(doyenUid) ? 1 : 0);
            JsonObject cate = store.find("doyen_categories", "doyen_type", type);
            doyen.addProperty("name", cate.get("name").getAsString());
            int articles = 0;
            for (JsonElement a : store.list("articles")) {
                if (d.get("doyen_id").getAsString().equals(Store.text(a.getAsJsonObject(), "doyen_id", ""))) {
                    articles++;
                }
            }
            doyen.addProperty("article_num", String.valueOf(articles));
            list.add(doyen);
        }
        return list;
    }
}
