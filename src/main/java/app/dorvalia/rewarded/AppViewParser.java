/*
 * Performs one asynchronous ad-configuration request and copies the JSON reply into shared state.
 * execute() enqueues the call through FirebasePerfOkHttpClient. The reply's "sessions",
 * "templates", "rules", "ads" and "profile" sections are written into the Ads singleton, and a
 * "rewarded" ad goes into RewardedVideoManager. The listener then gets onSuccess with the refresh
 * delay, or onFailed if the network call fails or no usable refresh value is found. The Builder
 * does no checks, so client, request and listener must all be set before execute().
 */
package app.dorvalia.rewarded;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppViewParser {
    private final String TAG = "Ads.AppViewParser";
    private Request request;
    private Context context;
    private OkHttpClient client;
    private AppViewParserListener listener;

    private AppViewParser() {

    }

    public void execute() {
        ArrayList<Object> objects = new ArrayList<>();

        // OkHttp runs these callbacks on its background threads, not the main thread, so listeners
        // must not touch views directly.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(TAG, "Failed");
                e.printStackTrace();
                listener.onFailed();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body into memory as one string before any parsing.
                String body = response.body().string();
                response.body().close();
                Log.i(TAG, response.request().url().toString());
                Log.i(TAG, body);

                JSONObject jsonObject;
                // Sections are applied one at a time. If a later section throws JSONException, the
                // earlier ones stay applied and the rest are skipped, and the refresh check below
                // still runs.
                try {
                    jsonObject = new JSONObject(body);
                    if (jsonObject.has("sessions")) {
                        JSONArray jsonSessions = jsonObject.getJSONArray("sessions");
                        for (int i = 0; i < jsonSessions.length(); i ++) {
                            Session session = JSON.parseObject(jsonSessions.getJSONObject(i).toString(), Session.class);
                            for (Integer zone : session.getZones()) {
                                // A zone keeps the first session ever stored for it, across this
                                // and earlier responses. Sessions A with zones [1,2] and B with
                                // zones [2,3] give 1 to A, 2 to A and 3 to B, and a later response
                                // cannot replace them. Each stored session starts with its full
                                // duration as its remaining time.
                                if (Ads.getInstance().getSessions().get(zone) == null) {
                                    session.setSessionTime(session.getSession());
                                    Ads.getInstance().getSessions().put(zone, session);
                                }
                            }
                        }
                    }
                    if (jsonObject.has("templates")) {
                        JSONObject templates = jsonObject.getJSONObject("templates");
                        if (templates.has("nielsen")) {
                            Ads.getInstance().setNielsen(templates.getString("nielsen"));
                        }
                    }
                    if (jsonObject.has("rules")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("rules");
                        // An empty "rules" array keeps the previous rules; a non-empty one
                        // replaces them entirely.
                        if (jsonArray.length() > 0) {
                            Ads.getInstance().getRules().clear();
                        }
                        for (int i = 0; i < jsonArray.length(); i ++) {
                            Ads.getInstance().getRules().add(jsonArray.getString(i));
                        }
                    }
                    if (jsonObject.has("ads")) {
                        JSONObject ads = jsonObject.getJSONObject("ads");

                        Iterator<String> adsKeys = ads.keys();
                        while (adsKeys.hasNext()) {
                            String adKey = adsKeys.next();
                            // Entries that are not objects, lack "type" or have a type other than
                            // "rewarded" are ignored.
                            if (ads.get(adKey) instanceof JSONObject) {
                                JSONObject ad = ads.getJSONObject(adKey);
                                if (ad.has("type")) {
                                    String type = ad.getString("type");
                                    switch (type) {
                                        case "rewarded":
                                            // fastjson fills the object through its setters, so
                                            // setView turns "view" into an OkHttp Request.
                                            RewardedVideo rw = JSON.parseObject(ad.toString(), RewardedVideo.class);
                                            // The ad's key is read as a zone number and links the
                                            // ad to the session stored for that zone, if any.
                                            // "sessions" is parsed first, so sessions from this
                                            // same response are found.
                                            if (Ads.getInstance().getSessions().get(Integer.parseInt(adKey)) != null) {
                                                rw.setSession(Ads.getInstance().getSessions().get(Integer.parseInt(adKey)));
                                            }
                                            // Each rewarded entry replaces the manager's current
                                            // one, so only the last one iterated remains.
                                            RewardedVideoManager.getInstance().setRewardedVideo(rw);
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    if (jsonObject.has("profile")) {
                        // A new map replaces the old one, so profile keys missing from this
                        // response are dropped; every value is read through getString.
                        HashMap<String, String> profiles = new HashMap<>();
                        JSONObject jsonProfile = jsonObject.getJSONObject("profile");
                        Iterator<String> profileKeys = jsonProfile.keys();
                        while (profileKeys.hasNext()) {
                            String key = profileKeys.next();
                            profiles.put(key, jsonProfile.getString(key));
                        }
                        Ads.getInstance().setProfiles(profiles);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // "refresh" is in seconds and is converted to milliseconds. If the body is not
                    // JSON, or "refresh" is missing or not an integer, onFailed is called instead of
                    // onSuccess, so AdManager schedules no further refresh.
                    listener.onSuccess(objects, Ads.getInstance().getSessions(), new JSONObject(body).getInt("refresh") * 1000);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onFailed();
                }
            }
        });
    }

    public static class Builder {
        private AppViewParser appViewParser;

        public Builder() {
            appViewParser = new AppViewParser();
        }

        public Builder request(Request request) {
            this.appViewParser.request = request;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.appViewParser.client = client;
            return this;
        }

        public Builder context(Context context) {
            this.appViewParser.context = context;
            return this;
        }

        public Builder listener(AppViewParserListener appViewParserListener) {
            this.appViewParser.listener = appViewParserListener;
            return this;
        }

        public AppViewParser build() {
            return this.appViewParser;
        }
    }
}
