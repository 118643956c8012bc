/*
 * Turns failures into user-facing error text: numeric codes are mapped to localized string
 * resources, and throwables are reduced either to their own message or to one of those codes. The
 * throwable overload delegates to the two-argument code overload, which delegates to a private
 * switch. The three-argument overload adds the server status to that text outside release builds.
 * All members are static and keep no state, but the Context passed in decides whether the text is
 * localized at all.
 */
package com.vellaria.transflonowplus.errors;

import android.content.Context;

import com.vellaria.transflonowplus.BuildConfig;
import com.vellaria.transflonowplus.R;
import com.vellaria.transflonowplus.util.StringUtils;
import com.vellaria.transflonowplus.util.image.exceptions.RemoteStorageNotSupportedException;

import java.io.FileNotFoundException;

public class ErrorsFabric {
	/**
	 * Codes under 1000 reuse HTTP status numbers and codes from 1000 up are app-defined; -1 also
	 * matches the default that JustThrowable keeps when no code is given.
	 */
	public static final int STRANGE_ERROR_CODE = -1;
    public static final int UNAUTHORIZED_ERROR_CODE = 401;
    public static final int FORBIDDEN_ERROR_CODE = 403;
    public static final int NOT_ACCEPTABLE_ERROR_CODE = 406;
    public static final int INTERNAL_SERVER_ERROR_ERROR_CODE = 500;
    public static final int SERVICE_UNAVAILABLE_ERROR_CODE = 503;
    public static final int LOGIN_IS_EMPTY_ERROR_CODE = 1001;
    public static final int PASSWORD_IS_EMPTY_ERROR_CODE = 1002;
    public static final int LOGIN_OR_PASSWORD_IS_EMPTY = 1003;
    public static final int JSON_PARSING_ERROR = 1050;
    public static final int NET_PROBLEM_ERROR_CODE = 1500;
    public static final int NETWORK_UNAVAILABLE = 1501;
    public static final int RESPONSE_PARSING_ERROR_CODE = 1600;
    public static final int EXTERNAL_STORAGE_ISSUE_ERROR_CODE = 1700;
    public static final int DATABASE_ERROR = 1800;
    public static final int GEOCODER_EXCEPTION = 1900;
    public static final int CAMERA_NOT_AVAILABLE = 2000;
    public static final int NO_DOCUMENTS_FOR_UPLOAD = 5001;
    public static final int TRANSFLO_SERVER_ERROR = 5000;
    public static final int CANT_ACCESS_FILE = 5100;
    public static final int FILE_NOT_FOUND = 5200;

	/**
	 * Picks the text by throwable type, checked in order. A JustThrowable's own message wins when
	 * it is non-empty, otherwise its code is mapped. The two listed exception types map to fixed
	 * texts, and anything else yields getMessage(), which can be null.
	 */
	public static String getErrorString(Context context, Throwable throwable) {
		final String errorString;
		if (throwable instanceof JustThrowable) {
			final JustThrowable justThrowable = (JustThrowable) throwable;
			// The network code carried by the JustThrowable is not used here; callers that want it
			// shown must use the three-argument overload.
			errorString = !StringUtils.isEmpty(justThrowable.getMessage()) ? justThrowable.getMessage() :
					getErrorString(context, justThrowable.getErrorCode());
		} else if (throwable instanceof RemoteStorageNotSupportedException) {
			errorString = context.getString(R.string.error_remote_storage_exception);
		} else if(throwable instanceof FileNotFoundException) {
			// Routed through the code mapping, so a null context still yields "Error code: 5200"
			// instead of a resource lookup.
			errorString = getErrorString(context, ErrorsFabric.FILE_NOT_FOUND);
		} else {
			errorString = throwable.getMessage();
		}
		return errorString;
	}

    /**
     * @see #getErrorString(android.content.Context, int)
     */
    public static String getErrorString(Context context, int errorCode, int networkErrorCode) {
        String mainError = getErrorString(context, errorCode);
        // -1 marks an absent network code, as in JustThrowable's default. Example: in a debug
        // build, codes 401 and 401 give the unauthorized text followed by "; Server Response Code
        // = 401"; in a release build the suffix is never added.
        if (!(BuildConfig.BUILD_TYPE.equals("release")) && networkErrorCode != -1) {
            mainError += "; Server Response Code = " + networkErrorCode;
        }
        return mainError;
    }

    /**
     *
     * @param context context
     * @param errorCode errorCode from exception
     * @return localized error string
     */
    public static String getErrorString(Context context, int errorCode) {
            return getErrorStringInner(context, errorCode);
    }

    private static String getErrorStringInner(Context context, int errorCode) {
        final String error;
        // Without a context no resources can be read, so the raw number is returned unlocalized,
        // e.g. "Error code: 1500".
        if (context == null) {
            error = "Error code: " + errorCode;
        } else {
            switch (errorCode) {
                case UNAUTHORIZED_ERROR_CODE:
                    error = context.getString(R.string.error_unauthorized);
                    break;
                // These four HTTP failures, 403 and 406 included, all share the one
                // service-unavailable message.
                case NOT_ACCEPTABLE_ERROR_CODE:
                case FORBIDDEN_ERROR_CODE:
            	case INTERNAL_SERVER_ERROR_ERROR_CODE:
                case SERVICE_UNAVAILABLE_ERROR_CODE:
                    error = context.getString(R.string.error_service_unavailable);
                    break;
                case LOGIN_IS_EMPTY_ERROR_CODE:
                    error = context.getString(R.string.error_login_is_empty);
                    break;
                case PASSWORD_IS_EMPTY_ERROR_CODE:
                    error = context.getString(R.string.error_password_is_empty);
                    break;
                case LOGIN_OR_PASSWORD_IS_EMPTY:
                    error = context.getString(R.string.error_login_or_password_is_empty);
                    break;
                case JSON_PARSING_ERROR:
                    error = context.getString(R.string.error_json_parsing_error);
                    break;
                case NET_PROBLEM_ERROR_CODE:
                    error = context.getString(R.string.error_net_problem);
                    break;
                case NETWORK_UNAVAILABLE:
                    error = context.getString(R.string.error_network_unavailable);
                    break;
                case RESPONSE_PARSING_ERROR_CODE:
                    error = context.getString(R.string.error_response_parsing);
                    break;
                case EXTERNAL_STORAGE_ISSUE_ERROR_CODE:
                    error = context.getString(R.string.error_external_storage_unmounted);
                    break;
                case CAMERA_NOT_AVAILABLE:
                    error = context.getString(R.string.error_camera_unavailable);
                    break;
                case DATABASE_ERROR:
                    error = context.getString(R.string.error_cannot_write_to_db_storage);
                    break;
                case GEOCODER_EXCEPTION:
                    error = context.getString(R.string.error_geocoder_fail);
                    break;
                case NO_DOCUMENTS_FOR_UPLOAD:
                    error = context.getString(R.string.error_no_docs_in_list);
                    break;
                case FILE_NOT_FOUND:
                    error = context.getString(R.string.error_file_not_found);
                    break;
                // Codes with no case, such as STRANGE_ERROR_CODE, TRANSFLO_SERVER_ERROR and
                // CANT_ACCESS_FILE, land here and show the generic unknown-error text.
                default:
                    error = context.getString(R.string.error_unknown);
                    break;
            }
        }
        return error;
    }
}
