// Stand-in for the JsBridge library (not served by any registry): the handler a page calls by name.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
