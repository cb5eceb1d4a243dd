/*
 * Starts the cloud-game info lookup. It reads the game id and sub-channel from the
 * ByteCloudGameSdk config and sends them as one game_id parameter in an async request to the
 * cloud_game_info query endpoint. The response is left to a CloudGameInfoCallback built on the
 * same context.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;

public class CloudGameInfoFetcher {
    public static ChangeQuickRedirect changeQuickRedirect;

    public CloudGameInfoFetcher() {
    }

    public static void fetchGameInfo(Context context) {
        if (PatchProxy.proxy(new Object[]{context}, null, changeQuickRedirect, true, "30c208be2e14ae642f54bb1662986431") != null) {
            return;
        }
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        Map params = new HashMap();
        // The two values are joined with "###", so game id 1001 and sub-channel ab give game_id
        // 1001###ab.
        params.put("game_id", ByteCloudGameSdk.inst().getSdkConfig().getGameId() + "###" + ByteCloudGameSdk.inst().getSdkConfig().getSubChannel());
        // Returns at once; the callback runs when NetworkClient delivers the result.
        NetworkClient.inst().getAsync(Api.getFullUrl("/game_query/cloud_game_info/query"), params, new CloudGameInfoCallback(context));
    }
}
