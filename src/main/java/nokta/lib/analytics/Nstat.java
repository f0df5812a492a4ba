/*
 * Builds analytics tracking URLs for an Android app and sends them over OkHttp. Construction
 * stores device facts in a shared parameter map. executeFetchEventMap then downloads a JSON event
 * template asynchronously, fills event and sets isEventReady. executeUrlBuilder turns an event
 * name plus caller values into a query string by looking each placeholder name up in the merged
 * values, and executeRequest sends the result. Until the fetch succeeds, the builders and test
 * methods return an empty string or do nothing, so the fetch must come first.
 */
package nokta.lib.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Nstat {
    /**
     * Set only after a template parses fully; every URL builder and test method checks it before
     * touching event.
     */
    private boolean isEventReady = false;
    /**
     * Device values merged into every event's parameters; with the third constructor this is the
     * caller's own map, which gets written to.
     */
    private HashMap<String, String> paramsMap;
    /**
     * Replaced on each fetch; holds the base domain, the per-event g values and the per-event
     * placeholder lists.
     */
    private nokta.lib.analytics.model.Event event;
    private Context context;
    private OkHttpClient client;
    /**
     * Called from the OkHttp callback thread, not the caller's thread.
     */
    private Listener  listener;

    public class UserAgentInterceptor implements Interceptor {

        private final String userAgent;

        UserAgentInterceptor(String userAgent) {
            this.userAgent = userAgent;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // header() replaces any User-Agent already set, so every request through this client
            // carries this fixed string.
            Request requestWithUserAgent = originalRequest.newBuilder()
                    .header("User-Agent", userAgent)
                    .build();
            return chain.proceed(requestWithUserAgent);
        }
    }

    public Nstat(Context context) {
        this.context = context;
        // Only this constructor adds the User-Agent interceptor; clients passed to the other
        // constructors are used unchanged.
        client = new OkHttpClient.Builder()
                .addInterceptor(new UserAgentInterceptor("Mozilla/5.0 (Linux; <Android Version>; <Build Tag etc.>) AppleWebKit/<WebKit Rev> (KHTML, like Gecko) Chrome/<Chrome Rev> Mobile Safari/<WebKit Rev>"))
                .build();
        paramsMap = new HashMap<>();
        executeInitializeNstat();
    }

    public Nstat(Context context, OkHttpClient client) {
        this.context = context;
        this.client = client;
        paramsMap = new HashMap<>();
        executeInitializeNstat();
    }

    public Nstat(Context context, OkHttpClient client, HashMap<String, String> paramsHashMap) {
        this.context = context;
        this.client = client;
        // The map must be non-null, because executeInitializeNstat writes into it right away.
        this.paramsMap = paramsHashMap;
        executeInitializeNstat();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @SuppressLint("HardwareIds")
    private void executeInitializeNstat(){
        String agent = (Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.RELEASE).replace(" ","");
        // The device id is Settings.Secure.ANDROID_ID.
        paramsMap.put("deviceid", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        paramsMap.put("agent", agent);
        paramsMap.put("os", "android");

        // The masked size is compared with >= LARGE, so both large and xlarge layouts count as
        // tablets.
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
            paramsMap.put("dt", "tablet");
        else
            paramsMap.put("dt", "phone");
    }

    public void executeFetchEventMap(String url) {
        Log.i("Analytics", "executeFetchEventMap initiated");
        Request request = new Request.Builder().url(url).build();
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success response is closed before throwing, so the body is never read.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }

                final String finalJson = response.body().string();
                response.body().close();

                // event is replaced before parsing, so a failed parse leaves it holding only the
                // entries read before the error.
                event = new nokta.lib.analytics.model.Event();

                try {
                    // The expected shape is data containing playername, base and events; events
                    // holds groups, and each group maps event names to objects.
                    JSONObject parentJson = new JSONObject(finalJson).getJSONObject("data");

                    if (parentJson.has("playername")) {
                        // The map may have been set to null through the third constructor's
                        // argument, so it is recreated here.
                        if (paramsMap == null)
                            paramsMap = new HashMap<>();
                        paramsMap.put("playername", parentJson.getString("playername"));
                    }

                    if (parentJson.has("base"))
                        event.setDomain(parentJson.getString("base"));

                    if (parentJson.has("events")) {
                        JSONObject events = parentJson.getJSONObject("events");
                        Iterator<String> eventKeys = events.keys();
                        while (eventKeys.hasNext()) {
                            // Only the group level is walked; event names from different groups
                            // share one map, so a repeated name keeps the last one.
                            JSONObject eventParent = events.getJSONObject(eventKeys.next());
                            Iterator<String> eventKeysParent = eventParent.keys();
                            while (eventKeysParent.hasNext()) {
                                String eventKey = eventKeysParent.next();
                                JSONObject eventValue = eventParent.getJSONObject(eventKey);

                                Iterator<String> evKey = eventValue.keys();

                                HashMap<String, ArrayList<String>> eventMap = new HashMap<>();
                                while (evKey.hasNext()) {
                                    String valKey = evKey.next();
                                    // For example, {"start":{"g":"x","p":["videoid","time"]}}
                                    // stores G["start"]="x" and
                                    // params["start"]={"p":["videoid","time"]}; g itself never
                                    // enters eventMap.
                                    switch (valKey) {
                                        case "g":
                                            event.getG().put(eventKey, eventValue.getString("g"));
                                            break;
                                        default:
                                            ArrayList<String> stringList = new ArrayList<>();
                                            // Every key other than g must hold a JSON array;
                                            // anything else throws JSONException, which ends
                                            // parsing and leaves isEventReady unchanged.
                                            for (int i = 0; i < eventValue.getJSONArray(valKey).length(); i++) {
                                                stringList.add(eventValue.getJSONArray(valKey).get(i).toString());
                                            }
                                            eventMap.put(valKey, stringList);
                                            break;
                                    }
                                }
                                event.getParamsHashMap().put(eventKey, eventMap);
                            }
                        }
                    }
                    // Reached only when the whole template parsed without a JSONException.
                    isEventReady = true;
                    if (listener != null) {
                        listener.onEventTemplateFetched();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds, at 4000 ms progress, the URL for every event whose name lacks "notification" from a
     * fixed sample parameter set. The URLs are only logged, not sent.
     */
    public void executeTest() {
        if (isEventReady) {
            HashMap<String, String> testMap = new HashMap<>();
            testMap.put("adCatId", "sample_ugc_oyun");
            testMap.put("adTimeout", "2");
            testMap.put("adVideoStartTimeout", "3");
            testMap.put("adVastTimeout", "2");
            testMap.put("contenttype", "n");
            testMap.put("catid", "17");
            testMap.put("duration", "1181");
            testMap.put("info", "9477690@34891348@34891348@17:31@a@");
            testMap.put("listid", "0");
            testMap.put("iv", "");
            testMap.put("trafficsource", "other");
            testMap.put("trafficoutsource", "inside");
            testMap.put("userid", "34891348");
            testMap.put("videoid", "9477690");
            testMap.put("virgulid", "");
            testMap.put("wvid", "undefined");
            testMap.put("type", "preroll");

            for (String key : event.getParamsHashMap().keySet()) {
                if (!key.contains("notification"))
                    executeUrlBuilder(key, testMap, 4000);
            }
        }
    }

    /**
     * The counterpart of executeTest: it builds URLs only for events whose names contain
     * "notification".
     */
    public void executeNotificationTest() {
        if (isEventReady) {
            HashMap<String, String> testMap = new HashMap<>();
            testMap.put("id", "562f58e49f72105d2d8b4578");
            testMap.put("type", "video");
            testMap.put("event", "impression");

            for (String key : event.getParamsHashMap().keySet()) {
                if (key.contains("notification"))
                    executeUrlBuilder(key, testMap, 4000);
            }
        }
    }

    /**
     * The method must be an event name from the fetched template; otherwise the eventMap lookup
     * returns null and the loop throws NullPointerException. eventParams is changed in place:
     * device values overwrite keys with the same name, and timing keys are written into it.
     */
    public String executeUrlBuilder(String method, HashMap<String, String> eventParams, long progress) {
        String url = "";
        if (isEventReady) {
            if (eventParams == null)
                eventParams = new HashMap<>();
            eventParams.putAll(paramsMap);

            url += event.getDomain() + "?m=" + method + "&g=";

            // A missing g entry gives "d", and the literal string "null" gives an empty g value.
            if (event.getG().get(method) != null) {
                if (!event.getG().get(method).equals("null"))
                    url += event.getG().get(method);
            } else
                url += "d";

            HashMap<String, ArrayList<String>> eventMap = event.getParamsHashMap().get(method);

            // HashMap order decides the parameter order. Example: {"p":["videoid","time"]} with
            // videoid=9 and progress 4000 adds "&p=9:4".
            for (String key : eventMap.keySet()) {
                for (int i = 0; i < eventMap.get(key).size(); i++) {
                    if (i != 0)
                        url += ":";
                    else
                        url += "&" + key + "=";

                    // A progress of zero skips timing, so any time values the caller already
                    // supplied are used as given.
                    if (progress != 0)
                        executeTimeBuilder(eventParams, eventMap.get(key).get(i), progress);

                    // A placeholder with no value adds nothing, but its ":" separator stays, which
                    // keeps the positions within a list fixed.
                    if (eventParams.get(eventMap.get(key).get(i)) != null && !eventParams.get(eventMap.get(key).get(i)).isEmpty() && !eventParams.get(eventMap.get(key).get(i)).equals(""))
                        url += eventParams.get(eventMap.get(key).get(i));
                }
            }
            Log.i("Analytics", "Nstat: " + method + ": " + url);
        }
        return url;
    }

    public String executeAdUrlBuilder(String ird, String cid, String requestid, String cachebuster, String userId) {
        String url = "";
        // The tracker base comes from a system property, with a built-in default when it is unset.
        String base = System.getProperty("nokta.nstat.tracker.url", "http://tracker.example/tck/");
        String groups = "&l=";
        // The values are concatenated without URL encoding, and l is always sent empty.
        url += base + ird + "/" + cid + "?r=" + requestid + "&cs=" + cachebuster + "&userId=" + userId + groups + "&t=notification";
        Log.i("Analytics", "Nstat: " + ird + ": " + url);
        return url;
    }

    /**
     * execute() blocks until the response arrives, so this must run off the Android main thread,
     * where network calls throw.
     */
    public void executeRequest(String method, String url) {
        if (paramsMap == null)
            paramsMap = new HashMap<>();
        paramsMap.putAll(paramsMap);
        
        Log.i("Analytics", "Request URL: " + url);

        try {
            // An empty or malformed url makes new URL throw MalformedURLException, an IOException,
            // which the catch below logs.
            Request request = new Request
                    .Builder()
                    .url(new URL(url))
                    .build();
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            if (response.isSuccessful())
                Log.i("Analytics", "Sent successfully: " + method);
            response.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void executeRequest(String method, String url, HashMap<String, String> eventParams) {
        if (eventParams == null)
            eventParams = new HashMap<>();
        // The merged values are used here only to log the percent value for the "alive" method.
        eventParams.putAll(paramsMap);

        Log.i("Analytics", "Request URL: " + url);

        try {
            Request request = new Request
                    .Builder()
                    .url(new URL(url))
                    .build();
            Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
            if (response.isSuccessful())
                Log.i("Analytics", "Sent successfully: " + ((method.equals("alive")) ? method + ":" + eventParams.get("percent") : method));
            response.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Fills the timing placeholders from the playback progress given in milliseconds
    private void executeTimeBuilder(HashMap<String,String> param, String key , long progress) {
        // The cast to int applies before the division, and the seconds are truncated: 4500 gives
        // "4". The three load keys get a 100 ms range, so 4000 gives "4000-4100"; other keys leave
        // param unchanged.
        switch (key) {
            case "time":
                param.put("time", String.valueOf((int) progress / 1000));
                break;
            case "skiptime":
                param.put("skiptime", String.valueOf((int) progress / 1000));
                break;
            default:
                String time = String.valueOf((int) progress) + "-" + String.valueOf((int) progress + 100);

                switch (key) {
                    case "starttime":
                        param.put("starttime", time);
                        break;
                    case "initbuffertime":
                        param.put("initbuffertime", time);
                        break;
                    case "loadtime":
                        param.put("loadtime", time);
                        break;
                }
                break;
        }
    }

    /**
     * Tells the client that the template has been fetched and that URL building now works.
     */
    public interface Listener {
        void onEventTemplateFetched();
    }
}
