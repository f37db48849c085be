/*
 * Answers widget requests from one JSON tree that is read once at construction, and the
 * constructor fails if the file cannot be read or parsed. The lookup and the read marking both run
 * under the handler's lock, because markRead changes that shared tree. An unknown or absent userId
 * gives an empty widget list, and for a status call the result "ko".
 */
package com.samsung.overmob.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the gamification widgets at http://widgets.example/WidgetJG/: badges
 * (?widgetId=...), notifications (notification?...) and marking one read
 * (notificationStatus/?...&notificationId=N). Data per widget userId from
 * stubs/data/crm/widgets.json; the notifications' read status is state changed by the calls.
 * Replies come as JSONP, callback(<json>), when a callback is named.
 */
public class WidgetStub implements HttpHandler {

    private final JSONObject data;

    public WidgetStub() {
        try {
            data = new JSONObject(CrmStub.read(new File(StubServers.DIR, "data/crm/widgets.json")));
        } catch (Exception e) {
            throw new RuntimeException("stubs/data/crm/widgets.json: " + e, e);
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> p = CrmStub.params(ex.getRequestURI().getRawQuery());
        try {
            JSONObject reply;
            synchronized (this) {
                JSONObject user = data.getJSONObject("users").optJSONObject(String.valueOf(p.get("userId")));
                if (path.equals("/WidgetJG/") || path.equals("/WidgetJG")) {
                    reply = widget(user == null ? new JSONArray() : user.getJSONArray("badges"));
                } else if (path.equals("/WidgetJG/notification")) {
                    reply = widget(user == null ? new JSONArray() : user.getJSONArray("notifications"));
                    reply.put("widgetTimeout", data.getInt("widgetTimeout"));
                } else if (path.equals("/WidgetJG/notificationStatus/") || path.equals("/WidgetJG/notificationStatus")) {
                    reply = markRead(user, p.get("notificationId"));
                } else {
                    StubServers.send(ex, 404, "text/plain", ("no such widget " + path).getBytes("UTF-8"));
                    return;
                }
            }
            String callback = p.get("callback");
            String body = callback == null || callback.equals("") ? reply.toString() : callback + "(" + reply + ")";
            StubServers.send(ex, 200, "application/javascript; charset=utf-8", body.getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private JSONObject widget(JSONArray items) throws JSONException {
        return new JSONObject().put("fileSharedFolder", data.getString("fileSharedFolder")).put("widgetData", items);
    }

    private JSONObject markRead(JSONObject user, String id) throws JSONException {
        JSONArray list = user == null ? new JSONArray() : user.getJSONArray("notifications");
        for (int i = 0; i < list.length(); i++) {
            JSONObject n = list.getJSONObject(i);
            if (String.valueOf(n.getInt("id")).equals(id)) {
                n.put("status", "read");
                n.put("updateTimestamp", System.currentTimeMillis());
                return new JSONObject().put("result", "ok").put("id", n.getInt("id"));
            }
        }
        return new JSONObject().put("result", "ko");
    }
}
