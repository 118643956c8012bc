package com.vellaria.transflonowplus.data.model.helpers;

import android.content.Context;

import com.google.gson.Gson;
import com.vellaria.transflonowplus.data.model.notifications.AlertCacheWrapperObject;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class AlertCache {
    public static final String CONFIG_PATH = "notifications.json";

    /**
     * This method will save the passed object to an internal file
     * on the device. The method is synchronized so that saves and reads
     * do not overlap.
     */
    public synchronized static void SaveAlerts(Context context, AlertCacheWrapperObject alertCacheWrapperObject) {

        FileOutputStream fileOut = null;
        OutputStreamWriter outputStreamWriter = null;

        //Get the json string
        Gson gson = new Gson();
        String alertJSON = gson.toJson(alertCacheWrapperObject, AlertCacheWrapperObject.class);

        try {
            // MODE_PRIVATE replaces the whole file on each save rather than appending to it.
            fileOut = context.openFileOutput(CONFIG_PATH, Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fileOut);
            outputStreamWriter.write(alertJSON);
            outputStreamWriter.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                outputStreamWriter.close();
                fileOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This method will read the Alerts from the cache file.
     * If not available, it will return a default.
     */
    public synchronized static AlertCacheWrapperObject readAlerts(Context context) {

        AlertCacheWrapperObject wrapper = null;

        try {
            FileInputStream fin = context.openFileInput(CONFIG_PATH);
            // Dropping line breaks keeps the JSON intact, since a newline inside a JSON string
            // value is always escaped.
            String alertJSON = convertStreamToString(fin);
            //Make sure you close all streams.
            fin.close();

            JsonHandler<AlertCacheWrapperObject> jsonHandler = new JsonHandler<>();
            wrapper = jsonHandler.fromJsonString(alertJSON, AlertCacheWrapperObject.class);

            // A missing file, unreadable JSON or a null parse all end in an empty wrapper, so this
            // method never returns null.
            if (wrapper == null) {
                wrapper = new AlertCacheWrapperObject();
            }
        } catch (Exception e) {
            Log.e(e.getMessage(), "");

            wrapper = new AlertCacheWrapperObject();
        }

        return wrapper;
    }

    /**
     * Reads the whole stream into one string, dropping line breaks.
     */
    private static String convertStreamToString(InputStream is) throws Exception {
        // This reader and the writer in SaveAlerts both use the default charset, so they agree on
        // encoding.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));

        StringBuilder sb = new StringBuilder();

        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();

        return sb.toString();
    }

}
