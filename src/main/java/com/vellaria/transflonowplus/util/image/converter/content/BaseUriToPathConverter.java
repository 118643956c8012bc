package com.vellaria.transflonowplus.util.image.converter.content;

import android.net.Uri;

import com.vellaria.transflonowplus.util.image.converter.UriToPathConverter;

/**
 * Base for the converters: keeps the Uri to resolve.
 */
public abstract class BaseUriToPathConverter implements UriToPathConverter {

    protected final Uri contentUri;

    public BaseUriToPathConverter(Uri contentUri) {
        this.contentUri = contentUri;
    }
}
