/*
 * Uploads one file as a multipart PUT: the content-type header is added during configuration, and
 * MultipartBuilder streams the body in place of the base class's string entity.
 */
package com.vellaria.transflonowplus.processor.net.methods;

import com.vellaria.transflonowplus.util.http.MultipartBuilder;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class MethodMultipartPut extends BaseHttpMethod {

    private static final String REQUEST_METHOD = "PUT";
    private File mFile;
    private final String mPartName;

    private MultipartBuilder mMultipartBuilder;

    public MethodMultipartPut(String filePath, String partName, String... apiPath) {
        // The file path goes to the body constructor, but the overridden writeToOpenedConnection
        // never writes it.
        super(filePath, apiPath);
        requestMethod = REQUEST_METHOD;
        mPartName = partName;
        mFile = new File(filePath);
        mMultipartBuilder = new MultipartBuilder("UTF-8");
    }

    @Override
    protected void configureConnection(URL postUrl) throws IOException {
        super.configureConnection(postUrl);
        mMultipartBuilder.addContentTypeHeader(connection);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
    }

    @Override
    protected void writeToOpenedConnection(String ignored) throws IOException {
        // init, addFilePart and finish run in that order on every attempt, after connect, using
        // the part name given to the constructor.
        mMultipartBuilder.init(connection);
        mMultipartBuilder.addFilePart(mPartName, mFile);
        mMultipartBuilder.finish();
    }

}
