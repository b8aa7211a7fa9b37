// Stand-in for the WeChat SDK: the answer to a PayReq; errCode ERR_OK means paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
}
