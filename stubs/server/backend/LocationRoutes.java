// Part of a small working replacement of the app's backend server, for tests and local runs; it is
// not the real server. Handler of the location picker's route: the logged-in user's usual
// (delivery) addresses with their coordinates, kept here per user and seeded from the
// "usual_addresses" section of seed.json. Keys follow the app's Address model.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LocationRoutes {

    /** Each user's usual addresses (uid -> Address objects). */
    private final Map<Long, List<JsonObject>> usualAddresses = new HashMap<>();

    LocationRoutes(Store store) {
        for (JsonElement e : store.list("usual_addresses")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            long uid = a.remove("uid").getAsLong();
            List<JsonObject> list = usualAddresses.get(uid);
            if (list == null) {
                list = new ArrayList<>();
                usualAddresses.put(uid, list);
            }
            list.add(a);
        }
    }

    void addTo(Map<String, BackendServer.Route> routes) {
        routes.put("user-address/usuallist", this::usualList);
    }

    /** GET user-address/usuallist (no params): List&lt;Address&gt; of the current user, with lat/lng. */
    private Object usualList(Call c) {
        long uid = c.user().get("uid").getAsLong();
        JsonArray out = new JsonArray();
        List<JsonObject> list = usualAddresses.get(uid);
        if (list != null) {
            for (JsonObject a : list) {
                out.add(a.deepCopy());
            }
        }
        return out;
    }
}
