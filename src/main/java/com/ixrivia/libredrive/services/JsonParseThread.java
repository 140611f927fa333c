/*
 * Runs on its own thread and turns a JSON array of camera records into row maps, then replaces the
 * radar database with them. Each object must hold all nine keys the database columns use, and
 * every value is stringified. An empty array leaves the database untouched, and a JSON error shows
 * a failure toast before any write.
 */
package com.ixrivia.libredrive.services;

import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JsonParseThread extends Thread {

    private JsonParseTask task;

    JsonParseThread(JsonParseTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            JSONArray jsonData = new JSONArray(task.json);
            // Writes the element count to standard output only.
            System.out.println(jsonData.length());
            List cameraRows = new ArrayList();
            if (jsonData.length() != 0) {
                for (int i = 0; i < jsonData.length(); i++) {

                    JSONObject node = (JSONObject) jsonData.get(i);

                    HashMap row = new HashMap();
                    // JSONObject.get throws JSONException for a missing key. Because replaceAll
                    // runs only after the loop, a single incomplete object cancels the whole
                    // update.
                    row.put("id", node.get("id").toString());
                    row.put("la", node.get("la").toString());
                    row.put("lo", node.get("lo").toString());
                    row.put("ve", node.get("ve").toString());
                    row.put("sp", node.get("sp").toString());
                    row.put("ty", node.get("ty").toString());
                    row.put("co", node.get("co").toString());
                    row.put("ne", node.get("ne").toString());
                    row.put("st", node.get("st").toString());

                    cameraRows.add(row);
                }
                // The database is reached through the listener's service. replaceAll deletes the
                // old rows and inserts the new ones in one transaction.
                task.loaderListener.service.radarDb.replaceAll(cameraRows);
            }
        } catch (JSONException e) {
            Utils.showToast(task.loaderListener.service.getApplicationContext(), R.string.to_database_update_failed);
            e.printStackTrace();
        }
    }

}
