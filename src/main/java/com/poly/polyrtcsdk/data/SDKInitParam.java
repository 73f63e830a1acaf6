package com.poly.polyrtcsdk.data;

/**
 * Base class for SDK initialization parameters.
 */
public class SDKInitParam {
}
