// Stand-in for the Facebook SDK (com.facebook.*), written for this project; see FacebookSdk.
package com.facebook;

public enum HttpMethod {
    GET
}
