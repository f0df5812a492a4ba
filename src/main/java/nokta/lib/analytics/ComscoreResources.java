/*
 * Builds the string maps of comScore streaming labels for a content play and for an ad play. The
 * content method starts from fixed defaults, copies selected entries of two caller maps under
 * label names, logs every resulting pair and returns the map; the ad method does the same with
 * only a duration.
 */
package nokta.lib.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

@SuppressWarnings("ALL")
public class ComscoreResources {

    /*
        Create a hash map of comScore tags:

        ns_st_sn: *null
        ns_st_en: *null
        ns_st_ti: *null
        ns_st_tdt: *null
        ns_st_ia: 0
        ns_st_ce: 0
        ns_st_ci: id
        ns_st_pr: title
        ns_st_ep: title
        ns_st_pu: channelname
        ns_st_ge: catname
        ns_st_st: comscorestrtag
        ns_st_ddt: adddate
        ns_st_cl: duration

        c3: channelname
        c4: comscorestrtag
        c6: title
    */
    public HashMap<String, String> generatePlayVideoContentHashmap(HashMap<String, String> mainInfos, HashMap<String, String> infos) {
        // A fresh map is built on each call, so callers own the result and may change it.
        HashMap<String, String> map = new HashMap<>();

        // These are fixed defaults; no key copied below uses these names, so they are never
        // overwritten.
        map.put("ns_st_sn", "*null");
        map.put("ns_st_en", "*null");
        map.put("ns_st_ti", "*null");
        map.put("ns_st_tdt", "*null");
        map.put("ns_st_ia", "0");
        map.put("ns_st_ce", "0");

        // Only the keys id and title are read; any other key is ignored, and a missing key leaves
        // its labels out of the result. Both mainInfos and infos must be non-null, since keySet is
        // called on each.
        for (String key : mainInfos.keySet()) {
            switch (key) {
                case "id":
                    map.put("ns_st_ci", mainInfos.get(key));
                    break;

                case "title":
                    map.put("ns_st_pr", mainInfos.get(key));
                    map.put("ns_st_ep", mainInfos.get(key));
                    map.put("c6", mainInfos.get(key));
                    break;
            }
        }

        // This loop writes labels disjoint from the first loop, so the order of the two loops does
        // not change the result.
        for (String key : infos.keySet()) {
            switch (key) {
                case "duration":
                    map.put("ns_st_cl", infos.get(key));
                    break;

                case "channelname":
                    map.put("ns_st_pu", infos.get(key));
                    map.put("c3", infos.get(key));
                    break;

                case "catname":
                    map.put("ns_st_ge", infos.get(key));
                    break;

                case "adddate":
                    map.put("ns_st_ddt", infos.get(key));
                    break;

                case "comscorestrtag":
                    map.put("ns_st_st", infos.get(key));
                    map.put("c4", infos.get(key));
                    break;
            }
        }

        // HashMap order is unspecified, so the log lines come in no fixed order.
        for (String key : map.keySet()) {
            Log.i("Analytics", "ComscoreResources: [" + key + ": " + map.get(key) + "]");
        }

        return map;
    }

    /*
        Create a hash map of comScore tags:

        ns_st_cl: duration
    */
    public HashMap<String, String> generatePlayAdvertisementHashmap(long duration) {
        HashMap<String, String> map = new HashMap<>();

        // A duration of 15000 becomes "15000"; the value is passed through with no unit
        // conversion.
        map.put("ns_st_cl", String.valueOf(duration));

        for (String key : map.keySet()) {
            Log.i("Analytics", "ComscoreResources: [" + key + ": " + map.get(key) + "]");
        }

        return map;
    }
}
