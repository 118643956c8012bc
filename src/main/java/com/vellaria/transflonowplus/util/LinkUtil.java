package com.vellaria.transflonowplus.util;

import android.text.TextUtils;

import com.vellaria.transflonowplus.data.Chest;
import com.vellaria.transflonowplus.data.model.IdValueModel;
import com.vellaria.transflonowplus.data.model.helpers.FieldHelper;
import com.vellaria.transflonowplus.data.model.loads.LoadShortModel;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Description : Util to manage the link sent by the dispatch
 */
public class LinkUtil {
    private static final String TAG = "LinkUtil";
    private static final String PARAMS_RECIPIENT_ID = "<recipientid>";
    private static final String PARAMS_FISRT_NAME = "<firstname>";
    private static final String PARAMS_LAST_NAME = "<lastname>";
    private static final String PARAMS_PHONE_NUMBER = "<regphone>";
    private static final String PARAMS_REG_EMAIL = "<regemail>";

    private static final String PARAMS_LOAD_NUMBER = "<loadnumber>";
    private static final String PARAMS_LOAD_BOL_NUMBER = "<bolnumber>";
    private static final String PARAMS_LOAD_ZIP_CODE = "<zipcode>";

    private static final String PARAMS_INTEGRATION_STOP_ID = "<integrationstopid>";
    private static final String PARAMS_INTEGRATION_LEG_ID = "<integrationlegid>";

    /**
     * Method that will build the final url including the specific parameters information
     *
     * @param sourceUrl           The original url against we want to build the final url
     * @param registrationParams - The recipient id to substitute
     * @param fields - The additional registration params
     * @return The final url we can use
     */
    public static String buildFinalUrl(String sourceUrl, final String registrationParams, final List<FieldHelper> fields) {
        // Without a load, every load-related placeholder (stop, leg, load number, BOL, zip,
        // metadata) stays in the url as written. The empty stop and leg ids passed here are never
        // used.
        return buildFinalUrl(sourceUrl, registrationParams, null, "", "", fields);
    }

    /**
     * Method that will build the final url including the specific parameters information
     *
     * @param sourceUrl           The original url against we want to build the final url
     * @param registrationParams - The recipient id to substitute
     * @param mLoad         - The load in which data the url must be substituted
     * @param srtopId             - The stop id to substitute inside the url
     * @param integrationLegId    - The leg id
     * @param fields              - The additional registration params
     * @return The final url we can use
     */
    public static String buildFinalUrl(String sourceUrl, final String registrationParams, LoadShortModel mLoad,
                                       String srtopId, String integrationLegId, final List<FieldHelper> fields) {
        // Values are URL-encoded as UTF-8 because they end up inside a url.
        return buildFinalValue(sourceUrl,
                registrationParams, mLoad, srtopId, integrationLegId, fields, true);
    }

    /**
     * Method that will build the map of headers including the specific parameters information provided via parameters
     *
     * @param sourceValues        - The original values of the headers we want to build to final value we can use
     * @param registrationParams - The recipient id to substitute
     * @param mLoad         - The load in which data the url must be substituted
     * @param integrationStopId             - The stop id to substitute inside the url
     * @param integrationLegId    - The leg id
     * @param fields              - The additional registration params
     * @return A map of headers with final values that can be used
     */
    public static Map<String, String> buildHeaders(List<IdValueModel> sourceValues,
                                                   final String registrationParams, LoadShortModel mLoad,
                                                   String integrationStopId, String integrationLegId, final List<FieldHelper> fields) {
        // Header values are substituted raw, not URL-encoded. A value that fails to build becomes
        // "" without stopping the loop, because buildFinalValue catches its own errors. This catch
        // covers a null list or a null entry, and then returns an empty map.
        try {
            Map<String, String> headers = new HashMap<>();
            for (int i = 0; i < sourceValues.size(); i++) {
                IdValueModel idValueModel = sourceValues.get(i);

                String finalValue = LinkUtil.buildFinalValue(idValueModel.getValue(),
                        registrationParams, mLoad, integrationStopId, integrationLegId, fields, false);

                // When ids repeat, the last value in the list wins.
                headers.put(idValueModel.getId(), finalValue);
            }
            return headers;
        } catch (Exception e) {
            Log.e("WebViewActivity", e);
            return new HashMap<>();
        }

    }

    /**
     * Method that will build final value using source it with user information
     *
     * @param sourceValue           The original value you want to re-build
     * @param registrationParams - The recipient id to substitute
     * @param mLoad         - The load in which data the url must be substituted
     * @param srtopId             - The stop id to substitute inside the url
     * @param integrationLegId    - The leg id
     * @param fields              - The additional registration params
     * @param doEncodeUrl         - boolean to encode the parameters in UTF-8 for URL
     * @return The final value we can use
     */
    private static String buildFinalValue(String sourceValue, final String registrationParams, LoadShortModel mLoad,
                                          String srtopId, String integrationLegId, final List<FieldHelper> fields, boolean doEncodeUrl) {
        // Every placeholder is matched case-insensitively, so <FirstName> and <firstname> both
        // match. Order matters: user info is replaced first, then fields, then load data. A field
        // or metadata key that shares a name with a built-in placeholder therefore finds nothing
        // left to replace. A field also wins over a metadata key with the same name. Any exception
        // discards all substitutions and returns "".
        Log.d(TAG, "buildFinalUrl: called");
        try {
            // Replace user info
            String finalUrl = sourceValue.replaceAll("(?i)" + PARAMS_REG_EMAIL,
                    doEncodeUrl ? URLEncoder.encode(Chest.RegistrationInfo.getEmail(), "UTF-8") : literal(Chest.RegistrationInfo.getEmail()))
                    .replaceAll("(?i)" + PARAMS_RECIPIENT_ID, doEncodeUrl ? URLEncoder.encode(registrationParams, "UTF-8") : literal(registrationParams))
                    .replaceAll("(?i)" + PARAMS_FISRT_NAME, doEncodeUrl ? URLEncoder.encode(Chest.RegistrationInfo.getFirstName(), "UTF-8") : literal(Chest.RegistrationInfo.getFirstName()))
                    .replaceAll("(?i)" + PARAMS_LAST_NAME, doEncodeUrl ? URLEncoder.encode(Chest.RegistrationInfo.getLastName(), "UTF-8") : literal(Chest.RegistrationInfo.getLastName()))
                    .replaceAll("(?i)" + PARAMS_PHONE_NUMBER, doEncodeUrl ? URLEncoder.encode(Chest.RegistrationInfo.getPhone(), "UTF-8") : literal(Chest.RegistrationInfo.getPhone()));

            // Iterate through fields informations
            if (fields != null) {
                for (FieldHelper field : fields) {
                    // Field ids are used as regex patterns, not literals. For example, field id
                    // ZIP becomes the pattern <zip>.
                    String fieldParam = String.format("<%s>", field.getFieldId().toLowerCase());
                    // A field the driver left empty has no value; it fills its placeholder with "".
                    String fieldValue = field.getFieldValue() == null ? "" : field.getFieldValue();
                    finalUrl = finalUrl.replaceAll("(?i)" + fieldParam, doEncodeUrl ? URLEncoder.encode(fieldValue, "UTF-8") : literal(fieldValue));
                }
            }

            // Include load information data
            if (mLoad != null) {
                // Stop and leg ids are replaced only when a load is given.
                finalUrl = finalUrl.replaceAll("(?i)" + PARAMS_INTEGRATION_STOP_ID, doEncodeUrl ? URLEncoder.encode(srtopId, "UTF-8") : literal(srtopId));
                finalUrl = finalUrl.replaceAll("(?i)" + PARAMS_INTEGRATION_LEG_ID, doEncodeUrl ? URLEncoder.encode(integrationLegId, "UTF-8") : literal(integrationLegId));
                // An empty or null load or BOL number becomes "", so the placeholder is removed
                // rather than left in.
                finalUrl = finalUrl.replaceAll("(?i)" + PARAMS_LOAD_NUMBER,
                        doEncodeUrl ? URLEncoder.encode(TextUtils.isEmpty(mLoad.getLoadNumber()) ? "" : mLoad.getLoadNumber(), "UTF-8")
                                : literal(TextUtils.isEmpty(mLoad.getLoadNumber()) ? "" : mLoad.getLoadNumber()));
                finalUrl = finalUrl.replaceAll("(?i)" + PARAMS_LOAD_BOL_NUMBER,
                        doEncodeUrl ? URLEncoder.encode(TextUtils.isEmpty(mLoad.getBolNumber()) ? "" : mLoad.getBolNumber(), "UTF-8")
                                : literal(TextUtils.isEmpty(mLoad.getBolNumber()) ? "" : mLoad.getBolNumber()));
                // Without a destination, the zip placeholder is removed. In URL mode, a
                // destination with a null zip makes the whole build return "".
                finalUrl = finalUrl.replaceAll("(?i)" + PARAMS_LOAD_ZIP_CODE,
                        doEncodeUrl ? URLEncoder.encode((mLoad.getTo() != null ? mLoad.getTo().getZip() : ""), "UTF-8")
                                : literal(mLoad.getTo() != null ? mLoad.getTo().getZip() : ""));

                // Each metadata key becomes a placeholder; for example, key Trailer matches
                // <trailer>. Metadata is applied last, so it only fills placeholders that nothing
                // earlier consumed.
                if (mLoad.getLoadMetadata().size() != 0)
                for (String key : mLoad.getLoadMetadata().keySet()) {
                    finalUrl = finalUrl.replaceAll("(?i)" + String.format("<%s>", key.toLowerCase()),
                            doEncodeUrl ? URLEncoder.encode(mLoad.getMetadataValue(key), "UTF-8") :
                                    literal(mLoad.getMetadataValue(key)));
                }
            }
            // Return final Url
            return finalUrl;
        } catch (Exception e) {
            Log.e("WebViewActivity", e);
            return "";
        }
    }

    private static String literal(String value) {
        return value == null ? null : Matcher.quoteReplacement(value);
    }

}
