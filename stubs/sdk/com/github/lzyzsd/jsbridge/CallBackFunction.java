// Stand-in for the JsBridge library (not served by any registry): the answer a handler gives back to the page.
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
