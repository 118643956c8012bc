/*
 * Holds one incoming deep link in static fields. setSchemeData stores the URI and copies its query
 * parameters into FieldModel entries, and the getters read single parameters from it.
 * AddNewResultForAppSource records result pairs, and ReturnToSourceApp turns them into a view
 * intent back to the caller's URI. clearData, also reached through InvalidateExternalCall, drops
 * the URI, both field lists and the scan and registration flags. The state is shared process-wide,
 * and nothing here synchronises access.
 */
package com.vellaria.transflonowplus.data.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Xml;

import com.vellaria.transflonowplus.data.model.configs.DocTypeModel;
import com.vellaria.transflonowplus.data.model.fields.FieldModel;
import com.vellaria.transflonowplus.ui.activities.registration.LicenseAgreementActivity;
import com.vellaria.transflonowplus.util.Log;
import com.vellaria.transflonowplus.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ExternalIntegrationHelper {

    /**
     * Names of schemes, hosts and query keys that incoming URIs are matched against. Scheme
     * comparison in isThereAValidScheme is exact and case-sensitive.
     */
    public class SchemaConstant {
        public static final String REQUEST_HOST_FOR_PHOTOSCAN = "photoscan";
        public static final String REQUEST_HOST_FOR_DOCSCAN = "scan";
        public static final String REQUEST_HOST_UNKNOWN = "unknown";
        public static final String REQUEST_LEGACY_SCHEMA_ROOT = "transflomobile";
        public static final String REQUEST_SCHEMA_ROOT = "transflomobileplus";
        public static final String REQUEST_SCHEMA_FOR_TFN_MIGRATION = "transflomobileplusmigration";
        public static final String RECIPIENT_ID_KEY = "recipientid";
        public static final String PHOTOSCAN_ID_KEY = "photoscanid";
        public static final String LOAD_NUMBER_KEY = "loadnumber";
        public static final String LOAD_TRACK_ID_KEY = "loadtrackid";
        public static final String DOCTYPE_LIST_KEY = "doctypes";

        //Return data to the source
        public static final String SOURCE_APP_KEY = "sourceapp";
        public static final String SOURCE_APP_RESULT_KEY = "return";
    }

    public class SourceAppReturnConstant {
        public static final String CONF_NUMBER = "confnumber";
    }

    private static Uri schemeUrl;
    private static List<FieldModel> schemeDataFields;
    /**
     * Created by setSchemeData and set to null by clearData. AddNewResultForAppSource and
     * ReturnToSourceApp need it to be non-null, so setSchemeData must run first.
     */
    private static List<FieldModel> schemeReturnDataFields;
    private static List<DocTypeModel> requiredDocTypes;
    private static boolean recipientExists = false;
    private static boolean scanFinished = false;
    private static boolean registrationFinished = false;

    public static boolean isRegistrationFinished() {
        return registrationFinished;
    }

    public static void setRegistrationFinished(boolean finished) {
        registrationFinished = finished;
    }

    public static boolean isScanFinished() {
        return scanFinished;
    }

    public static void setScanFinished(boolean value) {
        scanFinished = value;
    }

    public static Uri getUrl() {
        return schemeUrl;
    }

    public static List<FieldModel> getDataFields() {
        return schemeDataFields;
    }

    public static String getRecipientId() {
        String recipientId = getParameter(SchemaConstant.RECIPIENT_ID_KEY);
        // getParameter never returns null, so a missing recipientid gives "" rather than a
        // NullPointerException here.
        return recipientId.toUpperCase();
    }

    //Source application to return the results
    public static String getSourceAppName(){
        String appSource = getParameter(SchemaConstant.SOURCE_APP_KEY);
        if(!StringUtils.isEmpty(appSource)) {
            try {
                appSource = URLDecoder.decode(appSource, Xml.Encoding.UTF_8.toString());
            } catch (UnsupportedEncodingException ex) {
                Log.w("INVALID ENCODING", ex.getMessage());
            }
        }
        return appSource;
    }

    public static String getLoadTrackId(){
        return getParameter(SchemaConstant.LOAD_TRACK_ID_KEY);
    }

    public static String getLoadNumber(){
        return getParameter(SchemaConstant.LOAD_NUMBER_KEY);
    }

    public static List<DocTypeModel> getRequiredDocTypes() {
        // Created lazily so callers always get a list. ResetRequiredDocTypes nulls it, and the
        // next call makes a fresh one.
        if (requiredDocTypes == null) { requiredDocTypes = new ArrayList<>();}

        return requiredDocTypes;
    }
    public static void ResetRequiredDocTypes(){
        if (requiredDocTypes != null) {
            // Clearing before dropping the reference also empties any list a caller got earlier
            // from getRequiredDocTypes.
            requiredDocTypes.clear();
            requiredDocTypes = null;
        }
    }

    public static List<DocTypeModel> getSchemeDocTypes() {
        List<DocTypeModel> singleDocType = new ArrayList<>();
        // Returns an empty list when no URI is stored or the URI had no query parameters.
        if (!hasData() || !hasFields()) { return singleDocType; }

        String doctypeList = getParameter(SchemaConstant.DOCTYPE_LIST_KEY);

        if (!StringUtils.isEmpty(doctypeList)) {
            doctypeList = doctypeList.trim();
            // Entries are trimmed and upper-cased, so "doctypes= bol, pod" gives BOL and POD, each
            // with an empty second value. An inner empty entry, as in a,,b, still becomes a model
            // with an empty name, while trailing commas are dropped by split.
            for(String doctype : doctypeList.split(",") ) {
                singleDocType.add(new DocTypeModel(doctype.trim().toUpperCase(), ""));
            }
        }

        return singleDocType;
    }

    public static boolean hasData(){
        return !(schemeUrl == null);
    }
    public static boolean hasLoadNumber() { return !StringUtils.isEmpty(getLoadNumber()); }
    public static boolean hasFields() {
        return schemeDataFields != null && schemeDataFields.size() > 0;
    }

    public static void setSchemeData(Uri url){
            schemeUrl = url;
            // Must run after schemeUrl is assigned, since the parsing reads it through getUrl. The
            // return list is also reset here, discarding results from any earlier request.
            schemeDataFields = getQueryParametersAsFieldModel();
            schemeReturnDataFields = new ArrayList<>();
    }

    public static String getParameter(String parameter) {
        String returnValue= "";
        // Both an absent URI and an absent key yield "", which getRecipientId and hasLoadNumber
        // rely on.
        if(schemeUrl != null) {returnValue = schemeUrl.getQueryParameter(parameter); if (returnValue== null) { returnValue= ""; } }
        return returnValue;
    }

    public static String getParameterById(String mappedField){
        List<FieldModel> fields = getDataFields();
        // Matches names without regard to case and returns the first hit, or "" when none match.
        // The field list must have been built by setSchemeData, as it is not null-checked here.
        for(FieldModel field : fields){
            if(field.getName().toLowerCase().equals(mappedField.toLowerCase())){
                return field.getValue();
            }
        }
        return "";
    }

    public static void clearData() {
        schemeUrl = null;
        if(schemeDataFields != null) {
            schemeDataFields.clear();
        }
        if(schemeReturnDataFields != null) {
            schemeReturnDataFields.clear();
        }
        schemeReturnDataFields = null;
        schemeDataFields = null;
        scanFinished = false;
        registrationFinished = false;
    }
    public static void AddNewResultForAppSource(String key, String value){
        // Results are kept in call order, and ReturnToSourceApp appends them in that order. A
        // repeated key adds a second entry rather than replacing the first.
        schemeReturnDataFields.add(new FieldModel().setName(key).setValue(value));
    }

    private static List<FieldModel> getQueryParametersAsFieldModel(){
        List<FieldModel> parameterFields = new ArrayList<>();
        try {
            if (hasData()) {
                Set<String> availableKeys = getUrl().getQueryParameterNames();
                for (String key : availableKeys) {
                    parameterFields.add(new FieldModel().setName(key).setValue(getUrl().getQueryParameter(key)));
                }
            }
        } catch (Exception ex) {
            // Any failure while reading the query, such as an opaque URI rejecting query access,
            // leaves the list empty or partly filled and is only logged.
            com.vellaria.transflonowplus.util.Log.i("NO FIELDS", "No FIELDS");
        }
        return parameterFields;
    }

    public static boolean hasReturnParameters(String key) {
        Boolean valid = false;
        try {
            if (getDataFields() == null) {
                return valid;
            } else {
                // The return key lists the wanted results, for example return=confnumber,other.
                // The key is compared against each trimmed entry without regard to case, so
                // CONFNUMBER matches.
                String KeyParameterValues = getParameter("return");
                if (!StringUtils.isEmpty(KeyParameterValues)) {
                    for (String paramKey : KeyParameterValues.split(",")) {
                        if (paramKey.trim().toUpperCase().equals(key.toUpperCase())) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception exception) {
        }
        // Reached when there is no return list, no entry matches, or an exception was swallowed
        // above.
        return valid;
    }

    //Check for valid Scheme
    public static Boolean isThereAValidScheme(Uri incomingRequest) {
        if (incomingRequest == null) { return false; }

        //Check for new scheme or legacy scheme value.
        return (incomingRequest.getScheme().equals(SchemaConstant.REQUEST_SCHEMA_ROOT) ||
                incomingRequest.getScheme().equals(SchemaConstant.REQUEST_SCHEMA_FOR_TFN_MIGRATION) ||
                incomingRequest.getScheme().equals(SchemaConstant.REQUEST_LEGACY_SCHEMA_ROOT));

    }

    public static String getRequestHost(){
        return schemeUrl == null ? null : schemeUrl.getHost();
    }


    public static Boolean isTherePendingMigration() {
        if (!ExternalIntegrationHelper.hasData() || ExternalIntegrationHelper.getUrl() == null) { return false; }

        // Only the migration scheme counts. The hasData check keeps getScheme from being called on
        // a null URI.
        return ExternalIntegrationHelper.getUrl().getScheme().equals(SchemaConstant.REQUEST_SCHEMA_FOR_TFN_MIGRATION);
    }

    public static String getMigrationId() {
        return ExternalIntegrationHelper.getParameter("instanceId");
    }

    public static void EnableLegacyScheme(Context context, Boolean enable){
        String packageName = context.getApplicationInfo().packageName;
        PackageManager pm = context.getPackageManager();

        int state = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        try {
            // The component name is built from the app's package name, so the component must be
            // declared under that path. A missing component is only logged, and DONT_KILL_APP
            // keeps the running process alive after the change.
            ComponentName actName = new ComponentName(context, packageName + ".ui.activities.home.LegacyScheme");
            pm.setComponentEnabledSetting(actName,
                    state,
                    PackageManager.DONT_KILL_APP);
        } catch (Exception ex) {
            Log.i("Integration", "Legacy Component does not exist");
        }
    }

    public static void InvalidateExternalCall(){
            clearData();
    }

    public static Intent GetIntentToLaunch(Context context) {
            if(!ExternalIntegrationHelper.hasData()) { return null; }

            Intent intent = null;
             // Only the migration scheme produces an intent, which opens the license agreement
             // screen. For the two main schemes, the scan and registration flags are reset when
             // the scan has not finished, and the method returns null, as it does for any other
             // scheme.
             switch (ExternalIntegrationHelper.getUrl().getScheme()) {
                    case SchemaConstant.REQUEST_SCHEMA_ROOT:
                    case SchemaConstant.REQUEST_LEGACY_SCHEMA_ROOT:
                        if(!ExternalIntegrationHelper.isScanFinished()){
                            ExternalIntegrationHelper.setScanFinished(false);
                            ExternalIntegrationHelper.setRegistrationFinished(false);
                        }
                        break;
                    case SchemaConstant.REQUEST_SCHEMA_FOR_TFN_MIGRATION:
                        intent = new Intent(context, LicenseAgreementActivity.class);
                        break;
            }

             // With these flags an existing instance of the activity is brought forward,
             // activities above it are closed, and it receives the intent instead of being
             // recreated.
             if (intent != null) { intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP); }

            return intent;
    }

    public static Intent ReturnToSourceApp(){
        Intent finalIntent = null;
        String externalAppSource = getSourceAppName();
        // Returns null when the link carried no sourceapp value, so callers need a null check
        // before starting the intent.
        if(!StringUtils.isEmpty(externalAppSource)) {
            finalIntent = new Intent();
            finalIntent.setAction(Intent.ACTION_VIEW);
            finalIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if(schemeReturnDataFields.size()== 0){
                finalIntent.setData(Uri.parse(externalAppSource));
            }else {
                Uri.Builder builder = Uri.parse(externalAppSource).buildUpon();
                for (FieldModel parameter : schemeReturnDataFields) {
                    builder.appendQueryParameter(parameter.getName(), parameter.getValue());
                }
                finalIntent.setData(builder.build());
            }
        }
        return finalIntent;
    }
}
