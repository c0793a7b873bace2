// Stand-in for the JusTalk Cloud SDK's conference API: conferences kept in memory, answers as local broadcasts.
package com.justalk.cloud.lemon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Conferences, their numbers and their member lists exist only in this process, unlike the JusTalk
 * Cloud SDK, where the server creates conferences and reports who is in them.
 */
public class MtcConf {
    /** A conference's id is its index here and its number is 10001 plus the index. */
    private static final List<Conf> confs = new ArrayList<Conf>();

    private static class Conf {
        String uri;
        String title;
        boolean video;
        List<String> users = new ArrayList<String>();
    }

    public static synchronized int Mtc_ConfCreate(int cookie, String title, String password, boolean isVideo) {
        Conf conf = new Conf();
        int number = 10001 + confs.size();
        conf.uri = "conf:" + number;
        conf.title = title;
        conf.video = isVideo;
        confs.add(conf);
        JSONObject info = new JSONObject();
        try {
            info.put("MtcConfUriKey", conf.uri);
            info.put("MtcConfNumberKey", String.valueOf(number));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MtcApi.notify("MtcConfCreateOkNotification", info);
        return 0;
    }

    public static synchronized int Mtc_ConfQuery(int cookie, int confNumber) {
        int id = confNumber - 10001;
        if (id < 0 || id >= confs.size()) {
            MtcApi.notify("MtcConfQueryDidFailNotification", null);
            return 0;
        }
        Conf conf = confs.get(id);
        JSONObject info = new JSONObject();
        try {
            info.put("MtcConfUriKey", conf.uri);
            info.put("MtcConfTitleKey", conf.title);
            info.put("MtcConfIsVideoKey", conf.video);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MtcApi.notify("MtcConfQueryOkNotification", info);
        return 0;
    }

    // Adds the signed-in user and answers with everyone in the conference.
    public static synchronized int Mtc_ConfJoin(String confUri, int cookie) {
        for (int id = 0; id < confs.size(); id++) {
            Conf conf = confs.get(id);
            if (conf.uri.equals(confUri) && MtcApi.user != null) {
                String userUri = MtcUser.uri(MtcApi.user);
                if (!conf.users.contains(userUri)) {
                    conf.users.add(userUri);
                }
                JSONArray list = new JSONArray();
                JSONObject info = new JSONObject();
                try {
                    for (String uri : conf.users) {
                        list.put(new JSONObject().put("MtcConfUserUriKey", uri).put("MtcConfStateKey", 1));
                    }
                    info.put("MtcConfPartpLstKey", list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MtcApi.notify("MtcConfJoinOkNotification", info);
                return id;
            }
        }
        MtcApi.notify("MtcConfJoinDidFailNotification", null);
        return -1;
    }

    public static synchronized int Mtc_ConfLeave(int confId) {
        if (confId >= 0 && confId < confs.size() && MtcApi.user != null) {
            confs.get(confId).users.remove(MtcUser.uri(MtcApi.user));
        }
        return 0;
    }
}
