/*
 * Gson type token for ArrayList of DirectoryParamWithChild, so JSON arrays can be parsed into that
 * generic list despite erasure.
 */
package app.battery;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import rpm.sdk.data.DirectoryParamWithChild;
import rpm.service.RpmService;

public class DirectoryListTypeToken extends TypeToken<ArrayList<DirectoryParamWithChild>> {
    public DirectoryListTypeToken(RpmService service) {}
}
