/*
 * Receives the WeChat SDK response, reports it to the login callback that WxApi.login stored, and
 * then closes itself on every path.
 */
package com.nortevan.sdk.wxapi;

import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXEntryActivity
        extends WXEntryBaseActivity {

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            Toast.makeText(this, "授权失败或取消", Toast.LENGTH_SHORT).show();
            WxApi.getInstance().getWxLoginSuccessCallback().failure(resp.errCode);
        } else {
            // Only a successful auth response delivers a code; successful responses of any other
            // type reach no callback.
            if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                SendAuth.Resp s = (SendAuth.Resp) resp;
                WxApi.getInstance().getWxLoginSuccessCallback().authCode(s.code);
            }
        }
        finish();
    }


}
