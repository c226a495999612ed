/*
 * Defines the string keys for map-service token, secret-token and account-name settings in bundle
 * configuration properties, each tagged as an inline string constant.
 */
package com.ibm.rave.library.framework;

import com.ibm.rave.codegenerator.annotations.InlineStringConstant;

@SuppressWarnings("nls")
public class BundleConfigPropertyIDs
{
    @InlineStringConstant
    public static final String MAPBOX_SECRET_TOKEN = "Mapbox.secretToken";
    @InlineStringConstant
    public static final String MAPBOX_TOKEN        = "Mapbox.token";
    @InlineStringConstant
    public static final String MAPBOX_ACCOUNT_NAME = "Mapbox.accountName";
}
