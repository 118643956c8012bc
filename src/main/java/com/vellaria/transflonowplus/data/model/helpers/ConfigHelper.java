/*
 * Saves configuration JSON to an app-private file and reads it back as a ConfigModel. It then
 * merges that config into a UserHelper's recipients and geofence events. saveConfig and readConfig
 * are synchronized on the class, so a read cannot interleave with a write. convertStreamToString
 * supplies the file text to readConfig.
 */
package com.vellaria.transflonowplus.data.model.helpers;

import android.content.Context;

import com.vellaria.transflonowplus.data.model.configs.ConfigModel;
import com.vellaria.transflonowplus.data.model.configs.ConfigWrapper;
import com.vellaria.transflonowplus.data.model.recipients.RecipientConfigModel;
import com.vellaria.transflonowplus.processor.json.JsonHandler;
import com.vellaria.transflonowplus.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class ConfigHelper {

    public static final String CONFIG_PATH = "config.json";

    public static synchronized void saveConfig(Context context,String ConfigJSON) {
        FileOutputStream fos = null;
        OutputStreamWriter outputStreamWriter = null;
        try {
            // MODE_PRIVATE replaces any earlier file content rather than appending to it.
            fos = context.openFileOutput(CONFIG_PATH, Context.MODE_PRIVATE);
            outputStreamWriter = new OutputStreamWriter(fos);
            outputStreamWriter.write(ConfigJSON);
            outputStreamWriter.flush();
        }
        catch (Exception x) {
            // Failures are only printed, and the caller gets no signal that the save did not
            // happen.
            x.printStackTrace();
        } finally {
            try {
                if (outputStreamWriter != null) {
                    outputStreamWriter.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any exception, such as a missing file or malformed JSON, leaves the default empty
     * ConfigModel as the result.
     */
    public static synchronized ConfigModel readConfig(Context context){
        ConfigModel config = new ConfigModel();
        try {
            FileInputStream fin = context.openFileInput(CONFIG_PATH);
            String configJSON = convertStreamToString(fin);
            fin.close();
            JsonHandler<ConfigWrapper> configModelHandler = new JsonHandler<>();
            config = configModelHandler.fromJsonString(configJSON, ConfigWrapper.class).getConfig();

        } catch (Exception ex) {
            Log.e(ex.getMessage(), "");
        }
        return config;
    }

    /**
     * readLine strips line terminators, and lines are joined with no separator, so "a\nb" becomes
     * "ab". Closing the reader also closes the given stream.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Rebuilds the recipient list in config order. A recipient the user already has keeps its
     * helper, merged through append and marked false. An unknown recipient gets a new helper
     * marked true. Recipients absent from config are dropped: a user with A and B plus a config
     * with B and C ends with [B, C]. Nothing happens when mUserHelper is null.
     */
    public static void applyConfig(ConfigModel config, UserHelper mUserHelper){
        List<RecipientHelper> recipientConfigList = new ArrayList<>();

        if(mUserHelper != null){
            for(RecipientConfigModel recipient : config.getRecipients()){
                RecipientHelper helper = mUserHelper.getRecipient(recipient.getRecipientId());

                if(helper != null){
                    helper.append(recipient);
                    helper.setmRemoteRegistered(false);
                }else{
                    helper = new RecipientHelper(recipient.getRecipientId());
                    helper.append(recipient);
                    helper.setmRemoteRegistered(true);
                }

                recipientConfigList.add(helper);
            }

            mUserHelper.setRecipients(recipientConfigList);
            // The user's geofence events are replaced with the config's list, not merged.
            mUserHelper.setGeofenceEvents(config.getGeofenceEvents());
        }
    }
}
