// Stand-in for the host game framework's data-link module (account and pay reports of omnichannel games).
package com.bytedance.ttgame.tob.optional.datalink.api.inner;

import com.bytedance.ttgame.tob.framework.service.annotation.IService;

import java.util.Map;

public interface IDataLinkInnerService extends IService {
    void onAccountRegister(String userId, String method);

    void onAccountLogin(String userId, String method, int loginType);

    void onPay(String userId, String roleId, String cpOrderId, int amountInCent, String currency,
               String productId, String productName, String productDesc, Map<String, Object> extra);
}
