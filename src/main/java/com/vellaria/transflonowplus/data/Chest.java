package com.vellaria.transflonowplus.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.util.Base64;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellaria.transflonowplus.BuildConfig;
import com.vellaria.transflonowplus.data.model.helpers.ConfigHelper;
import com.vellaria.transflonowplus.data.model.helpers.RecipientHelper;
import com.vellaria.transflonowplus.data.model.helpers.UserHelper;
import com.vellaria.transflonowplus.data.provider.ProviderHelper;
import com.vellaria.transflonowplus.util.BehaviorHelper;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's settings and session state, kept in its own SharedPreferences file, plus the user
 * and active recipient built from the database and the server config. Everything is static;
 * TransFloApp hands in the application context before first use.
 */
public class Chest {

    private static final String PREFS_NAME = "tflo_chest";
    private static final String LAST_LOCATION_PROVIDER = "chest::last_location_provider";
    private static final String LAST_LOCATION_LATITUDE = "chest::last_location_latitude";
    private static final String LAST_LOCATION_LONGITUDE = "chest::last_location_longitude";
    private static final String LAST_LOCATION_TIME = "chest::last_location_time";
    private static final String APP_LOCKED = "chest::app_locked";
    private static final String APP_LOCKED_MSG = "chest::app_locked_msg";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static Context sContext;
    private static UserHelper sUserHelper;
    private static RecipientHelper sRecipientActived;

    /**
     * Called once per process by TransFloApp; the user is built afresh from there.
     */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        sUserHelper = null;
        sRecipientActived = null;
    }

    private static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The application id, e.g. for the app's folder on external storage.
     */
    public static String getAuthority() {
        return BuildConfig.APPLICATION_ID;
    }

    // ====================================================================================== //
    // Plain values
    // ====================================================================================== //
    public static String getString(String key) {
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        Object value = prefs().getAll().get(key);
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * Also reads a value that was stored with putInt under the same key.
     */
    public static long getLong(String key, long defValue) {
        Object value = prefs().getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : defValue;
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static List<String> getListString(String key, List<String> defValue) {
        String json = getString(key);
        if (json == null)
            return defValue;
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }

    public static void putListString(String key, List<String> value) {
        putString(key, new Gson().toJson(value));
    }

    /**
     * Stores the value AES-encrypted, so it is not kept as plain text in the preferences file.
     */
    public static void putEncryptedString(String key, String value) {
        if (value == null) {
            delete(key);
            return;
        }
        try {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes(UTF_8));
            putString(key, Base64.encodeToString(encrypted, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The default when the key is missing or its value can't be decrypted.
     */
    public static String getEncryptedString(String key, String defValue) {
        String stored = getString(key);
        if (stored == null)
            return defValue;
        try {
            byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(stored, Base64.NO_WRAP));
            return new String(decrypted, UTF_8);
        } catch (Exception e) {
            return defValue;
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(getAuthority().getBytes(UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"));
        return cipher;
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void delete(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Wipes the user's data. The chosen server is a setting of the device, not of the user, and
     * stays.
     */
    public static synchronized void clear() {
        SharedPreferences prefs = prefs();
        Map<String, ?> all = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : all.keySet()) {
            if (!ServerUris.SELECTED_SERVER_INDEX.equals(key) && !ServerUris.SELECTED_SERVER_URI.equals(key))
                editor.remove(key);
        }
        editor.apply();
        sUserHelper = null;
        sRecipientActived = null;
    }

    public static void registerOnSharedPrefsChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPrefsChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        prefs().unregisterOnSharedPreferenceChangeListener(listener);
    }

    // ====================================================================================== //
    // Last known location
    // ====================================================================================== //
    public static void putLastKnowLocation(Location location) {
        if (location == null)
            return;
        prefs().edit()
                .putString(LAST_LOCATION_PROVIDER, location.getProvider())
                .putLong(LAST_LOCATION_LATITUDE, Double.doubleToRawLongBits(location.getLatitude()))
                .putLong(LAST_LOCATION_LONGITUDE, Double.doubleToRawLongBits(location.getLongitude()))
                .putLong(LAST_LOCATION_TIME, location.getTime())
                .apply();
    }

    /**
     * The last stored location with the time of its fix, or null when none was stored.
     */
    public static Location getLastKnowLocation() {
        SharedPreferences prefs = prefs();
        if (!prefs.contains(LAST_LOCATION_LATITUDE))
            return null;
        Location location = new Location(prefs.getString(LAST_LOCATION_PROVIDER, "chest"));
        location.setLatitude(Double.longBitsToDouble(prefs.getLong(LAST_LOCATION_LATITUDE, 0)));
        location.setLongitude(Double.longBitsToDouble(prefs.getLong(LAST_LOCATION_LONGITUDE, 0)));
        location.setTime(prefs.getLong(LAST_LOCATION_TIME, 0));
        return location;
    }

    public static LatLng getLastKnowLatLng() {
        Location location = getLastKnowLocation();
        return location != null ? new LatLng(location.getLatitude(), location.getLongitude()) : null;
    }

    // ====================================================================================== //
    // App lock
    // ====================================================================================== //
    public static boolean isAppLocked() {
        return getBoolean(APP_LOCKED, false);
    }

    public static void setAppLocked(boolean locked) {
        putBoolean(APP_LOCKED, locked);
    }

    public static String getAppLockedMsg() {
        return getString(APP_LOCKED_MSG, "");
    }

    public static void setmAppLockedMsg(String message) {
        putString(APP_LOCKED_MSG, message);
    }

    // ====================================================================================== //
    // User and active recipient
    // ====================================================================================== //

    /**
     * The registered user with the recipients of the server config, or null while nobody is
     * registered.
     */
    public static synchronized UserHelper getUserHelper(Context context) {
        if (sUserHelper == null) {
            RefreshUserConfig(context);
        }
        return sUserHelper;
    }

    /**
     * Rebuilds the user from the database and applies the stored server config to it. Each
     * rebuild starts from fresh recipients, so config data is never appended twice. The active
     * recipient stays as set; ProviderHelper clears it when that recipient is stored again.
     */
    public static synchronized void RefreshUserConfig(Context context) {
        UserHelper user = ProviderHelper.getInstance(context).restoreUser();
        if (user != null) {
            ConfigHelper.applyConfig(ConfigHelper.readConfig(context), user);
        }
        sUserHelper = user;
    }

    /**
     * The recipient (division) the user works under, looked up from DIVISION_ID_ACTIVED when none
     * is set; null when there is none.
     */
    public static synchronized RecipientHelper getRecipientActived(Context context) {
        if (sRecipientActived == null) {
            UserHelper user = getUserHelper(context);
            if (user != null) {
                sRecipientActived = user.getRecipient(getString(RegistrationInfo.DIVISION_ID_ACTIVED));
            }
        }
        return sRecipientActived;
    }

    /**
     * Sets only the cached recipient; null makes the next get look it up again.
     */
    public static synchronized void setRecipientActived(RecipientHelper recipient) {
        sRecipientActived = recipient;
    }

    // ====================================================================================== //
    // Nested groups
    // ====================================================================================== //
    public static class RegistrationInfo {
        public static final String EMAIL = "registration::email";
        public static final String DIVISION_ID_ACTIVED = "registration::division_id_actived";
        public static final String IS_VALID_DRIVER_FOR_DIVISION_ACTIVED = "registration::is_valid_driver_for_division_actived";
        public static final String MAP_TYPE = "registration::map_type";
        public static final String ELD_RESET = "registration::eld_reset";
        public static final String MIGRATION_DATE = "registration::migration_date";
        public static final String MIGRATED_RECIPIENT_ID_LIST = "registration::migrated_recipient_id_list";

        private static final String FIRST_NAME = "registration::first_name";
        private static final String LAST_NAME = "registration::last_name";
        private static final String PHONE = "registration::phone";
        private static final String USER_CACHED = "registration::user_cached";
        private static final String PASSWORD = "registration::password";
        private static final String REGISTRATION_SEND = "registration::registration_send";
        private static final String EMAIL_CONFIRMED = "registration::email_confirmed";
        private static final String GCM_TOKEN = "registration::gcm_token";
        private static final String GCM_REGISTERED_TOKEN = "registration::gcm_registered_token";
        private static final String INSTANCE_ID = "registration::instance_id";

        public static String getEmail() {
            return getString(EMAIL, "");
        }

        public static String getFirstName() {
            return getString(FIRST_NAME, "");
        }

        public static String getLastName() {
            return getString(LAST_NAME, "");
        }

        public static String getPhone() {
            return getString(PHONE, "");
        }

        public static boolean isRegistrationSend() {
            return getBoolean(REGISTRATION_SEND, false);
        }

        public static void setRegistrationSend(boolean send) {
            putBoolean(REGISTRATION_SEND, send);
        }

        public static boolean isEmailConfirmed() {
            return getBoolean(EMAIL_CONFIRMED, false);
        }

        public static void setEmailConfirmed(boolean confirmed) {
            putBoolean(EMAIL_CONFIRMED, confirmed);
        }

        public static String getGcmToken() {
            return getString(GCM_TOKEN);
        }

        public static void setGcmToken(String token) {
            putString(GCM_TOKEN, token);
        }

        public static boolean isGcmRegisteredToken() {
            return getBoolean(GCM_REGISTERED_TOKEN, false);
        }

        public static void setIsGcmRegisteredToken(boolean registered) {
            putBoolean(GCM_REGISTERED_TOKEN, registered);
        }

        public static int getMapType() {
            return getInt(MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL);
        }

        public static void setMapType(int mapType) {
            putInt(MAP_TYPE, mapType);
        }

        /**
         * Stores the authorization token the server issued at registration.
         */
        public static void setPassword(String token) {
            putString(PASSWORD, token);
        }

        /**
         * A random id made on first use, which tells this installation apart.
         */
        public static synchronized String getInstanceId() {
            String instanceId = getString(INSTANCE_ID);
            if (instanceId == null) {
                instanceId = UUID.randomUUID().toString();
                putString(INSTANCE_ID, instanceId);
            }
            return instanceId;
        }

        /**
         * Basic credentials of the registered user: the email and the issued token.
         */
        public static String getAuthorizationHeader() {
            return basic(getEmail() + ":" + getString(PASSWORD, ""));
        }

        /**
         * Basic credentials that carry the email alone, for requests made while the user has no
         * valid token (a changed email, a resent registration, a migration).
         */
        public static String getBaseAuthorizationHeader() {
            return basic(getEmail() + ":");
        }

        private static String basic(String credentials) {
            return "Basic " + Base64.encodeToString(credentials.getBytes(UTF_8), Base64.NO_WRAP);
        }

        public static void cacheUser(UserHelper user) {
            prefs().edit()
                    .putString(FIRST_NAME, user.getFirstName())
                    .putString(LAST_NAME, user.getLastName())
                    .putString(EMAIL, user.getEmail())
                    .putString(PHONE, user.getPhone())
                    .putBoolean(USER_CACHED, true)
                    .apply();
        }

        /**
         * The cached user without recipients, or null when no user was cached.
         */
        public static UserHelper restoreUser() {
            if (!getBoolean(USER_CACHED, false))
                return null;
            return new UserHelper()
                    .setFirstName(getString(FIRST_NAME))
                    .setLastName(getString(LAST_NAME))
                    .setEmail(getString(EMAIL))
                    .setPhone(getString(PHONE));
        }
    }

    public static class ServerUris {
        public static final String SELECTED_SERVER_INDEX = "server::selected_server_index";
        /** The URI typed in for the manual entry. */
        public static final String SELECTED_SERVER_URI = "server::selected_server_uri";

        private static final int MANUAL_INDEX = 1;
        private static final String[] LABELS = {"Production", "Manual", "Dev"};
        private static final String[] URIS = {"https://api.example/api", null, "https://dev.example/api"};

        public static String[] getServerUriLabels() {
            return LABELS.clone();
        }

        /**
         * The URI of the entry at pos; for the manual entry the typed URI, "" when none.
         */
        public static String getSelectedServerUri(int pos) {
            if (pos == MANUAL_INDEX)
                return getString(SELECTED_SERVER_URI, "");
            return URIS[pos];
        }

        public static void setSelectedServerUri(int index) {
            putInt(SELECTED_SERVER_INDEX, index);
        }

        private static int getSelectedIndex() {
            int index = getInt(SELECTED_SERVER_INDEX, 0);
            return index >= 0 && index < LABELS.length ? index : 0;
        }

        public static String getSelectedServerLabel() {
            return LABELS[getSelectedIndex()];
        }

        /**
         * Base URL of the backend, e.g. "http://127.0.0.1:8080/api".
         */
        public static String getServiceUri() {
            return getSelectedServerUri(getSelectedIndex());
        }
    }

    public static class Configs {
        public static final String AUTODETECT_BORDERS = "configs::autodetect_borders";
        public static final String CAMERA_FLASH_STATE = "configs::camera_flash_state";
        public static final String NOTIFICATION_MESSAGES_DISMISSED = "configs::notification_messages_dismissed";
        private static final String USE_EXTERNAL_CAMERA_APP = "configs::use_external_camera_app";

        /**
         * Until the user chooses, the server's behaviour decides.
         */
        public static boolean getUseExternalCameraApp() {
            if (!contains(USE_EXTERNAL_CAMERA_APP))
                return BehaviorHelper.useExternalCamera();
            return getBoolean(USE_EXTERNAL_CAMERA_APP, false);
        }

        public static void setUseExternalCameraApp(boolean use) {
            putBoolean(USE_EXTERNAL_CAMERA_APP, use);
        }
    }

    /**
     * Facts of this build and device, from constants only, so they can be read before the
     * application is set up.
     */
    public static class BuildInfo {
        public static String getClientVersion() {
            return BuildConfig.VERSION_NAME;
        }

        public static String getDeviceModel() {
            return Build.MODEL;
        }

        public static String getDeviceOsVersion() {
            return Build.VERSION.RELEASE;
        }

        public static boolean isDebugBuild() {
            return BuildConfig.DEBUG;
        }

        public static boolean isReleaseBuild() {
            return "release".equals(BuildConfig.BUILD_TYPE);
        }

        public static boolean isQaBuild() {
            return "qa".equals(BuildConfig.BUILD_TYPE);
        }

        public static boolean isPeopleNetBuild() {
            return "peoplenet".equals(BuildConfig.FLAVOR);
        }

        public static boolean isRandMacnallyBuild() {
            return "randmcnally".equals(BuildConfig.FLAVOR);
        }
    }
}
