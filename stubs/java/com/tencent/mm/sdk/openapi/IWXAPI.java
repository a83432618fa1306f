// Stands in for the WeChat SDK (com.tencent.mm.sdk.openapi): the API handle type; the app only declares a field of it.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
