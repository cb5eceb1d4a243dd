// Stand-in for the host game framework (the game SDK that loads the cloud-game plug-in). install
// registers the host's own services (core data, HTTP, AppLog, plug-in context, common API, ws
// channel) and the plug-in's services as the plug-in declares them; init then does the host's
// start: onPrepare on each plug-in service, the init interceptors the plug-ins registered (highest
// priority first, each answering before the next runs), and onInit on each plug-in service once
// all answered true.
//
//   HostFramework host = HostFramework.install(application);
//   host.coreData.config.appId = "1"; NetworkSettingsConfig.getInstance().setCloudDomain(url);
//   host.init(activity, (success, message) -> ...);
//   ServiceManager.getService(ICloudGameService.class).login(...);
package com.bytedance.ttgame.tob.framework.host;

import android.app.Activity;
import android.app.Application;

import com.bytedance.ttgame.tob.common.host.api.GBCommonApi;
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginContext;
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor;
import com.bytedance.ttgame.tob.common.host.base.api.service.AbsOptionalService;
import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.AppLifecycleManager;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;
import com.bytedance.ttgame.tob.common.plugin.api.ws.IWsChannelService;
import com.bytedance.ttgame.tob.framework.service.annotation.IService;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.bytedance.ttgame.tob.optional.applog.api.IAppLogInitService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class HostFramework {
    /** The cloud-game plug-in's services, interface and implementation, as its manifest declares them. */
    static final String[][] PLUGIN_SERVICES = {
            {"com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService",
                    "com.bytedance.ttgame.tob.optional.cloudgame.impl.CloudGameServiceImpl"},
            {"com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameInnerService",
                    "com.bytedance.ttgame.tob.optional.cloudgame.impl.CloudGameInnerServiceImpl"},
    };

    private static HostFramework instance;

    public final HostCoreDataService coreData = new HostCoreDataService();
    public final HostAppLogService appLog = new HostAppLogService();
    public final HostRetrofitService network = new HostRetrofitService();
    public final HostPluginContext pluginContext = new HostPluginContext();
    public final HostCommonApi commonApi = new HostCommonApi();
    public final HostWsChannelService ws = new HostWsChannelService();

    private HostFramework() {
    }

    /**
     * The host is one per process: a second install keeps its service objects (whoever holds them
     * keeps working) and starts them and the settings afresh on this application.
     */
    @SuppressWarnings("unchecked")
    public static synchronized HostFramework install(Application app) {
        if (instance == null) {
            instance = new HostFramework();
        }
        HostFramework host = instance;
        host.coreData.reset(app);
        host.appLog.reset();
        host.network.reset();
        host.pluginContext.reset();
        host.commonApi.packageChannel = "";
        host.ws.channel.reset();
        SettingsJsonParser.clear();
        ServiceManager.clear();
        ActivityLifecycleManager.getInstance().init(app);
        AppLifecycleManager.getInstance().init(app);
        ServiceManager.registerService(ICoreDataService.class, host.coreData);
        ServiceManager.registerService(IRetrofitService.class, host.network);
        ServiceManager.registerService(IAppLogService.class, host.appLog);
        ServiceManager.registerService(IAppLogInitService.class, host.appLog);
        ServiceManager.registerService(IPluginContext.class, host.pluginContext);
        ServiceManager.registerService(GBCommonApi.class, host.commonApi);
        ServiceManager.registerService(IWsChannelService.class, host.ws);
        for (String[] service : PLUGIN_SERVICES) {
            try {
                ServiceManager.registerPluginService((Class<? extends IService>) Class.forName(service[0]), service[1]);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("plug-in service " + service[0], e);
            }
        }
        return host;
    }

    /** The plug-ins get the activity the host starts with as their context. */
    public void init(Activity activity, InitCallback callback) {
        List<AbsOptionalService> plugins = new ArrayList<>();
        for (Class<?> clazz : ServiceManager.getPluginServices()) {
            @SuppressWarnings("unchecked")
            Object service = ServiceManager.getService((Class<? extends IService>) clazz);
            if (service instanceof AbsOptionalService) {
                plugins.add((AbsOptionalService) service);
            }
        }
        for (AbsOptionalService plugin : plugins) {
            plugin.onPrepare(activity);
        }
        runInterceptors(activity, pluginContext.interceptors(), 0, "", (success, message) -> {
            if (success) {
                for (AbsOptionalService plugin : plugins) {
                    plugin.onInit(activity);
                }
            }
            callback.onResult(success, message);
        });
    }

    /** The host's init result is the first false answer, or true with the last answer's message. */
    private void runInterceptors(Activity activity, List<InitInterceptor> interceptors, int index, String lastMessage,
                                 InitCallback done) {
        if (index >= interceptors.size()) {
            done.onResult(true, lastMessage);
            return;
        }
        AtomicBoolean answered = new AtomicBoolean();
        interceptors.get(index).intercept(activity, (success, message) -> {
            // an interceptor's later answers (after the first) are not the host's concern any more
            if (answered.compareAndSet(false, true)) {
                if (success) {
                    runInterceptors(activity, interceptors, index + 1, message, done);
                } else {
                    done.onResult(false, message);
                }
            }
            return kotlin.Unit.INSTANCE;
        });
    }

    public interface InitCallback {
        void onResult(boolean success, String message);
    }
}
