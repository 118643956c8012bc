/*
 * Drives auto-login in a WebView form. The static builder produces a script that fills the
 * username and password fields by element id, then either submits the form or hooks its submit
 * button. The instance methods are exposed to page script and hand what the page reports to a
 * listener. The generated code calls FormInterface by that literal name, so an instance must be
 * registered under InterfaceName before the script runs. Without a listener, each call from the
 * page is dropped.
 */
package com.vellaria.transflonowplus.data.model.helpers.web;

import android.content.Context;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
  /**
   * The generated script calls FormInterface by literal name, so this value and that text must
   * change together or the page's calls will not reach these methods.
   */
  public static final String InterfaceName = "FormInterface";
  private Context mContext;
  private WebAppAuthenticationExportListener listener;

  /**
   * Instantiate the interface and set the context
   */
  public WebAppInterface(Context c, WebAppAuthenticationExportListener listener) {
    mContext = c;
    this.listener = listener;
  }

  /**
   * Escapes a value so it can be placed inside a single-quoted JavaScript string literal.
   */
  private static String escapeForScript(String value) {
    if (value == null)
      return null;
    // Backslashes are doubled first so the ones added for quotes and line breaks are not doubled
    // again; for example it's becomes it\'s and a\b becomes a\\b.
    return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
  }

  public static String GetScriptToAutoAuthenticateForm(String elementUsernameId, String username, String elementPasswordId, String password, String elementFormId, String elementSubmitBtnId, Boolean logout) {
    // InitFunc fills whichever fields exist and reports authenticated if either field is missing.
    // When both hold non-empty values and logout is false (written into the script as !false), it
    // reports authenticated and clicks submit. Otherwise it attaches ExportCredentials to the
    // button, so the typed values are sent back on click. For logout = true the test becomes
    // !true, so the form is only hooked, not auto-submitted.
    final String response = "javascript: " +
            "function ExportCredentials()" +
            "{" +
            "console.log('ExportCredentials'); " +
            " FormInterface.userSendAuthentication('true'); " +
            "username = document.getElementById('" + elementUsernameId + "'); " +
            "if(username != null) " +
            "{" +
            "FormInterface.exportUserNameElementValue(username.value); " +
            "}" +
            "password = document.getElementById('" + elementPasswordId + "'); " +
            "if(password != null)" +
            "{" +
            "FormInterface.exportPasswordElementValue(password.value); " +
            "}" +
            "} " +
            "function InitFunc() " +
            "{" +
            "console.log('InitFunction'); " +
            " username = document.getElementById('" + elementUsernameId + "'); " +
            "password = document.getElementById('" + elementPasswordId + "'); " +
            "submitBtn = document.getElementById('" + elementSubmitBtnId + "');" +
            "if(username != null) username.value = '" + escapeForScript(username) + "'; " +
            "if(password != null) password.value = '" + escapeForScript(password) + "'; " +
            "if(username == null || password == null){ console.log('Authenticated already'); FormInterface.userSendAuthentication('true'); }" +
            "if((username != null && username.value !='') && (password != null && password.value !='') && (!" + logout.toString() + "))" +
            "{" +
            "console.log('DoAutoLogin'); " +
            " FormInterface.userSendAuthentication('true'); " +
            "if(submitBtn != null)" +
            "{" +
            "submitBtn.click();" +
            "}" +
            "}" +
            "else" +
            "{" +
            "console.log('EventAdded'); " +
            " if(submitBtn != null)" +
            "{" +
            "submitBtn.addEventListener('click', ExportCredentials);" +
            "}" +
            "}" +
            " } " +
            "InitFunc(); ";

    return response;
  }

  @JavascriptInterface
  public void exportUserNameElementValue(String value) {
    if (listener != null)
      listener.GetUsernameValue(value);
  }

  @JavascriptInterface
  public void exportPasswordElementValue(String value) {
    if (listener != null)
      listener.GetPasswordValue(value);
  }

  @JavascriptInterface
  public void userSendAuthentication(String value) {
    // Boolean.valueOf yields true only for "true" in any letter case, so null or any other text
    // reports false.
    if (listener != null)
      listener.Authenticated(Boolean.valueOf(value));
  }


  public interface WebAppAuthenticationExportListener {
    String GetUsernameValue(String value);

    String GetPasswordValue(String value);

    void Authenticated(boolean value);

    String GetElementIdAndValue(String id, String value);
  }
}
