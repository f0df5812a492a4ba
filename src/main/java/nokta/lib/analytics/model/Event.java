package nokta.lib.analytics.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The event template Nstat fills from the fetched JSON - the tracking domain, each event's "g"
 * value and each event's parameter lists.
 */
public class Event {
    private String domain;
    private HashMap<String, String> g = new HashMap<>();
    private HashMap<String, HashMap<String, ArrayList<String>>> paramsHashMap = new HashMap<>();

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public HashMap<String, String> getG() {
        return g;
    }

    public HashMap<String, HashMap<String, ArrayList<String>>> getParamsHashMap() {
        return paramsHashMap;
    }
}
