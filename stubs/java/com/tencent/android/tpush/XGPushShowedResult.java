// Stands in for the XG push SDK (com.tencent.android.tpush): the result of a shown push notification (no members are used).
package com.tencent.android.tpush;

public class XGPushShowedResult {
}
