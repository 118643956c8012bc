/*
 * Describes a web page to open for a recipient: its URL, the element ids and default credentials
 * used to fill and submit its login form, and extra headers. It moves between components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them:
 * recipientId, title, url, the authentication byte, the six id and default strings, then the
 * headers list. Adding or reordering a field means changing both in step.
 */
package com.vellaria.transflonowplus.data.model.web;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vellaria.transflonowplus.data.model.IdValueModel;

import java.util.ArrayList;
import java.util.List;

public class WebTarget implements Parcelable {

    private String url;
    private Boolean autoAuthentication;
    private String title;
    private String usernameElementId;
    private String passwordElementId;
    private String recipientId;
    private String formElementId;
    private String submitButtonId;
    private String usernameDefaultValue;
    private String passwordDefaultValue;
    /**
     * Created empty by the two non-default constructors. The no-argument constructor leaves it
     * null, so getHeaders can return null for such an instance.
     */
    private List<IdValueModel> headers;

    public WebTarget() {
    }

    /**
     * Parameters follow the same order as the Parcel layout, starting with recipientId, title and
     * url.
     */
    public WebTarget(String recipientId, String title, String url, Boolean autoAuthentication,
                     String usernameElementId, String passwordElementId, String formElementId,
                     String submitButtonId, String usernameDefaultValue, String passwordDefaultValue) {
        this.recipientId = recipientId;
        this.title = title;
        this.url = url;
        this.autoAuthentication = autoAuthentication;
        this.usernameElementId = usernameElementId;
        this.passwordElementId = passwordElementId;
        this.formElementId = formElementId;
        this.submitButtonId = submitButtonId;
        this.usernameDefaultValue = usernameDefaultValue;
        this.passwordDefaultValue = passwordDefaultValue;
        this.headers = new ArrayList<>();
    }

    public WebTarget(Parcel in) {
        headers = new ArrayList<>();
        recipientId = in.readString();
        title = in.readString();
        url = in.readString();
        // A Boolean cannot be read directly, so it travels as one byte. A null value was written
        // as 0 and so comes back as false, not null.
        autoAuthentication = in.readByte() == 1;
        usernameElementId = in.readString();
        passwordElementId = in.readString();
        formElementId = in.readString();
        submitButtonId = in.readString();
        usernameDefaultValue = in.readString();
        passwordDefaultValue = in.readString();
        // Fills the list created at the top of this constructor with entries built by
        // IdValueModel.CREATOR.
        in.readTypedList(headers, IdValueModel.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(recipientId);
        dest.writeString(title);
        dest.writeString(url);
        // Boolean.TRUE.equals treats null the same as false and writes 0, which avoids unboxing a
        // null Boolean.
        dest.writeByte((byte) (Boolean.TRUE.equals(autoAuthentication) ? 1 : 0));
        dest.writeString(usernameElementId);
        dest.writeString(passwordElementId);
        dest.writeString(formElementId);
        dest.writeString(submitButtonId);
        dest.writeString(usernameDefaultValue);
        dest.writeString(passwordDefaultValue);
        // Headers go last because the reader calls readTypedList after all ten scalar values, so
        // this must stay the final write.
        dest.writeTypedList(headers);
        if (this.headers == null) {
            this.headers = new ArrayList<>();
        }
    }
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Boolean getAutoAuthentication() {
        return autoAuthentication;
    }

    public void setAutoAuthentication(Boolean autoAuthentication) {
        this.autoAuthentication = autoAuthentication;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUsernameElementId() {
        return usernameElementId;
    }

    public void setUsernameElementId(String usernameElementId) {
        this.usernameElementId = usernameElementId;
    }

    public String getPasswordElementId() {
        return passwordElementId;
    }

    public void setPasswordElementId(String passwordElementId) {
        this.passwordElementId = passwordElementId;
    }

    public String getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(String recipientId) {
        this.recipientId = recipientId;
    }

    public String getFormElementId() {
        return formElementId;
    }

    public void setFormElementId(String formElementId) {
        this.formElementId = formElementId;
    }

    public String getSubmitButtonId() {
        return submitButtonId;
    }

    public void setSubmitButtonId(String submitButtonId) {
        this.submitButtonId = submitButtonId;
    }

    public List<IdValueModel> getHeaders() {
        return headers;
    }

    /**
     * Both default-value getters turn null or an empty string into "", so callers get a non-null
     * String even when no default was set or it was parcelled as null.
     */
    public String getPasswordDefaultValue() { return TextUtils.isEmpty(passwordDefaultValue) ? "" : passwordDefaultValue; }

    public String getUsernameDefaultValue() { return TextUtils.isEmpty(usernameDefaultValue) ? "" : usernameDefaultValue; }

    public void setPasswordDefaultValue(String passwordDefaultValue) { this.passwordDefaultValue = passwordDefaultValue; }

    public void setUsernameDefaultValue(String usernameDefaultValue) { this.usernameDefaultValue = usernameDefaultValue; }

    public static final Parcelable.Creator<WebTarget> CREATOR = new Parcelable.Creator<WebTarget>() {
        @Override
        public WebTarget createFromParcel(Parcel in) {
            return new WebTarget(in);
        }

        @Override
        public WebTarget[] newArray(int size) {
            return new WebTarget[size];
        }
    };
}
