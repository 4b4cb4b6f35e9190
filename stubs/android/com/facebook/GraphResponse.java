// Stand-in for the Facebook SDK's GraphResponse (the app reads only the JSON object passed beside it).
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
